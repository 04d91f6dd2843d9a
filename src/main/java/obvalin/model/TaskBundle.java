/*
 * Package-private holder that groups a list of parent tasks with a single current task and a flag
 * saying whether any task is in progress; each field has a plain getter and setter.
 */
package obvalin.model;

import java.util.ArrayList;

class TaskBundle {
    private ArrayList<Task> parentTaskList;

    public ArrayList<Task> getParentTaskList() {
        return parentTaskList;
    }

    public void setParentTaskList(ArrayList<Task> parentTaskList) {
        this.parentTaskList = parentTaskList;
    }

    private Task currentTask;

    public boolean isAnyTaskInProgress() {
        return isAnyTaskInProgress;
    }

    public void setAnyTaskInProgress(boolean anyTaskInProgress) {
        isAnyTaskInProgress = anyTaskInProgress;
    }

    /**
     * Stays false until setAnyTaskInProgress is called.
     */
    private boolean isAnyTaskInProgress;

    public Task getCurrentTask() {
        return currentTask;
    }

    public void setCurrentTask(Task currentTask) {
        this.currentTask = currentTask;
    }
}
