package obvalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obvalin.activities.NotificationsActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.model.AppNotification;
import obvalin.utility.Log;
import obvalin.utility.Utils;

/**
 * Shows each AppNotification as one row of time and type, status, and customer and address. The
 * list is kept by reference, so changes the caller makes show up on the next bind.
 */
public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {

    private final String TAG = this.getClass().getSimpleName();
    private ArrayList<AppNotification> appNotificationList;
    private NotificationsActivity activity;

    /**
     * instantiates a new adapter for notifications list display
     *
     * @param activity     activity containing recycler view
     * @param notification notifications list to be displayed
     */
    public NotificationsAdapter(NotificationsActivity activity, @NonNull ArrayList<AppNotification> notification) {
        this.activity = activity;
        this.appNotificationList = notification;
    }

    /**
     * called when a view holder item is to be instantiated.
     *
     * @param parent   parent view of instantiated view
     * @param viewType type of view in recycler view
     * @return returns holder
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View notificationView = inflater.inflate(R.layout.layout_new_notification_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(notificationView);
        return viewHolder;
    }

    /**
     * set the data values to display in the views in recycler view item
     *
     * @param viewHolder view holder
     * @param position   position of item
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        AppNotification tempAppNotificationTask = appNotificationList.get(position);
        Constants.TaskType jobType = tempAppNotificationTask.getJob_type();
        // Only delivery and pick-up notifications add the date and the task type label. Every
        // other type shows the time alone.
        if (jobType == Constants.TaskType.DELIVERY || jobType == Constants.TaskType.PICK_UP) {
            // Keeps only the text before the first comma, e.g. "12 Mar, Tue" becomes "12 Mar". A
            // date with no comma is kept whole.
            String date = Utils.assign(tempAppNotificationTask.getDate(activity)).split(",")[0];
            viewHolder.tvTaskTimeAndType.setText(tempAppNotificationTask.getTime(activity) + ", " + date + " - " + Restring.getString(activity, tempAppNotificationTask.getJob_type().resourceId));
        } else {
            viewHolder.tvTaskTimeAndType.setText(tempAppNotificationTask.getTime(activity));
        }

        // A flag of 4 shows the deleted text. Every other flag value shows the updated text.
        if (tempAppNotificationTask.getFlag() == 4)
            viewHolder.tvTaskStatus.setText(Restring.getString(activity, R.string.deleted));
        else
            viewHolder.tvTaskStatus.setText(Restring.getString(activity, R.string.updated_text));
        // The status colour is the same for both the deleted and the updated text.
        viewHolder.tvTaskStatus.setTextColor(ContextCompat.getColor(activity, R.color.status_assigned));
        Log.e(TAG, "Address of tkn_notification :: " + tempAppNotificationTask.getAddress());
        // The customer name and its ", " separator are added only when the name is non-empty.
        // Newlines are removed from the address so it stays on one line.
        if (tempAppNotificationTask.getCust_name().isEmpty()) {
            viewHolder.tvTaskAddress.setText(tempAppNotificationTask.getAddress().replaceAll("\\n",""));
        } else {
            viewHolder.tvTaskAddress.setText(tempAppNotificationTask.getCust_name() + ", " + tempAppNotificationTask.getAddress().replaceAll("\\n",""));
        }
    }

    /**
     * getting the count of item in recycler view
     *
     * @return item count
     */
    @Override
    public int getItemCount() {
        return appNotificationList.size();
    }

    /**
     * view holder instance for the item of recycler view
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTaskTimeAndType, tvTaskAddress, tvTaskStatus;

        ViewHolder(View itemView) {
            super(itemView);
            tvTaskTimeAndType = (TextView) itemView.findViewById(R.id.tvTimeAndType);
            tvTaskAddress = (TextView) itemView.findViewById(R.id.tvAddress);
            tvTaskStatus = (TextView)itemView.findViewById(R.id.tvTaskStatus);
        }
    }
}
