/*
 * Binds a list of created tasks to rows of a vertical timeline on the task creation screen. Each
 * row shows the task's formatted time and type, then its name and address on one line, then a dot
 * with connector lines whose visibility follows the task's linking status. Row creation stores the
 * parent context, which binding later reads for date formatting and strings. Tapping a row hands
 * its task back to CreateTaskActivity for editing.
 */
package obvalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import obvalin.activities.CreateTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.model.TaskCreated;
import obvalin.utility.DateUtils;

/**
 * <p>Provide tasks list as recycler view adapter for summary screen</p>
 */
public final class CreatedTasksListAdapter extends RecyclerView.Adapter<CreatedTasksListAdapter.ViewHolder> {

    /**
     * <p>Context of the parent view group</p>
     */
    private Context context;

    /**
     * <p>Caller activity reference</p>
     */
    private CreateTaskActivity activity;

    /**
     * <p>Tasks list which is to be displayed</p>
     */
    private List<TaskCreated> tasksList;
    /**
     * <p>View holder for tasks list</p>
     */
    @SuppressWarnings("WeakerAccess")
    public final class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Root row view, kept for getTaskView, plus the inner layout whose tap opens the task for
         * editing.
         */
        private View taskView, rlTask;

        private TextView tvTaskTimeAndType, tvTaskAddress;

        /**
         * Connector lines drawn below and above the timeline dot; hiding one or both ends the
         * timeline at this row.
         */
        private View vSeparatorBelowDot, vSeparatorAboveDot;

        private ImageView imgDot, imgRightArrow;

        /**
         * Looks up each child view once so binding repeats no findViewById calls; an id missing
         * from the task item layout leaves its field null.
         */
        ViewHolder(View itemView) {
            super(itemView);
            taskView = itemView;
            tvTaskTimeAndType = itemView.findViewById(R.id.tvTimeAndType);
            tvTaskAddress = itemView.findViewById(R.id.tvAddress);
            vSeparatorBelowDot = itemView.findViewById(R.id.vSeparator);
            vSeparatorAboveDot = itemView.findViewById(R.id.vSeparatorAboveDot);
            imgDot = itemView.findViewById(R.id.imgDotPickup);
            imgRightArrow = itemView.findViewById(R.id.imgRightArrow);
            rlTask = itemView.findViewById(R.id.rlTask);
        }

        public View getTaskView() {
            return taskView;
        }

    }

    /**
     * @param activity   the caller activity reference
     * @param tasksList the tasks list which is to be displayed
     */
    public CreatedTasksListAdapter(CreateTaskActivity activity, @NonNull List<TaskCreated> tasksList) {
        // The list is kept by reference, so edits the caller makes to it are what the adapter
        // shows once it is notified.
        this.activity = activity;
        this.tasksList = tasksList;
    }

    /**
     * Stores the parent's context in the field that onBindViewHolder reads; RecyclerView creates a
     * holder before binding one, so the field is set before it is used. The row is inflated
     * without attaching to the parent, since RecyclerView attaches it itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View taskItem = inflater.inflate(R.layout.layout_tkn_obvalin_task_item,
                parent, false);
        return new ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        TaskCreated task = tasksList.get(position);
        String timeAndType;
        Constants.TaskType taskType = task.getTaskType();
        // Deliveries and pick-ups show one instant and the type label, as 'formatted date - type
        // label'. Every other type shows a range built as 'start to end' from the date and end
        // date. Both dates are read in yyyy-MM-dd HH:mm:ss and rewritten in the user's date-time
        // format and locale.
        if (taskType == Constants.TaskType.DELIVERY || taskType == Constants.TaskType.PICK_UP) {
            timeAndType = DateUtils.getInstance().parseDateAs(task.getDate(), "yyyy-MM-dd HH:mm:ss", Dependencies.getDateAndTimeFormat(context),
                    Dependencies.getLocale(activity))
                    + " - " + Restring.getString(context, taskType.resourceId);
        } else {
            timeAndType = DateUtils.getInstance().parseDateAs(task.getDate(), "yyyy-MM-dd HH:mm:ss", Dependencies.getDateAndTimeFormat(context),
                    Dependencies.getLocale(activity)) + " "
                    + Restring.getString(context, R.string.to_text)
                    + " " + DateUtils.getInstance().parseDateAs(task.getEndDate(), "yyyy-MM-dd HH:mm:ss", Dependencies.getDateAndTimeFormat(context),
                    Dependencies.getLocale(activity));
        }
        viewHolder.tvTaskTimeAndType.setText(timeAndType);
        // Newlines are removed so the address stays on one line: name 'Home' and address '12 Main
        // St\nFlat 4' show as 'Home, 12 Main StFlat 4'. An empty name drops the name and the
        // comma.
        if (task.getName().isEmpty())
            viewHolder.tvTaskAddress.setText(task.getAddress().replaceAll("\\n", ""));
        else
            viewHolder.tvTaskAddress.setText(task.getName() + ", " + task.getAddress().replaceAll("\\n", ""));

        if (position == 0) {
            viewHolder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
        } else {
            viewHolder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
        }
        // The stored linking value is mapped to a status that sets the timeline shape. A lone task
        // hides both lines and gets a filled dot. The first task shows only the line below, with a
        // filled dot. The last shows only the line above, with a hollow dot. Any other status
        // shows both lines and a hollow dot.
        switch (Constants.TASK_LINKING_STATUS.getLinkingStatusByValue(task.getLinkedStatus())) {

            case ONLY_TASK:
                viewHolder.vSeparatorBelowDot.setVisibility(View.GONE);
                viewHolder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                viewHolder.vSeparatorAboveDot.setVisibility(View.GONE);
                break;
            case FIRST_TASK:
                viewHolder.vSeparatorBelowDot.setVisibility(View.VISIBLE);
                viewHolder.vSeparatorAboveDot.setVisibility(View.GONE);
                viewHolder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                break;
            case LAST_TASK:
                viewHolder.vSeparatorBelowDot.setVisibility(View.GONE);
                viewHolder.vSeparatorAboveDot.setVisibility(View.VISIBLE);
                viewHolder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);

                break;
            default:
                viewHolder.vSeparatorBelowDot.setVisibility(View.VISIBLE);
                viewHolder.vSeparatorAboveDot.setVisibility(View.VISIBLE);
                viewHolder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                break;
        }
        // A new listener is set on every bind, so a recycled row always edits the task it
        // currently shows.
        viewHolder.rlTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.editTask(task);
            }
        });

    }

    @Override
    public int getItemCount() {
        return tasksList.size();
    }
}
