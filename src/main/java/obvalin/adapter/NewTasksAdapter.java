/*
 * Feeds a RecyclerView with offered tasks, drawing each entry either as a task card or, for dummy
 * entries, as a section header whose text depends on its position. Binding a card lays out its
 * key/value custom fields, time, address, linked-task connector, accept/decline buttons, an
 * optional countdown and, in task view, the distance from the last known location. Accept and
 * decline clicks go through changeTaskStatus, which posts the new status through RestClient and
 * then asks the hosting NewTaskActivity to reload the list. New data comes back through
 * refreshDataAdapterSet. Every countdown started is kept in timerList, so clearCounterTimers can
 * stop all of them before the data is swapped.
 */
package obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import obvalin.activities.NewTaskActivity;
import obvalin.activities.RelatedTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.dialog.ProgressDialog;
import obvalin.dialog.TextInputDialog;
import obvalin.location.LocationUtils;
import obvalin.metering.utils.MapUtils;
import obvalin.model.NewTask;
import obvalin.model.NewTaskData;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.Log;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Utils;
import obvalin.utility.ViewUtils;

/**
 * Holds the flat list that drives positions and view types, plus the grouped NewTaskData, which is
 * used only to find the linked group of a task when deciding whether to show distance.
 */
public class NewTasksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = NewTasksAdapter.class.getName();
    private Context context;
    /**
     * Same object as context; several paths cast it to NewTaskActivity, while a
     * RelatedTaskActivity host only changes how the connector between cards is drawn.
     */
    private Activity activity;
    private ArrayList<NewTask> tasksList;
    /**
     * Every CountDownTimer started by setTimer, kept here so clearCounterTimers can cancel them
     * even after their view holder has been rebound to another task.
     */
    private ArrayList<CountDownTimer> timerList;
    /**
     * View-type codes returned by getItemViewType: dummy tasks become header rows, all others
     * become task cards.
     */
    private final int NORMAL_TASK = 0;
    private final int DUMMY_TASK = 1;
    /**
     * Read once from the fleet settings at construction; when true, cards get a flat padded layout
     * with a bottom line and distance text instead of the dot-and-connector chain.
     */
    private boolean isTaskView;
    private NewTaskData newTaskData;
    /**
     * Scratch builder reused for each custom-field label during binding; it carries nothing from
     * one row to the next.
     */
    private SpannableStringBuilder spannableString;

    /**
     * The task-view flag is captured here, so later changes to the fleet info do not affect an
     * adapter that already exists.
     */
    public NewTasksAdapter(Activity activity, @NonNull ArrayList<NewTask> tasksList, NewTaskData newTaskData) {
        this.context = activity;
        this.activity = activity;
        this.tasksList = tasksList;
        this.newTaskData = newTaskData;
        timerList = new ArrayList<>();
        isTaskView = AppManager.getInstance().getFleetInfo().isTaskView();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than NORMAL_TASK, which means DUMMY_TASK, gets the header layout.
        if (viewType == NORMAL_TASK) {
            return new NewTaskViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_new_task_item, parent, false));
        } else {
            return new ListTitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_header_item_list, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        NewTask task = tasksList.get(position);
        if (holder instanceof NewTaskViewHolder) {
            final NewTaskViewHolder viewHolder = (NewTaskViewHolder) holder;
            // A recycled holder may still own a running countdown from the task it showed before;
            // cancelling it first stops that timer from writing into this row.
            if (viewHolder.cdTimer != null) {
                viewHolder.cdTimer.cancel();
            }

            // Two top-margin settings: the 20dp negative margin makes later cards of a linked
            // group overlap the card above, and the 9dp positive margin spaces a card that starts
            // a group.
            LinearLayout.LayoutParams marginLayoutParamsForNegative = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            marginLayoutParamsForNegative.setMargins(0, -Utils.dpToPx(context, 20), 0, 0);

            LinearLayout.LayoutParams marginLayoutParamsForPostive = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            marginLayoutParamsForPostive.setMargins(0, Utils.dpToPx(context, 9), 0, 0);

            // Rows are recycled, so the custom-field views from a previous bind are removed before
            // new ones are added.
            viewHolder.llKeyValue.removeAllViews();
            // set key value pair if available
            Constants.TaskType taskType = task.getTaskType();
            // getM holds custom fields flattened as alternating keys and values separated by '|',
            // e.g. "Floor|3|t_d|Ring bell" yields two rows, "Floor: 3" and "Description: Ring
            // bell".
            String keyValues = task.getM();
            if (Utils.hasData(keyValues)) {

                String key_value[] = keyValues.split("\\|");
                // An odd number of pieces means a key has no value, so the whole field string is
                // skipped rather than reading past the array at val + 1.
                if (key_value.length % 2 == 0) {
                    for (int val = 0; val < key_value.length; val++) {
                        TextView textView = new TextView(context);
                        if (key_value[val].equals("t_d")) {   //If custom field String is t_d then key will be description.
                            spannableString = new SpannableStringBuilder(context.getString(R.string.description) + ": ");
                        } else {
                            spannableString = new SpannableStringBuilder(key_value[val] + ": ");
                        }
                        // The bold span ends at length - 1, so it covers the key and colon but not
                        // the trailing space before the value.
                        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        textView.setText(spannableString);
                        // setTextAppearance(int) exists only from API 23, so older devices keep
                        // the default appearance for these rows.
                        if (Build.VERSION.SDK_INT >= 23) {
                            textView.setTextAppearance(R.style.CustomTextAppearance_Bold);
                        }
                        textView.append(key_value[val + 1]);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        // Together with the loop's own increment, this steps two entries at a
                        // time, so val always points at a key and val + 1 at its value.
                        val += 1;
                        viewHolder.llKeyValue.addView(textView);
                    }
                }
            }

            // set task time and address
            if (task.isTaxiTask()) {
                // Taxi tasks show only their type text, pickups and deliveries show time and type
                // joined by a dash, and every other type shows only the time.
                viewHolder.tvTaskTimeAndType.setText(task.getTaskTypeText(activity));
            } else if (taskType == Constants.TaskType.DELIVERY || taskType == Constants.TaskType.PICK_UP) {
                viewHolder.tvTaskTimeAndType.setText(task.getTimeAndDateOfTask(activity) + " - " + task.getTaskTypeText(activity));
            } else {
                viewHolder.tvTaskTimeAndType.setText(task.getTimeAndDateOfTask(activity));
            }

            // Newlines are stripped so the address stays on one line; when there is a customer
            // name it is placed in front, followed by a comma.
            if (!task.getCustomerName().isEmpty()) {
                viewHolder.tvTaskAddress.setText(task.getCustomerName() + ", " + task.getJobAddress().replaceAll("\\n", ""));
            } else {
                viewHolder.tvTaskAddress.setText(task.getJobAddress().replaceAll("\\n", ""));
            }
            // set task linking type
            viewHolder.vVerticalSeparator.setBackgroundResource(R.drawable.vertical_dotted_line);
            // On the related-task screen the whole list is one chain: the connector runs below
            // every card except the last, and only the first card gets the filled dot. On other
            // hosts, each task's linked status decides.
            if (activity instanceof RelatedTaskActivity) {
                viewHolder.vVerticalSeparator.setVisibility((position == tasksList.size() - 1) ? View.GONE : View.VISIBLE);
                viewHolder.imgDot.setBackgroundResource((position == 0) ? R.drawable.black_color_oval : R.drawable.white_oval_stroke);

            } else {
                // Only ONLY_TASK and LAST_TASK cards close a group, so only they show the buttons
                // and the countdown. The buttons on that closing card send the task's parent job
                // id, so one action covers the group.
                switch (Constants.TASK_LINKING_STATUS.getLinkingStatusByValue(task.getLinkedStatus())) {
                    case ONLY_TASK:
                        // only one card is showing
                        viewHolder.vVerticalSeparator.setVisibility(View.GONE);
                        viewHolder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                        viewHolder.llBottomButtons.setVisibility(View.VISIBLE);
                        viewHolder.rlRoot.setLayoutParams(marginLayoutParamsForPostive);
                        // A parent job timer above zero turns on the countdown; otherwise the
                        // timer text is hidden so a recycled row does not keep an old value.
                        if (task.getParentJobTimer() > 0) {
                            setTimer(viewHolder, task);
                        } else {
                            viewHolder.tvTimerText.setVisibility(View.GONE);
                        }
                        break;
                    case FIRST_TASK:
                        // first task of a linked group
                        viewHolder.vVerticalSeparator.setVisibility(View.VISIBLE);
                        viewHolder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                        viewHolder.llBottomButtons.setVisibility(View.GONE);
                        viewHolder.rlRoot.setLayoutParams(marginLayoutParamsForPostive);
                        break;
                    case LAST_TASK:
                        viewHolder.vVerticalSeparator.setVisibility(View.GONE);
                        viewHolder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                        viewHolder.llBottomButtons.setVisibility(View.VISIBLE);

                        if (task.getParentJobTimer() > 0) {
                            // Last cards always get the negative margin so they overlap the card
                            // above; the two branches differ only in whether the countdown runs.
                            viewHolder.rlRoot.setLayoutParams(marginLayoutParamsForNegative);
                            setTimer(viewHolder, task);
                        } else {
                            viewHolder.rlRoot.setLayoutParams(marginLayoutParamsForNegative);
                            viewHolder.tvTimerText.setVisibility(View.GONE);
                        }
                        break;
                    // Any other linking status is drawn as a middle card: the connector continues,
                    // the dot is hollow, there are no buttons and the margin overlaps.
                    default:
                        viewHolder.vVerticalSeparator.setVisibility(View.VISIBLE);
                        viewHolder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                        viewHolder.llBottomButtons.setVisibility(View.GONE);
                        viewHolder.rlRoot.setLayoutParams(marginLayoutParamsForNegative);
                        break;
                }
            }

            // set Accept Button Character string
            try {
                // The accept code may arrive as a decimal string such as "1.0", so it is parsed as
                // a double and truncated. A value that does not parse throws, and the button texts
                // and decline visibility stay as a previous bind left them.
                int acceptValue = Double.valueOf(task.getAccept_button()).intValue();
                viewHolder.tvAccept.setText(getPositiveButtonText(acceptValue));
                viewHolder.tvDecline.setText(Restring.getString(activity, R.string.decline_text));
                // Only code 1, accept, offers a decline button; acknowledge and OK cards show a
                // single button.
                if (acceptValue != 1) {
                    viewHolder.llDecline.setVisibility(View.GONE);
                } else {
                    viewHolder.llDecline.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // initiate click listeners
            viewHolder.llAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // getAdapterPosition returns -1 while the adapter is being updated; in
                        // that case the position captured at bind time is used instead.
                        int newPosition = viewHolder.getAdapterPosition() != -1 ? viewHolder.getAdapterPosition() : position;
                        if (newPosition != -1
                                && !tasksList.isEmpty()
                                && tasksList.get(newPosition) != null) {
                            NewTask task = tasksList.get(newPosition);
                            // Accept sends the task's next positive status for its parent job,
                            // with no reason.
                            changeTaskStatus(task.getParentJobID(), task.getNextPositiveStatusNotification(), null, newPosition, task);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            viewHolder.llDecline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        int newPosition = viewHolder.getAdapterPosition() != -1 ? viewHolder.getAdapterPosition() : position;
                        if (newPosition != -1
                                && !tasksList.isEmpty()
                                && tasksList.get(newPosition) != null) {
                            NewTask task = tasksList.get(newPosition);
                            // A decline may first ask the agent for a reason; see checkForReason.
                            checkForReason(newPosition, task);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Task-view layout: padding on the parts of the card, a bottom line, no connector or
            // dot, and an optional distance line.
            if (isTaskView) {
                // The separator under the custom fields appears only if the loop above added at
                // least one row.
                viewHolder.vKeyValueLine.setVisibility((viewHolder.llKeyValue.getChildCount() > 0) ? View.VISIBLE : View.GONE);
                ViewUtils.show(viewHolder.vBottomLine);
                ViewUtils.hide(viewHolder.vVerticalSeparator, viewHolder.imgDot);
                ViewUtils.setPadding(viewHolder.tvTaskTimeAndType, 10, 0, 10, 0);
                ViewUtils.setPadding(viewHolder.tvTaskAddress, 10, 0, 10, 0);
                ViewUtils.setPadding(viewHolder.llKeyValue, 10, 0, 10, 0);
                ViewUtils.setPadding(viewHolder.rlRoot, 0, 10, 0, 10);
                ViewUtils.setPadding(viewHolder.llBottomButtons, 10, 0, 10, 0);
                // Distance is shown only when isShowDistance allows it. If it is allowed but the
                // task has no coordinates, the distance view's visibility and text are left as
                // they were.
                if (isShowDistance(task, taskType)) {
                    if (task.getLatLng() != null) {
                        //show task Distance
                        try {
                            viewHolder.tvtaskDistance.setVisibility(View.VISIBLE);
                            LatLng lastLatLng;
                            // The last good location is used when its latitude is positive; a
                            // latitude of zero or below takes the LocationUtils.getLastLatLng
                            // fallback.
                            if (LocationUtils.getLastGoodLocation(activity).getLatitude() > 0) {
                                lastLatLng = new LatLng(LocationUtils.getLastGoodLocation(activity).getLatitude(),
                                        LocationUtils.getLastGoodLocation(activity).getLongitude());
                            } else {
                                lastLatLng = LocationUtils.getLastLatLng(activity);
                            }

                            // The fleet setting "MILE" selects miles and anything else selects
                            // kilometres. The result is then scaled by the fleet's distance
                            // factor, e.g. 4.2 km with factor 1.5 gives 6.3.
                            Double distance = AppManager.getInstance().getFleetInfo().isDistanceIn().equals("MILE") ? MapUtils.distanceInMiles(lastLatLng, task.getLatLng()) : MapUtils.distanceInKM(lastLatLng, task.getLatLng());

                            distance = distance * AppManager.getInstance().getFleetInfo().getDistancefactor();

                            // Formats with the app locale and exactly two decimals, so 6.3 becomes
                            // "6.30" (or "6,30" where a decimal comma is used), followed by a
                            // space and the localised unit text.
                            NumberFormat numberFormat = NumberFormat.getNumberInstance(Dependencies.getLocale(activity));
                            DecimalFormat formatter = (DecimalFormat) numberFormat;
                            Log.e(TAG, "Last Latlng :: " + lastLatLng);
                            formatter.applyPattern("0.00");
                            String finalDistance = formatter.format(distance) + " ";
                            if (AppManager.getInstance().getFleetInfo().isDistanceIn().equals("MILE")) {
                                finalDistance += Restring.getString(activity, R.string.miles_away);
                            } else {
                                finalDistance += Restring.getString(activity, R.string.km_away);
                            }

                            viewHolder.tvtaskDistance.setText(finalDistance);
                        } catch (Exception e) {
                            // Any failure while computing the distance is reported as an analytics
                            // event carrying the exception message. The distance view has already
                            // been made visible, and its text is not updated.
                            Bundle bundle = new Bundle();
                            bundle.putString("exception_message", e.getMessage());
                            AppManager.getInstance().logFirebaseEvent("double_distance_parse_exception", bundle);
                            e.printStackTrace();
                        }
                    }
                } else {
                    viewHolder.tvtaskDistance.setVisibility(View.GONE);
                }

                // A lone card with no custom fields has nothing below it to separate, so its
                // bottom line is hidden again.
                if (Constants.TASK_LINKING_STATUS.getLinkingStatusByValue(task.getLinkedStatus()) == Constants.TASK_LINKING_STATUS.ONLY_TASK) {
                    if (viewHolder.llKeyValue.getChildCount() == 0) {
                        ViewUtils.hide(viewHolder.vBottomLine);
                    }
                }
            }
        } else if (holder instanceof ListTitleViewHolder) {
            ListTitleViewHolder titleViewHolder = (ListTitleViewHolder) holder;
            // The header text depends only on position: the header at position 0 gets the just-now
            // text, and any other header gets the earlier-today text.
            if (titleViewHolder.getAdapterPosition() == 0) {
                titleViewHolder.tvListTitle.setText(Restring.getString(context, R.string.just_now));
            } else {
                titleViewHolder.tvListTitle.setText(Restring.getString(context, R.string.earlier_today));
            }
        }

    }

    /**
     * Counts down once a second from the task's remaining seconds and shows mm:ss in the row. When
     * the countdown ends and the task is at its last second or already flagged, the task is marked
     * expired and the host is asked to reload.
     */
    private void setTimer(final NewTaskViewHolder viewHolder, final NewTask task) {
        // Seconds are multiplied by 1000L so the product is computed as a long.
        viewHolder.cdTimer = new CountDownTimer(task.getTime_left_in_seconds() * 1000L, 1000) {
            public void onTick(long millisUntilFinished) {

                // Minutes and seconds are taken within the hour and the minute, so whole hours are
                // dropped: 3725000 ms left (62 min 5 s) shows as 02:05.
                String time = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                viewHolder.tvTimerText.setText(time);
                Log.e(TAG, "Job ID :: " + task.getJob_id() + "  Time :: " + time);

                if (task.getTime_left_in_seconds() > millisUntilFinished) {
                    viewHolder.cdTimer.cancel();
                } else {
                    // Writing the remaining seconds back into the task lets a later bind restart
                    // the countdown from the current value rather than the original one.
                    task.setTime_left_in_seconds(millisUntilFinished / 1000L);
                }
            }

            public void onFinish() {
                Log.e(TAG, "Job ID :: " + task.getJob_id() + "on Finish");

                // refresh the list once the timer has run out
                if (task.getTime_left_in_seconds() <= 1L || task.isTimerExpired()) {
                    // The task is flagged expired before the reload, so the onFinish check above
                    // also passes for it later through isTimerExpired.
                    viewHolder.cdTimer.cancel();
                    task.setTimerExpired(true);
                    ((NewTaskActivity) activity).refreshTaskList(task.getParentJobID(), task.getJust_now(), 100, false);
                }
            }
        };
        // The timer is registered in timerList so clearCounterTimers can stop it when the data is
        // replaced.
        viewHolder.tvTimerText.setVisibility(View.VISIBLE);
        viewHolder.cdTimer.start();
        if (timerList != null) {
            timerList.add(viewHolder.cdTimer);
        }
    }

    @Override
    public int getItemCount() {
        return tasksList.size();
    }

    /**
     * Maps the accept code to an active-status label: 0 acknowledge, 1 accept, 2 OK; any other
     * value falls back to acknowledge.
     */
    private String getPositiveButtonText(int value) {
        switch (value) {
            case 0:
                return Constants.TaskStatus.ACKNOWLEDGED.getActive(context);
            case 1:
                return Constants.TaskStatus.ACCEPTED.getActive(context);
            case 2:
                return Constants.TaskStatus.OK.getActive(context);
        }
        return Constants.TaskStatus.ACKNOWLEDGED.getActive(context);
    }

    /**
     * Caches the card's views and owns the countdown currently drawing into it, so
     * onBindViewHolder can cancel that countdown when the holder is reused.
     */
    class NewTaskViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTaskTimeAndType, tvtaskDistance;
        private TextView tvTaskAddress;
        private View rlTask, vVerticalSeparator, taskView, vBottomLine, vKeyValueLine;
        private LinearLayout llBottomButtons;
        private TextView tvTimerText;
        private LinearLayout llAccept, llDecline;
        private RelativeLayout rlRoot;
        private ImageView imgDot;
        /**
         * Set by setTimer and cancelled at the start of each bind; it is null until the first
         * countdown is started on this holder.
         */
        private CountDownTimer cdTimer;
        private LinearLayout llKeyValue;
        private TextView tvAccept, tvDecline;

        NewTaskViewHolder(View itemView) {
            super(itemView);
            taskView = itemView;
            tvTaskTimeAndType = itemView.findViewById(R.id.tvTimeAndType);
            tvTaskAddress = itemView.findViewById(R.id.tvAddress);
            vVerticalSeparator = itemView.findViewById(R.id.vSeparator);
            imgDot = itemView.findViewById(R.id.imgDotPickup);
            rlTask = itemView.findViewById(R.id.rlTask);
            llBottomButtons = itemView.findViewById(R.id.llBottomButtons);
            tvTimerText = itemView.findViewById(R.id.tvTimer);
            llAccept = itemView.findViewById(R.id.llAccept);
            llDecline = itemView.findViewById(R.id.llDecline);
            rlRoot = itemView.findViewById(R.id.rlRoot);
            tvAccept = itemView.findViewById(R.id.tvAccept);
            llKeyValue = itemView.findViewById(R.id.llKeyValue);
            tvDecline = itemView.findViewById(R.id.tvDeclineLabel);
            vBottomLine = itemView.findViewById(R.id.vBottomLine);
            tvtaskDistance = itemView.findViewById(R.id.tvtaskDistance);
            vKeyValueLine = itemView.findViewById(R.id.vKeyValueLine);
        }
    }

    /**
     * Header row holding only the section title text.
     */
    class ListTitleViewHolder extends RecyclerView.ViewHolder {
        private TextView tvListTitle;

        ListTitleViewHolder(View itemView) {
            super(itemView);
            tvListTitle = itemView.findViewById(R.id.tvJustNow);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Dummy entries in the list are rendered as headers, every other entry as a task card.
        final NewTask task = tasksList.get(position);
        return !task.isDummyTask() ? NORMAL_TASK : DUMMY_TASK;
    }

    /**
     * Posts the new job status together with the current coordinates and an optional reason. Any
     * success reloads the list through the host activity; TASK_DELETED also shows the server
     * message.
     */
    private void changeTaskStatus(int jobId, int statusCode, String reason, final int index, final NewTask task) {
        isCachingRequired(statusCode, false, reason); // syncs the pending offline work; the new status is still sent
        boolean isProgressDialog = true;
        // Accepting a taxi task while the list holds two entries shows the progress dialog here
        // and passes false to the resolver. On success, it also passes true as the reload's last
        // argument instead of false.
        if (statusCode == Constants.TaskStatus.ACCEPTED.value) {
            if (tasksList.size() == 2 && task.isTaxiTask()) {
                isProgressDialog = false;
                ProgressDialog.show(activity);
            }
        }
        // The latitude and longitude are read from LocationUtils when the request is built, not
        // when the card was bound.
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("job_status", statusCode)
                .add("job_id", jobId)
                .add("reason", reason)
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("version", "v2")
                .add("lng", LocationUtils.getLONGITUDE(activity))
                .build();

        Call<CommonResponse> call = RestClient.getApiInterface(activity).changeJobStatus(commonParams.getMap());
        call.enqueue(new ResponseResolver<CommonResponse>(activity, isProgressDialog, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                ((NewTaskActivity) activity).setRefreshHome("home_refresh_new_task_on_change_status", true);

                // TASK_DELETED means the job no longer exists on the server: the dialog is closed,
                // the list is reloaded and the server message is shown in a snackbar.
                if (Codes.StatusCode.get(commonResponse.getStatus()) == Codes.StatusCode.TASK_DELETED) {
                    ProgressDialog.dismiss();
                    ((NewTaskActivity) activity).refreshTaskList(task.getParentJobID(), task.getJust_now(), 100, false);
                    Utils.snackBar(activity, commonResponse.getMessage(), Toast.LENGTH_SHORT);
                } else {
                    boolean progressVisibility = false;
                    if (statusCode == Constants.TaskStatus.ACCEPTED.value) {
                        if (tasksList.size() == 2 && task.isTaxiTask()) {
                            progressVisibility = true;
                        }
                    }
                    ((NewTaskActivity) activity).refreshTaskList(task.getParentJobID(), task.getJust_now(), 100, progressVisibility);
                }
            }

            @Override
            public void failure(APIError error) {
                // On failure the dialog is closed and only a log entry is written; the list is not
                // reloaded, so the card stays as it was.
                ProgressDialog.dismiss();
                Log.e("FAILURE", error.getStatusCode() + "\t" + error.getMessage());
            }
        });
    }

    /**
     * Sends the task's next negative status. When that status is CANCELED, the agent must first
     * type a reason into a text dialog, and choosing discard sends nothing.
     */
    private void checkForReason(final int index, final NewTask task) {
        final int status = tasksList.get(index).getNextNegativeStatusNotification();
        if (status == Constants.TaskStatus.CANCELED.value) {
            new TextInputDialog.Builder(activity)
                    .hint(Restring.getString(activity, R.string.add_a_reason_text))
                    .positiveButton(Restring.getString(activity, R.string.submit))
                    .negativeButton(Restring.getString(activity, R.string.discard_text))
                    .listener(new TextInputDialog.Listener() {
                        @Override
                        public void performPositiveAction(int requestCode, Bundle bundle) {
                            ProgressDialog.dismiss();
                            // The task at index is read again when the dialog is submitted, so the
                            // job id comes from whatever is at that position at submit time; the
                            // reason comes from the bundle's "message" entry.
                            changeTaskStatus(tasksList.get(index).getParentJobID(), status, bundle.getString("message"), index, task);
                        }

                        @Override
                        public void performNegativeAction(int requestCode, Bundle bundle) {
                        }
                    })
                    .build()
                    .show();
        } else {
            ProgressDialog.dismiss();
            changeTaskStatus(tasksList.get(index).getParentJobID(), status, null, index, task);
        }
    }

    /**
     * Checks if caching is required and initiate it accordingly
     *
     * @param status    status of the task
     * @param reason    reason entered by the agent
     * @return true if pending offline work was sent to sync
     */
    private boolean isCachingRequired(int status, boolean isJobTask, String reason) {
        // All three conditions must hold: caching is enabled, the device is online and there are
        // pending offline records. If any fails, nothing is synced and false is returned.
        if (!AppManager.getInstance().isCachingEnable(activity)
                || !NetworkUtils.isDeviceOnline(activity)
                || !RealmOperations.isPending(activity))
            return false;

        RealmOperations.syncPendingTask(activity, isJobTask, reason);
        return true;
    }

    /**
     * Pickups always show distance and appointments or workforce tasks never do. Other types show
     * it only when their linked group is found and has no pickup, e.g. a delivery grouped with a
     * pickup shows none, while a delivery alone in its group shows distance.
     */
    private boolean isShowDistance(NewTask currentTask, Constants.TaskType taskType) {
        if (taskType == Constants.TaskType.PICK_UP)
            return true;

        if ((taskType == Constants.TaskType.APPOINTMENT || taskType == Constants.TaskType.MOBILE_WORKFORCE))
            return false;


        boolean isShowDistance = false;
        ArrayList<NewTask> parentTasks = getParentTaskList(currentTask);
        if (!Utils.hasData(parentTasks)) {
            return isShowDistance;
        }
        boolean isPickUpAvailable = false;
        for (NewTask task : parentTasks) {
            if (task.getTaskType() == Constants.TaskType.PICK_UP) {
                isPickUpAvailable = true;
                break;
            }
        }

        return !isPickUpAvailable;
    }

    /**
     * Scans each group in newTaskData for a task whose job id matches, ignoring case, and returns
     * a new list holding the first matching group. It returns an empty list when nothing matches
     * or there is no data.
     */
    private ArrayList<NewTask> getParentTaskList(NewTask currentTask) {
        ArrayList<NewTask> parentTasks = new ArrayList<>();

        if (!Utils.hasData(newTaskData.getNewTasks())) {
            return parentTasks;
        }

        for (int i = 0; i < newTaskData.getNewTasks().size(); i++) {
            List<NewTask> list = newTaskData.getNewTasks().get(i);
            for (NewTask newTask : list) {
                if (newTask.getJob_id().equalsIgnoreCase(currentTask.getJob_id())) {
                    parentTasks.addAll(list);
                    return parentTasks;
                }
            }
        }

        return parentTasks;
    }

    /**
     * Stops every countdown before swapping the data, so old timers cannot write into rebound
     * rows. notifyDataSetChanged is posted to the RecyclerView's queue rather than called
     * directly. The empty check runs at once, and an empty list sends the NewTaskActivity host
     * back.
     */
    public void refreshDataAdapterSet(RecyclerView recyclerView, ArrayList<NewTask> tasksList, NewTaskData newTaskData) {
        clearCounterTimers();
        this.tasksList = tasksList;
        this.newTaskData = newTaskData;
        recyclerView.post(() -> notifyDataSetChanged());
        if (Utils.isEmpty(tasksList)) {
            if (activity instanceof NewTaskActivity) {
                ((NewTaskActivity) activity).performBackAction();
            }
        }
    }

    /**
     * Cancels every timer recorded so far; the list itself is kept, and cancelling a timer that
     * has already finished or been cancelled has no further effect.
     */
    public void clearCounterTimers() {
        if (timerList != null) {
            for (CountDownTimer timer : timerList) {
                timer.cancel();
            }
        }
    }

}
