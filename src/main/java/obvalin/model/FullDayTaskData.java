/*
 * Holds nested task lists, new tasks, routed tasks and polyline strings, plus a new-task count.
 * The getters hand out the stored lists themselves, not copies.
 */
package obvalin.model;

import java.util.ArrayList;
import java.util.List;

public final class FullDayTaskData {
    /**
     * Every list starts null, so callers must null-check before iterating.
     */
    private List<List<Task>> tasks = null;
    private List<List<NewTask>> new_tasks = null;
    private List<List<Task>> routed_tasks = null;
    private ArrayList<String> polylines = null;
    private int total_new_task_count = 0;

    public List<List<Task>> getData() {
        return tasks;
    }

    public ArrayList<String> getPolylines() {
        return polylines;
    }

    public List<List<NewTask>> getNewTasks() {
        return new_tasks;
    }

    public int getNewTaskCount() {
        return total_new_task_count;
    }

    public List<List<Task>> getRouted_tasks() {
        return routed_tasks;
    }
}
