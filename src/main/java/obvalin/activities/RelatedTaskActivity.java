package obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import obvalin.adapter.TasksAsListAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.Codes;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.model.FullDayTaskData;
import obvalin.model.Task;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

/**
 * The tasks linked to one task (its group in the day's task list); tapping one opens its details.
 */
public class RelatedTaskActivity extends BaseActivity implements View.OnClickListener {

    private final int iBack = R.id.llBack;
    private final ArrayList<Task> parentTaskList = new ArrayList<>();
    private Task task;
    private TasksAsListAdapter tasksAdapter;
    private boolean isTaskUpdated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_related_task);

        Bundle extras = getIntent().getExtras();
        task = getAppManager().getCurrentTask(this, extras == null ? "" : Utils.assign(extras.getString("job_id")));
        if (task == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tvHeader)).setText(Restring.getString(this, R.string.task_details_related_tasks));
        findViewById(iBack).setOnClickListener(this);
        RecyclerView rvRelatedTasks = findViewById(R.id.rvRelatedTasks);
        rvRelatedTasks.setLayoutManager(new LinearLayoutManager(this));
        rvRelatedTasks.setAdapter(tasksAdapter = new TasksAsListAdapter(this, parentTaskList, false));
        getRelatedTasks();
    }

    /**
     * Loads the task's day and keeps the group that holds the task (offline with caching on, the group kept in Realm).
     */
    private void getRelatedTasks() {
        if (getAppManager().isCachingRequiredForTask(this)) {
            ArrayList<Task> relatedTasks = getAppManager().getRelatedTaskList(this, task);
            parentTaskList.clear();
            if (relatedTasks != null) {
                parentTaskList.addAll(relatedTasks);
            }
            tasksAdapter.refreshAdapterDataSet(parentTaskList);
            return;
        }
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("date", task.getDateAsString())
                .add("version", "v2")
                .build();
        RestClient.getApiInterface(this).viewTaskForDate(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                FullDayTaskData fullDayTaskData = commonResponse.toResponseModel(FullDayTaskData.class);
                List<List<Task>> groups = new ArrayList<>();
                if (fullDayTaskData.getRouted_tasks() != null) {
                    groups.addAll(fullDayTaskData.getRouted_tasks());
                }
                if (fullDayTaskData.getData() != null) {
                    groups.addAll(fullDayTaskData.getData());
                }
                parentTaskList.clear();
                for (List<Task> group : groups) {
                    if (containsTask(group)) {
                        HomeActivity.addLinkedTasks(parentTaskList, group);
                        break;
                    }
                }
                tasksAdapter.refreshAdapterDataSet(parentTaskList);
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    private boolean containsTask(List<Task> group) {
        for (Task groupTask : group) {
            if (groupTask.getJob_id().equals(task.getJob_id())) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<Task> getParentTaskList() {
        return parentTaskList;
    }

    /**
     * Opens a task of the list; TasksAsListAdapter has made it AppManager's current task.
     */
    public void showTaskDetails(boolean isEditable, String jobId) {
        Bundle extras = new Bundle();
        extras.putString("job_id", jobId);
        extras.putBoolean("is_task_editable", isEditable);
        Transition.transitForResult(this, TaskDetailsActivity.class, Codes.Request.OPEN_TASK_ACTIVITY, extras);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Codes.Request.OPEN_TASK_ACTIVITY && resultCode == RESULT_OK) {
            isTaskUpdated = true;
            getRelatedTasks();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == iBack) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(isTaskUpdated ? RESULT_OK : RESULT_CANCELED);
        Transition.exit(this);
    }
}
