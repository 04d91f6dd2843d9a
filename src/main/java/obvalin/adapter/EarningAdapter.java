/*
 * Binds each WeekTask into a timeline-style earnings row showing the time and job type followed by
 * the status in its status colour, the job id, an optional order id, the total, the distance and
 * duration, and the date. The host activity decides how the timeline dot, connector lines, date
 * and divider look. Inside RelatedTaskActivity the first row gets a filled dot and the last row
 * drops its lower connector. Elsewhere, the task's linked status picks one of four layouts.
 * Tapping a row opens EarningDetailsActivity with the task as a parcelable extra and a
 * shared-element transition on four text views.
 */
package obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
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

import obvalin.activities.EarningDetailsActivity;
import obvalin.activities.RelatedTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.model.earnings.WeekTask;
import obvalin.utility.Utils;

/**
 * <p>
 * This class implements the adapter for showing the list of tasks of the agents on
 * provided days. This adapter is an extended adapter of @{@link RecyclerView.Adapter}
 * </p>
 */

public class EarningAdapter extends RecyclerView.Adapter<EarningAdapter.ViewHolder> {

    private ArrayList<WeekTask> tasksList;
    private Activity activity;
    /**
     * Taken from the parent in onCreateViewHolder and later used to build the details Intent, so
     * it stays null until the first holder has been created.
     */
    private Context context;


    public EarningAdapter(Activity activity, @NonNull ArrayList<WeekTask> tasks) {
        this.activity = activity;
        this.tasksList = tasks;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View taskItem = inflater.inflate(R.layout.layout_earning_item, parent, false);
        return new ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final WeekTask task = tasksList.get(position);
        final String taskType = task.getJob_type();
        String tvTaskTimeAndType = task.getTime() + " - " + taskType;
        viewHolder.tvTaskTimeAndType.setText(tvTaskTimeAndType);
        // The status is appended after two spaces as a separate span, so only the status text
        // takes the colour of the task's status, not the time and type before it.
        viewHolder.tvTaskTimeAndType.append("  ");
        viewHolder.tvTaskTimeAndType.append(getColoredString(Restring.getString(activity, task.getTaskStatusDescription()), ContextCompat.getColor(activity, task.getTaskStatus().colorResourceId)));
        viewHolder.tvTaskId.setText(Restring.getString(activity, R.string.id) + " " + task.getJob_id());
        // The order id row is hidden when the id is empty and made visible again otherwise,
        // because a recycled holder may still be GONE from an earlier task.
        if(!Utils.isEmpty(task.getOrder_id())) {
            viewHolder.tvOrderId.setVisibility(View.VISIBLE);
            viewHolder.tvOrderId.setText(Restring.getString(activity, R.string.order_ID) + ": " + task.getOrder_id());
        }else{
            viewHolder.tvOrderId.setVisibility(View.GONE);
        }
        viewHolder.tvMoneyEarned.setText(task.getTotal());
        viewHolder.tvtaskDistanceTime.setText(task.getDistance() + " - " + task.getDuration());
        viewHolder.tvDate.setText(task.getDate());
        viewHolder.vVerticalSeparator.setBackgroundResource(R.drawable.vertical_dotted_line);
        if (activity instanceof RelatedTaskActivity) {
            // Example with three related tasks: position 0 gets a filled dot and a connector,
            // position 1 a hollow dot and a connector, and position 2 a hollow dot with no
            // connector below it.
            viewHolder.vVerticalSeparator.setVisibility((position == tasksList.size() - 1) ? View.GONE : View.VISIBLE);
            viewHolder.imgDot.setBackgroundResource((position == 0) ? R.drawable.black_color_oval : R.drawable.white_oval_stroke);
            viewHolder.imgRightArrow.setVisibility(View.GONE);
        } else {
            // Every case sets all five timeline views, so a recycled row never keeps another
            // layout's visibility. Any linked status other than FIRST_TASK, ONLY_TASK or LAST_TASK
            // takes the default layout: a middle row with connectors above and below, and with no
            // date and no divider.
            switch (Constants.TASK_LINKING_STATUS.getLinkingStatusByValue(task.getLinkedStatus())) {
                default:
                    viewHolder.vVerticalSeparator.setVisibility(View.VISIBLE);
                    viewHolder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                    viewHolder.tvDate.setVisibility(View.GONE);
                    viewHolder.vDivider.setVisibility(View.GONE);
                    viewHolder.vSeparatorAboveimgDot.setVisibility(View.VISIBLE);
                    break;
                // Opens a group: filled dot and date shown, no connector above, a connector below.
                case FIRST_TASK:
                    viewHolder.vVerticalSeparator.setVisibility(View.VISIBLE);
                    viewHolder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                    viewHolder.tvDate.setVisibility(View.VISIBLE);
                    viewHolder.vSeparatorAboveimgDot.setVisibility(View.GONE);
                    viewHolder.vDivider.setVisibility(View.GONE);
                    break;
                // Standalone row: filled dot, date and divider shown, with no connector on either
                // side.
                case ONLY_TASK:
                    viewHolder.vVerticalSeparator.setVisibility(View.GONE);
                    viewHolder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                    viewHolder.vSeparatorAboveimgDot.setVisibility(View.GONE);
                    viewHolder.tvDate.setVisibility(View.VISIBLE);
                    viewHolder.vDivider.setVisibility(View.VISIBLE);
                    break;
                // Closes a group: connector above only, then the divider. The date is hidden here
                // because it shows on the group's first row.
                case LAST_TASK:
                    viewHolder.vVerticalSeparator.setVisibility(View.GONE);
                    viewHolder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                    viewHolder.tvDate.setVisibility(View.GONE);
                    viewHolder.vDivider.setVisibility(View.VISIBLE);
                    viewHolder.vSeparatorAboveimgDot.setVisibility(View.VISIBLE);
                    break;
            }
        }

        viewHolder.rlTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getInstance().logFirebaseEvent("open_earning_details");
                Intent intent = new Intent(context,EarningDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable(WeekTask.class.getName(), task);
                intent.putExtras(bundle);
                // Each view is paired with a transition name; the scene transition animates a view
                // only when the details screen has a view with the same name.
                Pair<View, String> p1 = Pair.create((View) viewHolder.tvTaskId, "taskId");
                Pair<View, String> p2 = Pair.create((View) viewHolder.tvTaskTimeAndType, "taskTypeAndTime");
                Pair<View, String> p4 = Pair.create((View) viewHolder.tvtaskDistanceTime, "distanceDuration");
                Pair<View, String> p5 = Pair.create((View) viewHolder.tvMoneyEarned, "moneyEarned");
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, p1, p2, p4, p5);
                // Request code 507 marks this launch when the result returns to the host
                // activity's onActivityResult.
                activity.startActivityForResult(intent, 507, options.toBundle());
                Utils.hideSoftKeyboard(activity);
            }
        });


    }


    @Override
    public int getItemCount() {
        return tasksList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private View taskView, vVerticalSeparator, rlTask,vSeparatorAboveimgDot,vDivider;
        private ImageView imgRightArrow, imgDot;
        private TextView tvTaskId, tvTaskTimeAndType, tvOrderId, tvtaskDistanceTime, tvMoneyEarned, tvDate;

        ViewHolder(View itemView) {
            super(itemView);
            taskView = itemView;
            tvDate = itemView.findViewById(R.id.tvDate);
            tvTaskTimeAndType = itemView.findViewById(R.id.tvTimeAndType);
            tvTaskId = itemView.findViewById(R.id.tvTaskId);
            tvOrderId = itemView.findViewById(R.id.tvOrderId);
            tvtaskDistanceTime = itemView.findViewById(R.id.tvtaskDistanceTime);
            tvMoneyEarned = itemView.findViewById(R.id.tvMoneyEarned);
            vVerticalSeparator = itemView.findViewById(R.id.vSeparator);
            vSeparatorAboveimgDot = itemView.findViewById(R.id.vSeparatorAboveimgDot);
            imgDot = itemView.findViewById(R.id.imgDotPickup);
            imgRightArrow = itemView.findViewById(R.id.imgRightArrow);
            rlTask = itemView.findViewById(R.id.rlTask);
            vDivider = itemView.findViewById(R.id.vDivider);
        }

        public View getTaskView() {
            return taskView;
        }
    }


    /**
     * Colours the whole string. colorId is a resolved colour int rather than a resource id,
     * because the caller passes the result of ContextCompat.getColor.
     */
    private Spannable getColoredString(String mString, int colorId) {
        Spannable spannable = new SpannableString(mString);
        spannable.setSpan(new ForegroundColorSpan(colorId), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
