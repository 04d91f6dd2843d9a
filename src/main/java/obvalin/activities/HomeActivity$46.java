package obvalin.activities;

import obvalin.appdata.Constants;

class HomeActivity$46 {
    static final int[] $SwitchMap$obvalin$appdata$Constants$TASK_LINKING_STATUS;
    static final int[] $SwitchMap$obvalin$appdata$Constants$TaskStatus;
    static final int[] $SwitchMap$obvalin$appdata$Constants$TaskSortingFilter = new int[Constants.TaskSortingFilter.values().length];

    static {
        try {
            $SwitchMap$obvalin$appdata$Constants$TaskSortingFilter[Constants.TaskSortingFilter.DEFAULT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$obvalin$appdata$Constants$TaskSortingFilter[Constants.TaskSortingFilter.TIME.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$obvalin$appdata$Constants$TaskSortingFilter[Constants.TaskSortingFilter.DISTANCE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$obvalin$appdata$Constants$TaskSortingFilter[Constants.TaskSortingFilter.POOL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$obvalin$appdata$Constants$TaskStatus = new int[Constants.TaskStatus.values().length];
        try {
            $SwitchMap$obvalin$appdata$Constants$TaskStatus[Constants.TaskStatus.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$obvalin$appdata$Constants$TaskStatus[Constants.TaskStatus.ASSIGNED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$obvalin$appdata$Constants$TaskStatus[Constants.TaskStatus.STARTED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$obvalin$appdata$Constants$TaskStatus[Constants.TaskStatus.SUCCESSFUL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$obvalin$appdata$Constants$TaskStatus[Constants.TaskStatus.FAILED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$obvalin$appdata$Constants$TaskStatus[Constants.TaskStatus.ARRIVED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$obvalin$appdata$Constants$TaskStatus[Constants.TaskStatus.PARTIAL.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$obvalin$appdata$Constants$TaskStatus[Constants.TaskStatus.ACCEPTED.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$obvalin$appdata$Constants$TaskStatus[Constants.TaskStatus.ACKNOWLEDGED.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$obvalin$appdata$Constants$TaskStatus[Constants.TaskStatus.CANCELED.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$obvalin$appdata$Constants$TaskStatus[Constants.TaskStatus.IGNORED.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$obvalin$appdata$Constants$TaskStatus[Constants.TaskStatus.OK.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$obvalin$appdata$Constants$TASK_LINKING_STATUS = new int[Constants.TASK_LINKING_STATUS.values().length];
        try {
            $SwitchMap$obvalin$appdata$Constants$TASK_LINKING_STATUS[Constants.TASK_LINKING_STATUS.ONLY_TASK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$obvalin$appdata$Constants$TASK_LINKING_STATUS[Constants.TASK_LINKING_STATUS.FIRST_TASK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$obvalin$appdata$Constants$TASK_LINKING_STATUS[Constants.TASK_LINKING_STATUS.LAST_TASK.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
