package obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import obvalin.activities.HomeActivity;
import obvalin.activities.RelatedTaskActivity;
import obvalin.activities.TaskDetailsActivity;
import obvalin.activities.TaxiActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.model.Filters;
import obvalin.model.FleetInfo;
import obvalin.model.Task;
import obvalin.plugin.DividerView;
import obvalin.utility.Log;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

@SuppressWarnings("squid:S3358")
public class TasksAsListAdapter extends RecyclerView.Adapter<TasksAsListAdapter.ViewHolder> {
    private Activity activity;
    private Context context;
    private ArrayList<Task> tasksList = new ArrayList<>();
    private static final String TAG = TasksAsListAdapter.class.getName();
    private boolean isHistoryScreen = false;


    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTaskTimeAndType;
        private TextView tvTaskAddress;
        private TextView tvMoreTask;
        private DividerView vVerticalSeparator, vSeparatorAboveDot;
        private ImageView imgDot;
        private final ImageView imgRightArrow;
        private View taskView, rlTask, vDivider, vOverlay;
        private TextView tvRoutedTask;


        ViewHolder(View itemView) {
            super(itemView);
            taskView = itemView;
            tvMoreTask = itemView.findViewById(R.id.tvMoreTask);
            tvTaskTimeAndType = itemView.findViewById(R.id.tvTimeAndType);
            tvTaskAddress = itemView.findViewById(R.id.tvAddress);
            vVerticalSeparator = itemView.findViewById(R.id.vSeparator);
            imgDot = itemView.findViewById(R.id.imgDotPickup);
            imgRightArrow = itemView.findViewById(R.id.imgRightArrow);
            rlTask = itemView.findViewById(R.id.rlTask);
            vDivider = itemView.findViewById(R.id.vDivider);
            vSeparatorAboveDot = itemView.findViewById(R.id.vSeparatorAboveDot);
            vOverlay = itemView.findViewById(R.id.vOverlay);
            tvMoreTask = itemView.findViewById(R.id.tvMoreTask);
            tvRoutedTask = itemView.findViewById(R.id.tvRoutedTask);

        }

        public View getTaskView() {
            return taskView;
        }

    }

    public TasksAsListAdapter(Activity activity, @NonNull ArrayList<Task> tasksList, boolean isHistoryScreen) {
        this.activity = activity;
        this.tasksList.clear();
        this.tasksList.addAll(tasksList);
        this.isHistoryScreen = isHistoryScreen;
    }

    public void refreshAdapterDataSet(@NonNull ArrayList<Task> tasksList) {
        this.tasksList.clear();
        this.tasksList.addAll(tasksList);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View taskItem = inflater.inflate(R.layout.layout_tkn_obvalin_task_item, parent, false);
        return new ViewHolder(taskItem);

    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final Task task = tasksList.get(position);
        Constants.TaskType taskType = task.getTaskType();
        if (taskType == Constants.TaskType.DELIVERY || taskType == Constants.TaskType.PICK_UP) {
            viewHolder.tvTaskTimeAndType.setText(task.getTimeOfTask(activity) + " - " + task.getTaskTypeText(activity));
        } else {
            viewHolder.tvTaskTimeAndType.setText(task.getTimeOfTask(activity));
        }
        viewHolder.tvTaskTimeAndType.append("  ");
        viewHolder.tvTaskTimeAndType.append(getColoredString(Restring.getString(activity, task.getTaskStatusDescription()), ContextCompat.getColor(activity, task.getTaskStatus().colorResourceId)));
        Log.i("tvTaskTimeAndType", "==" + task.getTimeOfTask(activity));
        if (task.getCustomerName().isEmpty()) {
            viewHolder.tvTaskAddress.setText(task.getJobAddress().replaceAll("\\n", ""));
        } else {
            viewHolder.tvTaskAddress.setText(task.getCustomerName() + ", " + task.getJobAddress().replaceAll("\\n", ""));
        }
        viewHolder.vVerticalSeparator.setBackgroundResource(R.drawable.vertical_dotted_line);
        Filters filter = null;
        if (activity instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity) activity;
            filter = homeActivity.getFilter();
        }
        // hide the routed preference tag
        viewHolder.tvRoutedTask.setVisibility(View.GONE);
        if (filter != null && (!Utils.isEmpty(filter.getKeyword()) || filter.getTaskSorting() != Constants.TaskSortingFilter.DEFAULT.code)) {
            //If search filter is applied or sorting is selected, Separators will not be seen.
            viewHolder.vVerticalSeparator.setVisibility(View.GONE);
            viewHolder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
            viewHolder.vSeparatorAboveDot.setVisibility(View.GONE);
            viewHolder.vDivider.setVisibility(View.VISIBLE);
        } else {
            int moreTask = !isHistoryScreen && !(activity instanceof RelatedTaskActivity) ? task.getMoreTaskCount() : -1;
            String moreTaskMessage = String.format("%d %s", moreTask, activity.getString(R.string.more_task_on_other_date).replace(activity.getString(R.string.task_en), AppManager.getInstance().getFleetInfo().getTaskName(activity) + (moreTask > 1 ? Restring.getString(activity, R.string.s_word_without_bracket) : "")));
            Constants.TASK_LINKING_STATUS taskLinkingStatus = Constants.TASK_LINKING_STATUS.getLinkingStatusByValue(task.getLinkedStatus());
            switch (taskLinkingStatus) {
                case ONLY_TASK:
                    viewHolder.vVerticalSeparator.setVisibility(View.GONE);
                    viewHolder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                    viewHolder.vSeparatorAboveDot.setVisibility(View.GONE);
                    viewHolder.vDivider.setVisibility(View.VISIBLE);
                    viewHolder.tvMoreTask.setVisibility(moreTask > 0 ? View.VISIBLE : View.GONE);
                    viewHolder.tvMoreTask.setText(moreTaskMessage);
                    break;
                case FIRST_TASK:
                    viewHolder.vVerticalSeparator.setVisibility(View.VISIBLE);
                    viewHolder.vSeparatorAboveDot.setVisibility(View.GONE);
                    viewHolder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                    viewHolder.vDivider.setVisibility(View.GONE);
                    viewHolder.tvMoreTask.setVisibility(View.GONE);
                    break;
                case LAST_TASK:
                    viewHolder.vVerticalSeparator.setVisibility(View.GONE);
                    viewHolder.vSeparatorAboveDot.setVisibility(View.VISIBLE);
                    viewHolder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                    viewHolder.vDivider.setVisibility(View.VISIBLE);
                    viewHolder.tvMoreTask.setVisibility(moreTask > 0 ? View.VISIBLE : View.GONE);
                    viewHolder.tvMoreTask.setText(moreTaskMessage);
                    break;
                default:
                    viewHolder.vVerticalSeparator.setVisibility(View.VISIBLE);
                    viewHolder.vSeparatorAboveDot.setVisibility(View.VISIBLE);
                    viewHolder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                    viewHolder.vDivider.setVisibility(View.GONE);
                    viewHolder.tvMoreTask.setVisibility(View.GONE);
                    break;
            }
        }


        // update the color of separators according to the routed preference
        if (task.isRoutedTask() && !task.getIsFilterEnabled()) {
            if (task.getRouteNumber() != 0) {
                String routeNumberText = Restring.getString(context, R.string.route) + " " + task.getRoute_id();

                viewHolder.tvRoutedTask.setText(routeNumberText);
                viewHolder.tvRoutedTask.setTextColor(Color.parseColor(context.getResources().getStringArray(R.array.multipleRoutesColor)[task.getRouteNumber() - 1]));
                viewHolder.tvRoutedTask.setVisibility(View.VISIBLE);
                viewHolder.vSeparatorAboveDot.setVisibility(View.GONE);
            }
            int tempIndex;
            if ((task.getParentRouteNumber() - 1) > 9) {
                tempIndex = ((task.getParentRouteNumber() - 1) % 10);
            } else {
                tempIndex = task.getParentRouteNumber() - 1;
            }
            if (tempIndex >= 0) {
                viewHolder.vVerticalSeparator.setColor(Color.parseColor(context.getResources().getStringArray(R.array.multipleRoutesColor)[tempIndex]));
                viewHolder.vSeparatorAboveDot.setColor(Color.parseColor(context.getResources().getStringArray(R.array.multipleRoutesColor)[tempIndex]));
            }
            if (task.getIsLastRouteTask()) {
                viewHolder.vVerticalSeparator.setVisibility(View.GONE);
            }
            if (task.getRelated_job_count() == 1 && (task.getRelated_job_indexes().get(0)) == 0) {
                viewHolder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
            }
        } else {
            viewHolder.vVerticalSeparator.setColor(context.getResources().getColor(R.color.black_10));
            viewHolder.vSeparatorAboveDot.setColor(context.getResources().getColor(R.color.black_10));
        }


        if (task.isDeliveryDisable() && task.getTaskType() == Constants.TaskType.DELIVERY) {
            ArrayList<Task> tasks = new ArrayList<>();
            if (activity instanceof HomeActivity) {
                HomeActivity bottomSheetActivity = (HomeActivity) activity;
                tasks.addAll(bottomSheetActivity.getParentTaskList(task));

            } else if (activity instanceof RelatedTaskActivity) {
                RelatedTaskActivity relatedTaskActivity = ((RelatedTaskActivity) activity);
                tasks = relatedTaskActivity.getParentTaskList();
            }

            boolean isPickupCompleted = true;
            if (tasks != null) {
                for (Task relatedTask : tasks) {
                    if (relatedTask.getTaskType() == Constants.TaskType.PICK_UP && !relatedTask.isCompleted()) {
                        boolean isTaskAvailable = false;
                        for (Task mTask : tasksList) {
                            if (mTask.getJob_id().equalsIgnoreCase(relatedTask.getJob_id())) {
                                isTaskAvailable = !mTask.isCompleted();
                                break;
                            }
                        }
                        isPickupCompleted = !isTaskAvailable;
                        if (!isPickupCompleted) {
                            break;
                        }

                    }
                }
            }

            if (!isPickupCompleted) {
                viewHolder.rlTask.setEnabled(false);
                viewHolder.vOverlay.setVisibility(View.VISIBLE);
            } else {
                viewHolder.rlTask.setEnabled(true);
                viewHolder.vOverlay.setVisibility(View.GONE);
            }


        } else {
            viewHolder.rlTask.setEnabled(true);
            viewHolder.vOverlay.setVisibility(View.GONE);
        }

        viewHolder.rlTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isClickable()) {
                    return;
                }
                String extraField = "task_list_task_card";
                if (task.getFields() == null) {
                    String message = AppManager.getInstance().isEnglishLanguage(activity) ? Restring.getString(activity, R.string.this_text) + " " + AppManager.getInstance().callTaskas(activity).toLowerCase(new Locale(AppManager.getInstance().getLanguage(activity))) + " " + Restring.getString(activity, R.string.has_insufficient_data) : Restring.getString(activity, R.string.insufficient_data);
                    Utils.snackBar(activity, message, 0);
                    return;
                } else if (activity instanceof RelatedTaskActivity) {
                    RelatedTaskActivity relatedTaskActivity = ((RelatedTaskActivity) activity);
                    ArrayList<Task> taskArrayList = relatedTaskActivity.getParentTaskList();
                    boolean isEditable = true;
                    FleetInfo fleetInfo = AppManager.getInstance().getFleetInfo();
                    if (fleetInfo != null && fleetInfo.isSequentialTask()) {
                        isEditable = isTaskEditable(task, taskArrayList);
                    }
                    AppManager.getInstance().setCurrentTask(task);
                    relatedTaskActivity.showTaskDetails(isEditable, task.getJob_id());
                    return;
                } else if (task.isCompleted() || !(task.getVertical() == 1)) {
                    // If any task is in started or arrived state
                    boolean isTaskInProgress = false;
                    for (Task mTask : tasksList) {
                        if (mTask.getTaskStatus() == Constants.TaskStatus.STARTED || mTask.getTaskStatus() == Constants.TaskStatus.ARRIVED) {
                            isTaskInProgress = true;
                            break;
                        }
                    }
                    HomeActivity bottomSheetActivity = (HomeActivity) activity;
                    Filters filters = bottomSheetActivity.getFilter();
                    AppManager.getInstance().logFirebaseEvent(extraField);
                    Intent intent = new Intent(context, TaskDetailsActivity.class);
                    // Sorting codes 1 and 2 are the time or distance sortings
                    boolean isTimeOrDistanceSorted = (filters != null && (filters.getTaskSorting() == 1
                            || filters.getTaskSorting() == 2));
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_task_in_progress", isTaskInProgress);
                    bundle.putBoolean("is_filter_available", isTimeOrDistanceSorted);
                    bundle.putBoolean("isFromHistory", isHistoryScreen);
                    bundle.putString("job_id", task.getJob_id());
                    ArrayList<Task> taskArrayList = bottomSheetActivity.getParentTaskList(task);
                    FleetInfo fleetInfo = AppManager.getInstance().getFleetInfo();
                    if (fleetInfo != null && fleetInfo.isSequentialTask()) {
                        bundle.putBoolean("is_task_editable", isTaskEditable(task, taskArrayList));
                    }
                    AppManager.getInstance().setCurrentTask(task);
                    intent.putExtras(bundle);
                    Pair<View, String> p1 = Pair.create((View) viewHolder.tvTaskAddress, "address");
                    Pair<View, String> p2 = Pair.create((View) viewHolder.tvTaskTimeAndType, "taskTypeAndTime");
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, p1, p2);
                    activity.startActivityForResult(intent, Codes.Request.OPEN_TASK_ACTIVITY, options.toBundle());
                } else {
                    if (!AppManager.getInstance().getFleetStatus(activity)) {
                        Utils.snackBar(activity, Restring.getString(activity, R.string.switch_to_on_duty), 2);
                        return;
                    }
                    Bundle extras = new Bundle();
                    extras.putParcelable(Task.class.getName(), task);
                    Transition.transitForResult(activity, TaxiActivity.class, Codes.Request.OPEN_TAXI_ACTIVITY, extras);
                }

                Utils.hideSoftKeyboard(activity);
            }
        });

    }

    /**
     * Method to check if the current task is editable or not.
     *
     * @param currentJob : Currently selected task or job.
     * @return true if it is editable else false.
     */
    private boolean isTaskEditable(Task currentJob, ArrayList<Task> jobList) {

        if (currentJob.isRoutedTask() || jobList == null || jobList.isEmpty()) {
            return true;
        }
        if (currentJob.getTaskType() == Constants.TaskType.DELIVERY) {
            for (Task tempTask : jobList) {
                if (tempTask.getTaskType() == Constants.TaskType.DELIVERY && !tempTask.isCompleted()) {
                    return tempTask.getJob_id().equalsIgnoreCase(currentJob.getJob_id());
                }
            }
        } else {
            for (Task tempTask : jobList) {
                if (tempTask.getTaskType() != Constants.TaskType.DELIVERY && !tempTask.isCompleted()) {
                    return tempTask.getJob_id().equalsIgnoreCase(currentJob.getJob_id());
                }
            }
        }

        return false;
    }

    @Override
    public int getItemCount() {
        return tasksList.size();
    }

    @SuppressWarnings("Deprecation")
    private Spannable getColoredString(String mString, int colorId) {
        Spannable spannable = new SpannableString(mString);
        spannable.setSpan(new ForegroundColorSpan(colorId), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public ArrayList<Task> getTasksList() {
        return tasksList;
    }
}
