/*
 * Shows one date or date-time custom field of a task as a tappable row, lets the user pick a
 * value, and saves it. The constructor inflates the layout and keeps the host activity. `render`
 * must run before any tap, because it sets the field that every later step reads. It parses the
 * stored text into the shared year, month, day, hour and minute fields and shows a localized
 * string. A tap opens a date picker bounded by the field's data type; date-time types then go from
 * `onDateSet` through `showTimePicker` to `onTimeSet`. Both picker callbacks end in
 * `performSaveAction`, which saves in memory (edit mode), to Realm (caching), or through the
 * `updateCustomFields` API, recording progress in `event`.
 */
package obvalin.customview;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

import obvalin.activities.EditTaskActivity;
import obvalin.activities.TaskDetailsActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Config;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.fragment.picker.DatePickerFragment;
import obvalin.fragment.picker.TimePickerFragment;
import obvalin.listener.CustomViewListener;
import obvalin.location.LocationUtils;
import obvalin.model.CustomField;
import obvalin.model.Task;
import obvalin.model.UniversalPojo;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParamJson;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public class CustomFieldCalendarView implements CustomField.Listener,
        android.app.DatePickerDialog.OnDateSetListener, android.app.TimePickerDialog.OnTimeSetListener {
    /**
     * Also used as the fragment tag when showing either picker.
     */
    private final String TAG = CustomFieldCalendarView.class.getSimpleName();
    private Activity activity;
    private Task task;
    private View view;
    private TextView tvCustomFieldLabel, tvCustomFieldValue, tvRequired;
    private CustomField customField;
    private ProgressBar vProgress;
    /**
     * Save status returned by getStatus; stays null until a save starts, then moves from UPDATING
     * to SUCCESSFUL or FAILED.
     */
    private Constants.ActionEvent event;
    private RelativeLayout rootCustomFieldCalendar;
    /**
     * Localized text of the saved value, or empty when there is none; both picker callbacks
     * compare a new pick against it so an unchanged value is not saved again.
     */
    private String currentDate = "";
    /**
     * Date parts shared by render and the picker callbacks; month is zero-based as in Calendar,
     * and all are reset to 0 when parsing fails.
     */
    private int year = 0;
    private int month = 0;
    private int day = 0;
    private ImageView imgLock;
    /**
     * Time parts shared by render, onTimeSet and showTimePicker; render takes hour from the stored
     * hh text, while onTimeSet stores the picker's 0 to 23 value.
     */
    private int hour = 0;
    private int minute = 0;
    private Locale mLocale;
    private CustomViewListener customViewListener;
    private TaskDetailsActivity taskDetailsActivity;
    private EditTaskActivity editTaskActivity;
    /**
     * True when the host is EditTaskActivity; saves then stay in memory instead of reaching the
     * server or Realm.
     */
    private boolean isEditTask = false;


    /**
     * The listener must also be the host Activity, because it is cast directly; a null listener
     * returns early and leaves the view and widgets unset.
     */
    public CustomFieldCalendarView(CustomViewListener customViewListener) {
        activity = (Activity) customViewListener;
        if (activity == null) {
            return;
        }
        // Only these two host types have their fragment managers kept, so pickers can be shown
        // only from TaskDetailsActivity or EditTaskActivity.
        if (customViewListener instanceof TaskDetailsActivity) {
            taskDetailsActivity = (TaskDetailsActivity) customViewListener;
        }
        if (customViewListener instanceof EditTaskActivity) {
            editTaskActivity = (EditTaskActivity) customViewListener;
        }
        this.customViewListener = customViewListener;
        if (customViewListener instanceof EditTaskActivity) {
            isEditTask = true;
        }
        // Task captured once for required-badge, editability and save calls; the click handler
        // re-reads the current task for its date bounds.
        task = customViewListener.getCurrentTask();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the caller attaches the row it gets from getItemView.
        view = inflater.inflate(R.layout.layout_tkn_custom_field_calendar, null);
        imgLock = (ImageView) view.findViewById(R.id.imgLock);
        vProgress = (ProgressBar) view.findViewById(R.id.vProgress);
        rootCustomFieldCalendar = (RelativeLayout) view.findViewById(R.id.rootCustomFieldCalendar);
        tvCustomFieldLabel = (TextView) view.findViewById(R.id.tvCustomFieldLabel);
        tvCustomFieldValue = (TextView) view.findViewById(R.id.tvCustomFieldValue);
        tvRequired = (TextView) view.findViewById(R.id.tvRequired);
        tvRequired.setText(Restring.getString(activity, R.string.required));
        tvCustomFieldValue.setHint(Restring.getString(activity,R.string.tap_to_insert_date_text));
        mLocale = Dependencies.getLocale(activity);
    }

    @Override
    public View getItemView() {
        return view;
    }

    /**
     * Builds the row's click handler, which configures and opens the date picker with this object
     * as its callback.
     */
    private View.OnClickListener getListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(activity, tvCustomFieldLabel);
                // Detaching the listener for one second and then attaching a fresh one stops a
                // quick double tap from opening two pickers.
                rootCustomFieldCalendar.setOnClickListener(null);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rootCustomFieldCalendar.setOnClickListener(getListener());
                    }
                }, 1000);
                final DatePickerFragment datePickerFragment = new DatePickerFragment();
                datePickerFragment.setListener(CustomFieldCalendarView.this);
                final Task currentTask = customViewListener.getCurrentTask();
                // Date of the task
                long taskTime = currentTask.getOnlyDateOfTask(activity).getTime();
                // 24 h × 60 min × 60 s × 1000 ms; for Date-Past the max becomes taskTime +
                // 86,340,000 ms, one minute before the next day starts.
                long MILLISECONDS_PER_DAY = 86400000;
                // Types not listed here, such as Date-Time, open the picker without a min or max.
                switch (customField.getData_type()) {
                    case "Date-Past":
                        // Max date is the last minute of the task's day
                        datePickerFragment.setMaxDate(taskTime + (MILLISECONDS_PER_DAY - 60000));
                        break;
                    case "Date-Future":
                        // Min date is the task's date
                        datePickerFragment.setMinDate(taskTime);
                        break;
                    case "Date-Today":
                        // Min and Max both set to the task's date
                        datePickerFragment.setMinDate(taskTime);
                        datePickerFragment.setMaxDate(taskTime);
                        break;
                    // The date-time types are bounded by the current clock rather than the task
                    // date; the extra 60000 ms for Datetime-Past still allows the current minute.
                    case "Datetime-Future":
                        // Min date is now
                        datePickerFragment.setMinDate(System.currentTimeMillis());
                        break;
                    case "Datetime-Past":
                        // Max date is one minute from now
                        datePickerFragment.setMaxDate(System.currentTimeMillis() + 60000);
                        break;
                }
                if (year > 0 && month > 0 && day > 0) {
                    datePickerFragment.setDay(day);
                    datePickerFragment.setMonth(month);
                    datePickerFragment.setYear(year);
                }
                // Shown through whichever host activity supplied a fragment manager in the
                // constructor.
                if (customViewListener instanceof TaskDetailsActivity) {
                    datePickerFragment.show(taskDetailsActivity.getSupportFragmentManager(), TAG);
                }
                if (isEditTask) {
                    datePickerFragment.show(editTaskActivity.getSupportFragmentManager(), TAG);
                }
            }
        };
    }

    @Override
    public View render(CustomField instance) {
        this.customField = instance;
        customField.setListener(this);
        Calendar calendar = Calendar.getInstance();
        // These three types store a time after the date and lead to the time picker after a date
        // is chosen.
        boolean istTimeRequired = customField.getData_type().equals("Date-Time") ||
                customField.getData_type().equals("Datetime-Future") ||
                customField.getData_type().equals("Datetime-Past");
        tvCustomFieldLabel.setText(instance.getLabelName(activity));
        String data = Utils.assign(customField.getFleet_data(), customField.getData());
        tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        // The literal text "Invalid date" is treated like an empty value, so the row shows the tap
        // hint instead.
        if (data != null && !data.isEmpty() && !data.equalsIgnoreCase("Invalid date")) {
            currentDate = data;
        } else {
            currentDate = "";
        }
        if (!currentDate.isEmpty()) {
            try {
                String[] elaboratedDate;
                String[] elaboratedTime;
                String[] elaboratedTimeIn24HourFormat;
                if (istTimeRequired) {
                    // Expects "date hh:mm aa"; splitting on spaces gives date, time and AM/PM,
                    // e.g. time "02:30" and "PM", which parseDateAs turns into "14:30".
                    elaboratedDate = currentDate.split(" ");
                    elaboratedTime = elaboratedDate[1].split(":");
                    elaboratedTimeIn24HourFormat = DateUtils.getInstance()
                            .parseDateAs(elaboratedDate[1] + " " + elaboratedDate[2], "hh:mm aa", "HH:mm")
                            .split(":");
                    // Year/month/day may be separated by "/" or "-"; the separator is chosen by
                    // checking whether any "/" is present.
                    elaboratedDate = elaboratedDate[0].split(currentDate.contains("/") ? "/" : "-");
                    // Time is always stored in en_US (English_United_States) format inside fleet_data in 12 hour format(hh:mm aa)
                    year = Utils.toInt(elaboratedDate[0]);
                    // Stored months are one-based and Calendar's are zero-based, so "03" becomes
                    // 2.
                    month = Utils.toInt(elaboratedDate[1]) - 1;
                    day = Utils.toInt(elaboratedDate[2]);
                    hour = Utils.toInt(elaboratedTime[0]);
                    minute = Utils.toInt(elaboratedTime[1]);
                    // The calendar gets the 24-hour values so the localized text shows the right
                    // time of day.
                    calendar.set(year, month, day,
                            Utils.toInt(elaboratedTimeIn24HourFormat[0]),
                            Utils.toInt(elaboratedTimeIn24HourFormat[1]));
                    currentDate = DateUtils.getInstance()
                            .getFormattedDate(calendar.getTime(), Dependencies.getDateAndTimeFormat(activity), mLocale);
                } else {
                    elaboratedDate = currentDate.split(currentDate.contains("/") ? "/" : "-");
                    year = Utils.toInt(elaboratedDate[0]);
                    month = Utils.toInt(elaboratedDate[1]) - 1;
                    day = Utils.toInt(elaboratedDate[2]);
                    // Initialize calendar with the parsed date
                    calendar.set(year, month, day);
                    // Convert date into selected date format and locale
                    currentDate = DateUtils.getInstance()
                            .getFormattedDate(calendar.getTime(), Dependencies.getDateFormat(activity), mLocale);
                }
            } catch (Exception e) {
                currentDate = "";
                year = 0;
                month = 0;
                day = 0;
                hour = 0;
                minute = 0;
            }

        }

        setEditableStatus();
        tvCustomFieldValue.setText(currentDate);
        return view;
    }

    /**
     * Locked fields show the lock icon and get no click listener; editable ones are enabled and
     * get a fresh listener.
     */
    private void setEditableStatus() {
        boolean disableListener = !task.isEditable(customField, activity instanceof EditTaskActivity);
        if (disableListener) {
            String data = Utils.assign(customField.getFleet_data(), customField.getData());
            if (data.trim().isEmpty()) tvCustomFieldValue.setText("-");
            imgLock.setVisibility(View.VISIBLE);
            rootCustomFieldCalendar.setEnabled(false);
        } else {
            imgLock.setVisibility(View.GONE);
            rootCustomFieldCalendar.setEnabled(true);
            rootCustomFieldCalendar.setOnClickListener(getListener());
        }
    }

    /**
     * Takes two forms of the same value: the English one is stored and sent, and the localized one
     * is only displayed and kept as currentDate.
     */
    private void performSaveAction(final String dateInEnglish, final String dateInLocale) {
        // Edit mode only updates the in-memory field and re-enables taps; no network or database
        // call is made.
        if (isEditTask) {
            customField.setFleet_data(dateInEnglish);
            customField.setNeedsUpdate(false);
            vProgress.setVisibility(View.INVISIBLE);
            currentDate = dateInLocale;
            rootCustomFieldCalendar.setOnClickListener(getListener());
            return;
        }

        // When caching is required the value goes straight to the local store, and the progress
        // bar is never shown.
        if (AppManager.getInstance().isCachingRequiredForTask(activity)) {
            updateCfAndDb(dateInEnglish);
        } else {
            vProgress.setVisibility(View.VISIBLE);
            event = Constants.ActionEvent.UPDATING;
            CommonParamJson.Builder paramsBuilder = new CommonParamJson.Builder();
            // The field adds its own level-specific parameters before the common token, job id and
            // location are appended.
            paramsBuilder = customField.getParamsAccordingToLevel(paramsBuilder, dateInEnglish);
            paramsBuilder
                    .add("access_token", Dependencies.getAccessToken(activity))
                    .add("job_id", task.getJob_id())
                    .add("lat", LocationUtils.getLATITUDE(activity))
                    .add("lng", LocationUtils.getLONGITUDE(activity));
            RestClient.getApiInterface(activity).updateCustomFields(paramsBuilder.build().getMap())
                    .enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                        @Override
                        public void success(CommonResponse commonResponse) {
                            // On success the model, Realm copy, currentDate and required badge are
                            // all brought up to date, and taps are allowed again.
                            event = Constants.ActionEvent.SUCCESSFUL;
                            customField.setFleet_data(dateInEnglish);
                            customField.setNeedsUpdate(false);
                            vProgress.setVisibility(View.INVISIBLE);
                            rootCustomFieldCalendar.setOnClickListener(getListener());
                            RealmOperations.updateTaskIfExist(activity, task);
                            currentDate = dateInLocale;
                            tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
                        }

                        @Override
                        public void failure(APIError error) {
                            // Some failure status codes still count as cached success: the value
                            // is stored locally and flagged for sync instead of being dropped.
                            if (AppManager.getInstance().isCachingRequiredForTask(activity, error.getStatusCode())) {
                                event = Constants.ActionEvent.SUCCESSFUL;
                                updateCfAndDb(dateInEnglish);
                            } else {
                                event = Constants.ActionEvent.FAILED;
                                // A rejected save puts the previous localized text back over the
                                // newly picked value.
                                tvCustomFieldValue.setText(currentDate);
                            }
                            rootCustomFieldCalendar.setOnClickListener(getListener());
                            vProgress.setVisibility(View.INVISIBLE);
                            UniversalPojo universalPojo = error.toResponseModel(UniversalPojo.class);
                            // If the error body says the job was removed, the host is told so it
                            // can close the task.
                            if (universalPojo != null && activity != null && universalPojo.isJobRemoved()) {
                                customViewListener.onTaskDeleted(error.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Stores the value locally with needsSync set and a "yyyy-MM-dd HH:mm:ss" update time, so the
     * task is written to Realm for a later upload.
     */
    private void updateCfAndDb(String data) {
        customField.setFleet_data(data);
        customField.setNeedsUpdate(false);
        customField.setNeedsSync(true);
        customField.setUpdatedTimestamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));
        rootCustomFieldCalendar.setOnClickListener(getListener());
        tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        RealmOperations.updateRealmDatabase(activity, task);
    }

    @Override
    public Object getView() {
        return this;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        return event;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        this.year = year;
        this.month = monthOfYear;
        this.day = dayOfMonth;
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        // Re-enables the row; the click listener itself stays attached from before the picker
        // opened.
        rootCustomFieldCalendar.setEnabled(true);
        String dataType = customField.getData_type();
        if (dataType.equals("Date-Time") ||
                dataType.equals("Datetime-Past") ||
                dataType.equals("Datetime-Future")) {
            // Date-time types stop here and save only after a time is picked; the time picker
            // opens only if the date picker's view is still on screen.
            if (view.isShown()) showTimePicker();
            return;
        }
        // English storage form is "yyyy/MM/dd", which render can parse back.
        String dateInEnglish = DateUtils.getInstance().getFormattedDate(calendar.getTime(), "yyyy/MM/dd");
        String dateInLocale = DateUtils.getInstance().getFormattedDate(calendar.getTime()
                , Dependencies.getDateFormat(activity), mLocale);

        // No need to check old date and new date as we are validating date in following function
        if (Config.DEVICE_API_LEVEL == 21 || Config.DEVICE_API_LEVEL == 22) {
            dateInLocale = getSelectedDateInLollipopDevices();
        }
        // Show the date in the selected date format
        tvCustomFieldValue.setText(dateInLocale);
        // This edge case is a result of the work around to fix lollipop devices date picker bug
        if (dateInLocale.equals(currentDate)) return;

        // Block clicks until the save is done
        rootCustomFieldCalendar.setOnClickListener(null);

        // Save the selected date
        performSaveAction(dateInEnglish, dateInLocale);
    }

    /**
     * Checks the picked date against the task's date by data type and returns month/day/year text
     * with a one-based, unpadded month, e.g. month 2 and day 5 give "3/5/" plus the year. When the
     * check fails it returns currentDate and shows a snackbar. Other types pass unchecked.
     */
    private String getSelectedDateInLollipopDevices() {
        Calendar taskDate = Calendar.getInstance();
        // taskDate target date
        taskDate.setTime(customViewListener.getCurrentTask().getOnlyDateOfTask(activity));
        Calendar selectedDate = Calendar.getInstance();
        // selectedDate selected date
        selectedDate.set(year, month, day);
        String dateSelected = (month + 1) + "/" + day + "/" + year;
        switch (customField.getData_type()) {
            case "Date-Past":
                if (!(year < taskDate.get(Calendar.YEAR) || month < taskDate.get(Calendar.MONTH)
                        || day <= taskDate.get(Calendar.DAY_OF_MONTH))) {
                    dateSelected = currentDate;
                    Utils.snackBar(activity, Restring.getString(activity, R.string.please_select_past_date), tvCustomFieldLabel, 0);
                }
                break;
            case "Date-Future":
                if (!(year > taskDate.get(Calendar.YEAR) || month > taskDate.get(Calendar.MONTH)
                        || day >= taskDate.get(Calendar.DAY_OF_MONTH))) {
                    dateSelected = currentDate;
                    Utils.snackBar(activity, Restring.getString(activity, R.string.please_select_future_date), tvCustomFieldLabel, 0);
                }
                break;
            case "Date-Today":
                if (!(year == taskDate.get(Calendar.YEAR) && month == taskDate.get(Calendar.MONTH)
                        && day == taskDate.get(Calendar.DAY_OF_MONTH))) {
                    dateSelected = currentDate;
                    Utils.snackBar(activity, Restring.getString(activity, R.string.please_select_today_date), tvCustomFieldLabel, 0);
                }
                break;
        }
        return dateSelected;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
        Log.i("Hour", "==" + hour);
        Log.i("Hour", "==" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY));

        Log.i("Data type", "==" + customField.getData_type());
        // Only the Past and Future date-time types are checked against the current clock;
        // Date-Time saves any time.
        switch (customField.getData_type()) {
            case "Datetime-Past":
                boolean isValidDateTime = year < Calendar.getInstance().get(Calendar.YEAR)
                        || month < Calendar.getInstance().get(Calendar.MONTH)
                        || day < Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
                        || hour < Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                if (!isValidDateTime && hour == Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
                    isValidDateTime = minute <= Calendar.getInstance().get(Calendar.MINUTE);
                }
                // On rejection the previous text is restored and a snackbar is shown; no save
                // happens and the row's listener is left as it was.
                if (!isValidDateTime) {
                    tvCustomFieldValue.setText(currentDate);
                    Utils.snackBar(activity, Restring.getString(activity, R.string.please_select_past_date_time), tvCustomFieldLabel, 0);
                    return;
                }

                break;
            case "Datetime-Future":
                isValidDateTime = year > Calendar.getInstance().get(Calendar.YEAR)
                        || month > Calendar.getInstance().get(Calendar.MONTH)
                        || day > Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
                        || hour > Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                if (!isValidDateTime && hour == Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
                    isValidDateTime = minute >= Calendar.getInstance().get(Calendar.MINUTE);
                }
                if (!isValidDateTime) {
                    tvCustomFieldValue.setText(currentDate);
                    Utils.snackBar(activity, Restring.getString(activity, R.string.please_select_future_date_time), tvCustomFieldLabel, 0);
                    return;
                }

                break;
        }
        // Initialize calendar with the selected date and time
        Calendar calendar = Calendar.getInstance();
        // Combines the date kept by onDateSet with the picked time.
        calendar.set(year, month, day, hour, minute);
        // Convert date and time in en_US format
        String dateInEnglish = DateUtils.getInstance().getFormattedDate(calendar.getTime(), "yyyy/MM/dd hh:mm aa");
        // Convert date and time to selected date format and locale
        String dateInLocale = DateUtils.getInstance().getFormattedDate(calendar.getTime()
                , Dependencies.getDateAndTimeFormat(activity), mLocale);
        // Set date in TextView in selected date format
        tvCustomFieldValue.setText(dateInLocale);
        // Skips the save when the localized result equals the value already shown.
        if (dateInLocale.equals(currentDate)) return;

        // Block clicks until the save is done
        rootCustomFieldCalendar.setOnClickListener(null);
        // Save the selected date and time
        performSaveAction(dateInEnglish, dateInLocale);

    }

    @Override
    public void reflect(CustomField customField) {
        this.customField = customField;
    }

    /**
     * Opens the time picker in 12- or 24-hour mode, following the user's setting.
     */
    private void showTimePicker() {
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        timePickerFragment.setIs24Format(Dependencies.is24HourFormat(activity));
        timePickerFragment.setListener(this);
        if (hour > 0 && minute > 0) {
            timePickerFragment.setHour(hour);
            timePickerFragment.setMinute(minute);
        }
        if (customViewListener instanceof TaskDetailsActivity) {
            timePickerFragment.show(taskDetailsActivity.getSupportFragmentManager(), TAG);
        }
        if (customViewListener instanceof EditTaskActivity) {
            timePickerFragment.show(editTaskActivity.getSupportFragmentManager(), TAG);
        }
    }
}
