/*
 * Holds tasks as a list of groups, each group being a list of NewTask; the outer list stays null
 * until it is set.
 */
package obvalin.model;

import java.util.List;

public class NewTaskData {

    private List<List<NewTask>> new_tasks = null;

    public List<List<NewTask>> getNewTasks() {
        return new_tasks;
    }

    public void setNewTasks(List<List<NewTask>> newTasks) {
        this.new_tasks = newTasks;
    }

}
