/*
 * Answers permission questions for tasks, the agent profile and schedules, using rule definitions
 * obtained through Dependencies. Each check looks up the RuleDefinition for an action type (1
 * tasks, 2 agent, 7 schedule) in a stored map and reads one flag from it. When no rule is found,
 * most checks return false. Task creation and schedule reading instead fall back to flags on the
 * fleet info held by AppManager, and schedule updates fall back to a value the caller passes.
 */
package obvalin.appdata;

import android.content.Context;

import java.util.HashMap;

import obvalin.model.userdata.RuleDefinationLocal;
import obvalin.model.userdata.RuleDefinition;

/**
 * this class is used to check the permissions
 */
public class AccessControl {

    // action type 1: tasks
    private static RuleDefinition getTaskRules(Context context) {
        return getAccessControlRules(context, 1);
    }

    // action type 2: agent
    public static RuleDefinition getAgentRules(Context context) {
        return getAccessControlRules(context, 2);
    }

    // action type 7: schedule
    private static RuleDefinition getScheduleRules(Context context) {
        return getAccessControlRules(context, 7);
    }

    /**
     * Returns null when the stored rules, their map or the entry for actionType is missing. This
     * lets callers tell no rule apart from a rule that denies.
     */
    private static RuleDefinition getAccessControlRules(Context context, int actionType) {
        RuleDefinationLocal ruleDefinationLocal = Dependencies.getActionType(context);
        if (ruleDefinationLocal != null) {
            HashMap<Integer, RuleDefinition> mapActionType = ruleDefinationLocal.getMapActionType();
            if (mapActionType != null) {
                RuleDefinition ruleDefinition = mapActionType.get(actionType);
                if (ruleDefinition != null) {
                    return ruleDefinition;
                }
            }
        }
        return null;
    }

    public static boolean isCreateTask(Context context) {
        RuleDefinition ruleDefinition = getTaskRules(context);
        if (ruleDefinition != null) {
            return ruleDefinition.isCreate();
        } else {
            // Without a task rule, creation is allowed only if fleet info exists and has
            // create-task enabled.
            return AppManager.getInstance().getFleetInfo() != null && AppManager.getInstance().getFleetInfo().isCreateTaskEnable();
        }
    }

    public static boolean isUpdateTask(Context context) {
        RuleDefinition ruleDefinition = getTaskRules(context);
        if (ruleDefinition != null) {
            return ruleDefinition.isUpdate();
        }
        // A missing task rule means no update right, unlike creation, which falls back to fleet
        // info.
        return false;
    }

    public static boolean isUpdateCustomField(Context context) {
        RuleDefinition ruleDefinition = getTaskRules(context);
        if (ruleDefinition != null) {
            return ruleDefinition.isUpdateCustomField();
        }
        return false;
    }

    public static boolean isUpdateProfilePic(Context context) {
        RuleDefinition ruleDefinition = getAgentRules(context);
        if (ruleDefinition != null) {
            return ruleDefinition.isUpdateProfilePic();
        }
        return false;
    }

    /**
     * Profile data updates read the agent rule's general update flag, the same flag name that task
     * and schedule updates read from their own rules.
     */
    public static boolean isUpdateProfileData(Context context) {
        RuleDefinition ruleDefinition = getAgentRules(context);
        if (ruleDefinition != null) {
            return ruleDefinition.isUpdate();
        }
        return false;
    }

    public static boolean isReadSchedule(Context context) {
        RuleDefinition ruleDefinition = getScheduleRules(context);
        if (ruleDefinition != null) {
            return ruleDefinition.isRead();
        } else {
            // Without a schedule rule, reading is allowed only if fleet info exists and allows
            // viewing schedules.
            return AppManager.getInstance().getFleetInfo() != null && AppManager.getInstance().getFleetInfo().isViewSchedule();
        }
    }

    /**
     * scheduleOn is a boxed Boolean that is unboxed on return when no rule exists, so a null
     * argument throws NullPointerException in that case.
     */
    public static boolean isUpdateSchedule(Context context, Boolean scheduleOn) {
        RuleDefinition ruleDefinition = getScheduleRules(context);
        if (ruleDefinition != null) {
            return ruleDefinition.isUpdate();
        }
        return scheduleOn;
    }

    public static boolean isChangeJobStatus(Context context) {
        RuleDefinition ruleDefinition = getTaskRules(context);
        if (ruleDefinition != null) {
            return ruleDefinition.isChangeJobStatus();
        }
        return false;
    }

    /**
     * Reads the flag through issCreateUnassignedTask as named on RuleDefinition, and returns false
     * when no task rule exists.
     */
    public static boolean isCreateUnassignedTask(Context context) {
        RuleDefinition ruleDefinition = getTaskRules(context);
        if (ruleDefinition != null) {
            return ruleDefinition.issCreateUnassignedTask();
        }
        return false;
    }
}
