package obvalin.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import obvalin.adapter.FreelancerTaskAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.listener.OnJobStatusChangedListener;
import obvalin.location.LocationUtils;
import obvalin.model.AppNotification;
import obvalin.model.FreeLancerTaskModel.FreelancerTask;
import obvalin.model.NewTask;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

/**
 * Tasks offered to freelancers: accept or decline them. Push flag 25 adds an offered task, flag 26 withdraws one.
 */
public final class FreeLancerTaskActivity extends BaseActivity implements View.OnClickListener, OnJobStatusChangedListener {

    private final ArrayList<FreelancerTask> freelancerTasks = new ArrayList<>();
    private FreelancerTaskAdapter freelancerTaskAdapter;
    private RecyclerView rvTasks;
    private TextView tvNoTaskMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_freelancer_task);

        ((TextView) findViewById(R.id.tvTitle)).setText(Restring.getString(this, R.string.freelancer_task_list_title));
        tvNoTaskMessage = findViewById(R.id.tvNoTaskMessage);
        tvNoTaskMessage.setText(Restring.getString(this, R.string.no_data_found));
        rvTasks = findViewById(R.id.rvTasks);
        rvTasks.setLayoutManager(new LinearLayoutManager(this));
        freelancerTaskAdapter = new FreelancerTaskAdapter(this, this, freelancerTasks);
        rvTasks.setAdapter(freelancerTaskAdapter);
        Utils.setOnClickListener(this, findViewById(R.id.llBack));
        showList();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.llBack) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        Transition.exit(this);
    }

    /**
     * Called from the push handler (not the main thread) for flags 25 (task offered) and 26 (task withdrawn).
     */
    public void managePush(final AppNotification notification) {
        runOnUiThread(() -> {
            if (notification.getFlag() == 25) {
                addTask(notification);
            } else {
                Set<String> jobIds = new HashSet<>();
                if (notification.getJob_ids() != null) {
                    for (int jobId : notification.getJob_ids()) {
                        jobIds.add(String.valueOf(jobId));
                    }
                }
                if (notification.getJob_id() != 0) jobIds.add(String.valueOf(notification.getJob_id()));
                removeTasks(jobIds);
            }
            showList();
        });
    }

    @Override
    public void changeJobStatus(boolean isAccept, final NewTask task, int position) {
        if (task == null) return;
        int status = isAccept ? task.getNextPositiveStatusNotification() : task.getNextNegativeStatusNotification();
        if (status == Constants.TaskStatus.NONE.value) return;

        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_status", status)
                .add("job_id", task.getJob_id())
                .add("reason", "")
                .add("lat", LocationUtils.getLATITUDE(this))
                .add("lng", LocationUtils.getLONGITUDE(this))
                .add("version", "v2")
                .build();
        RestClient.getApiInterface(this).changeJobStatus(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                if (Codes.StatusCode.get(commonResponse.getStatus()) == Codes.StatusCode.TASK_DELETED) {
                    Utils.snackBar(FreeLancerTaskActivity.this, commonResponse.getMessage());
                }
                removeTasks(Collections.singleton(task.getJob_id()));
                showList();
                getAppManager().refreshHomeData(FreeLancerTaskActivity.this, "home_refresh_freelancer_task_on_change_status");
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    /**
     * Adds the pushed jobs (a pickup and/or delivery group) as one offered task, replacing an earlier offer of the same jobs.
     */
    private void addTask(AppNotification notification) {
        List<NewTask> jobs = notification.getJobs();
        if (Utils.isEmpty(jobs)) return;
        ArrayList<NewTask> pickups = new ArrayList<>();
        ArrayList<NewTask> deliveries = new ArrayList<>();
        Set<String> jobIds = new HashSet<>();
        for (NewTask job : jobs) {
            // as AppManager does for flag 1: the buttons offered are the push's
            job.setAccept_button(notification.getAccept_button());
            (job.getTaskType() == Constants.TaskType.PICK_UP ? pickups : deliveries).add(job);
            jobIds.add(job.getJob_id());
        }
        removeTasks(jobIds);
        // FreelancerTask has no public constructor; it is read the way the server sends it
        Gson gson = new Gson();
        JsonObject json = new JsonObject();
        json.add("pickups", gson.toJsonTree(pickups));
        json.add("deliveries", gson.toJsonTree(deliveries));
        freelancerTasks.add(0, gson.fromJson(json, FreelancerTask.class));
    }

    private void removeTasks(Set<String> jobIds) {
        Iterator<FreelancerTask> iterator = freelancerTasks.iterator();
        while (iterator.hasNext()) {
            if (hasAnyJob(iterator.next(), jobIds)) {
                iterator.remove();
            }
        }
    }

    private boolean hasAnyJob(FreelancerTask freelancerTask, Set<String> jobIds) {
        List<NewTask> jobs = new ArrayList<>();
        if (freelancerTask.getPickups() != null) jobs.addAll(freelancerTask.getPickups());
        if (freelancerTask.getDeliveries() != null) jobs.addAll(freelancerTask.getDeliveries());
        for (NewTask job : jobs) {
            if (jobIds.contains(job.getJob_id())) return true;
        }
        return false;
    }

    private void showList() {
        freelancerTaskAdapter.updateList(freelancerTasks);
        rvTasks.setVisibility(freelancerTasks.isEmpty() ? View.GONE : View.VISIBLE);
        tvNoTaskMessage.setVisibility(freelancerTasks.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
