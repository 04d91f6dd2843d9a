/*
 * Shows a full-window dialog where the user picks any of the seven days after a starting date and
 * a frequency (within the next seven days, or every week), then returns the choice through a
 * callback. A Builder sets the activity, listener, backpack, purpose code and starting date, and
 * its build() runs init(). init() inflates the layout, labels the seven day views and wires the
 * click and check handlers. Each day view stores its state as an Integer tag of 0 or 1; onClick
 * toggles it, while setRepeatDayText and getSelectedDays read it. setCalendar must run before
 * build(), because labelling the days reads startingDate.
 */
package obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Restring;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public class RepeatAvailabilityDialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private static final String TAG = RepeatAvailabilityDialog.class.getSimpleName();
    /**
     * Opaque to this class; it is handed back unchanged to performPositiveAction so the caller can
     * tell which request the result belongs to.
     */
    private int purposeCode;
    private Activity activity;
    private Listener listener;
    /**
     * Caller-supplied extras; the Done handler copies it before adding its own keys, so the
     * caller's bundle is never modified.
     */
    private Bundle backpack;
    private Dialog optionsDialog;
    private String title;
    private String message;
    private String positiveButton;
    private String negativeButton;

    /**
     * Tag values kept on each day view; every tag comparison in this class uses these two
     * constants.
     */
    private final int selected = 1;
    private final int unSelected = 0;

    private View vDay1;
    private View vDay2;
    private View vDay3;
    private View vDay4;
    private View vDay5;
    private View vDay6;
    private View vDay7;

    private RadioGroup radioGroup;
    private LinearLayout llRepeatDays;
    private TextView tvRepeatDays;
    /**
     * Base date for the row of days; the day view at position n (1 to 7) stands for this date plus
     * n days.
     */
    private Date startingDate;

    private AppCompatRadioButton rb7Days, rbForever;

    /**
     * Builds the dialog and wires its handlers. Any exception during setup is caught and logged,
     * and the instance is still returned, so show() may display a partly set up dialog or nothing.
     */
    private RepeatAvailabilityDialog init() {
        try {
            optionsDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            optionsDialog.setContentView(R.layout.dialog_tkn_repeat_availablity);
            Window window = optionsDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            // dimAmount only takes effect because FLAG_DIM_BEHIND is added below.
            wlp.dimAmount = 0.6f;
            optionsDialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialogStyle;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            optionsDialog.setCancelable(true);
            optionsDialog.setCanceledOnTouchOutside(true);

            TextView tvTitle = optionsDialog.findViewById(R.id.tvTitle);
            tvTitle.setText(Restring.getString(activity, R.string.repeat_on_text));

            Button btnOk = optionsDialog.findViewById(R.id.btnDone);
            LinearLayout llClose = optionsDialog.findViewById(R.id.llClose);

            btnOk.setText(Restring.getString(activity, R.string.done_text));

            // Sets every day tag to unSelected before any click can happen; onClick casts the tag
            // to int, so an untagged view would fail there.
            setDaysLayout();

            //Frequency layout
            TextView tvFrequency = optionsDialog.findViewById(R.id.tvFrequency);
            tvFrequency.setText(Restring.getString(activity, R.string.frequency));
            // setRepeatDayText reads radioGroup and the fields assigned below; it is only called
            // from the click and check listeners, which fire after init has returned.
            radioGroup = optionsDialog.findViewById(R.id.radioGroup);
            radioGroup.setOnCheckedChangeListener(this);
            rb7Days = optionsDialog.findViewById(R.id.rb7Days);
            rbForever = optionsDialog.findViewById(R.id.rbForever);
            tvRepeatDays = optionsDialog.findViewById(R.id.tvDays);
            llRepeatDays = optionsDialog.findViewById(R.id.llRepeatDays);

            rb7Days.setText(Restring.getString(activity, R.string.within_next_7_days));
            rbForever.setText(Restring.getString(activity, R.string.forever));

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionsDialog.dismiss();
                    AppManager.getInstance().logFirebaseEvent("sched_repeat_on_done");
                    // A null backpack becomes an empty bundle, so the listener always receives a
                    // non-null Bundle.
                    Bundle backpack = RepeatAvailabilityDialog.this.backpack != null ? new Bundle(RepeatAvailabilityDialog.this.backpack) : new Bundle();
                    backpack.putString("repeat_availability_text", tvRepeatDays.getText().toString());
                    // Stores 0 whenever "forever" is not checked, including when neither radio
                    // button is checked.
                    backpack.putInt("every_week_status", rbForever.isChecked() ? 1 : 0);
                    // Passes the day views in display order, so each selected view maps to the
                    // same day offset that setDaysText used to label it.
                    ArrayList<String> thumCord = getSelectedDays(vDay1, vDay2, vDay3, vDay4, vDay5, vDay6, vDay7);
                    backpack.putStringArrayList("repeat_json", thumCord);
                    if (listener != null) {
                        listener.performPositiveAction(purposeCode, backpack);
                    }
                }
            });

            llClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppManager.getInstance().logFirebaseEvent("sched_repeat_on_cross");
                    optionsDialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "OPTIONS DIALOG: " + e.getMessage());
        }
        return this;
    }

    /**
     * Returns one formatted date per selected view, in view order, with an empty list when nothing
     * is selected. For example, if only the third and fifth views are selected, the list holds
     * startingDate plus 3 days and startingDate plus 5 days.
     */
    private ArrayList<String> getSelectedDays(View... views) {
        ArrayList<String> alSelectedDates = new ArrayList<>();

        Calendar cal = Calendar.getInstance();
        cal.setTime(startingDate);

        int index = 1;//For jumping from starting date
        // Locale.ENGLISH keeps the digits ASCII whatever the device language; the time of day is
        // taken unchanged from startingDate.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        for (View view : views) {
            if ((int) view.getTag() == selected) {
                // Resets to the base date on every match so each offset is counted from
                // startingDate, not from the previously added date.
                cal.setTime(startingDate);
                cal.add(Calendar.DATE, index);
                alSelectedDates.add(sdf.format(cal.getTime()));
            }
            index++;
        }
        return alSelectedDates;
    }

    /**
     * Looks up the seven day views in the dialog and registers this class as their click handler
     * before labelling them.
     */
    private void setDaysLayout() {
        vDay1 = optionsDialog.findViewById(R.id.vDay1);
        vDay2 = optionsDialog.findViewById(R.id.vDay2);
        vDay3 = optionsDialog.findViewById(R.id.vDay3);
        vDay4 = optionsDialog.findViewById(R.id.vDay4);
        vDay5 = optionsDialog.findViewById(R.id.vDay5);
        vDay7 = optionsDialog.findViewById(R.id.vDay7);
        vDay6 = optionsDialog.findViewById(R.id.vDay6);

        Utils.setOnClickListener(this, vDay1, vDay2, vDay3, vDay4, vDay5, vDay6, vDay7);

        setDaysText(vDay1, vDay2, vDay3, vDay4, vDay5, vDay6, vDay7);
    }

    /**
     * Labels each view with a weekday abbreviation and a date and marks it unselected.
     */
    private void setDaysText(View... views) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(startingDate);

        // Both formatters use the default locale, so the labels follow the device language, unlike
        // the English-locale dates sent to the listener.
        SimpleDateFormat sdfDay = new SimpleDateFormat("EEE");
        SimpleDateFormat sdfDate = new SimpleDateFormat("MMM dd");

        for (View view : views) {
            TextView tvDay = view.findViewById(R.id.tvDay);
            TextView tvDate = view.findViewById(R.id.tvDate);

            // The calendar advances cumulatively, one day per view, so view k shows startingDate
            // plus k days, the same offsets getSelectedDays uses.
            cal.add(Calendar.DATE, 1);
            tvDay.setText(sdfDay.format(cal.getTime()).toUpperCase());
            tvDate.setText(sdfDate.format(cal.getTime()));
            view.setTag(unSelected);
        }
    }

    /**
     * shows the option dialog on screen
     */
    public void show() {
        try {
            if (activity != null && optionsDialog != null) {
                optionsDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles one day view. The colours and background are chosen from the state before the
     * toggle: a view that was selected gets the unselected look, and the reverse.
     */
    @Override
    public void onClick(View v) {
        TextView tvDay = v.findViewById(R.id.tvDay);
        TextView tvDate = v.findViewById(R.id.tvDate);
        RelativeLayout rlDay = v.findViewById(R.id.rlDay);

        tvDay.setTextColor(ContextCompat.getColor(activity, (int) v.getTag() == selected ? R.color.repeat_day_stroke_color : R.color.accent));
        tvDate.setTextColor(ContextCompat.getColor(activity, (int) v.getTag() == selected ? R.color.repeat_day_stroke_color : R.color.accent));
        rlDay.setBackgroundResource((int) v.getTag() == selected ? R.drawable.repeat_day_oval : R.drawable.repeat_day_oval_selected);

        // Flips the tag only after the styling, because the three lines above read the old value.
        v.setTag((int) v.getTag() == selected ? unSelected : selected);

        // Rebuilds the summary so its text, visibility and the radio buttons' enabled state follow
        // the new selection.
        setRepeatDayText(vDay1, vDay2, vDay3, vDay4, vDay5, vDay6, vDay7);
        AppManager.getInstance().logFirebaseEvent("sched_repeat_on_day_click");
    }

    /**
     * Builds the summary as the localized prefix, then the weekday of each selected day followed
     * by ", ", then the frequency part. With views 2 and 4 selected and the seven-day option
     * checked, the text is the prefix, day 2's weekday, day 4's weekday, then the "till" text and
     * the date of startingDate plus 7 days.
     */
    private void setRepeatDayText(View... views) {
        StringBuilder sb = new StringBuilder();
        sb.append(Restring.getString(activity, R.string.repeat_this_day_on) + " ");

        boolean isAnyDaySelect = false;
        int index = 1;//For jumping from starting date

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdfDay = new SimpleDateFormat("EEE");
        SimpleDateFormat sdfDate = new SimpleDateFormat("MMM dd");

        for (View view : views) {
            if ((int) view.getTag() == selected) {
                cal.setTime(startingDate);
                cal.add(Calendar.DATE, index);

                sb.append(sdfDay.format(cal.getTime()) + ", ");
                isAnyDaySelect = true;
            }
            index++;
        }

        // The calendar is reset because the loop leaves it at the last selected day, while the end
        // date is counted from startingDate.
        cal.setTime(startingDate);
        int id = radioGroup.getCheckedRadioButtonId();

        // With no radio button checked, neither branch runs, and the text ends with the trailing
        // ", " of the last day.
        if(id == R.id.rb7Days){
            cal.add(Calendar.DATE, 7);
            sb.append(Restring.getString(activity, R.string.till) + " " + sdfDate.format(cal.getTime()));
        }else if(id == R.id.rbForever){
            sb.append(Restring.getString(activity, R.string.every_week));
        }

        // Hides the summary and disables both frequency options whenever no day is selected.
        llRepeatDays.setVisibility(isAnyDaySelect ? View.VISIBLE : View.GONE);
        enableRadioButtons(isAnyDaySelect);
        tvRepeatDays.setText(sb.toString());
    }

    private void enableRadioButtons(boolean isAnyDaySelect) {
        rb7Days.setEnabled(isAnyDaySelect);
        rbForever.setEnabled(isAnyDaySelect);
    }

    /**
     * Refreshes the summary for the new frequency and shows the per-day dates only for the
     * seven-day option. Any id other than rb7Days, including -1 when the group is cleared, is
     * logged as "forever".
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        setRepeatDayText(vDay1, vDay2, vDay3, vDay4, vDay5, vDay6, vDay7);
        setDateVisibility(checkedId == R.id.rb7Days, vDay1, vDay2, vDay3, vDay4, vDay5, vDay6, vDay7);
        AppManager.getInstance().logFirebaseEvent(checkedId == R.id.rb7Days ? "sched_repeat_on_once" : "sched_repeat_on_forever");
    }

    /**
     * Toggles only the date line of each day view; the weekday line always stays visible.
     */
    private void setDateVisibility(boolean visible, View... views) {
        for (View view : views) {
            TextView tvDate = view.findViewById(R.id.tvDate);
            tvDate.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The listener interface for receiving performPositiveAction events.
     */
    public interface Listener {

        /**
         * Perform positive action.
         *
         * @param purposeCode the purpose code
         * @param backpack    the backpack
         */
        void performPositiveAction(int purposeCode, Bundle backpack);
    }

    /**
     * The Class Builder.
     */
    public static class Builder {

        /**
         * The option dialog.
         */
        private RepeatAvailabilityDialog optionsDialog;

        /**
         * Instantiates a new builder.
         *
         * @param activity the activity
         */
        public Builder(Activity activity) {
            // An activity that implements Listener becomes the default callback; a later call to
            // listener() replaces it.
            this.optionsDialog = new RepeatAvailabilityDialog();
            this.optionsDialog.activity = activity;
            if (activity instanceof Listener) {
                this.optionsDialog.listener = (Listener) activity;
            }
        }

        /**
         * Instantiates a new builder.
         *
         * @param fragment the fragment
         */
        public Builder(Fragment fragment) {
            this.optionsDialog = new RepeatAvailabilityDialog();
            // Resources and the dialog are created with the fragment's host activity, which is
            // read once here.
            this.optionsDialog.activity = fragment.getActivity();
            if (fragment instanceof Listener) {
                this.optionsDialog.listener = (Listener) fragment;
            }
        }

        /**
         * set the purpose code
         *
         * @param purposeCode
         * @return
         */
        public Builder purpose(int purposeCode) {
            // Stored and returned unchanged in performPositiveAction.
            optionsDialog.purposeCode = purposeCode;
            return this;
        }

        /**
         * Gets the string.
         *
         * @param resourceId the resource id
         * @return the string
         */
        private String getString(int resourceId) {
            // Resolves a resource string against the activity stored in the dialog being built.
            return Restring.getString(optionsDialog.activity, resourceId);
        }

        /**
         * Assigns the listener or callback for notifying result
         *
         * @param listener the listener
         * @return the builder
         */
        public Builder listener(Listener listener) {
            optionsDialog.listener = listener;
            return this;
        }

        /**
         * Assigns the bundle for providing some associated extras data
         *
         * @param backpack the backpack
         * @return the builder
         */
        public Builder backpack(Bundle backpack) {
            optionsDialog.backpack = backpack;
            return this;
        }

        /**
         * Sets the title.
         *
         * @param resourceId the res id
         * @return the builder
         */
        public Builder title(int resourceId) {
            // The resource overload resolves the text through Restring and delegates to the
            // package-private String overload; message, positiveButton and negativeButton follow
            // the same pattern.
            return title(Restring.getString(optionsDialog.activity, resourceId));
        }

        /**
         * Sets the title.
         *
         * @param title the title
         * @return the builder
         */
        Builder title(String title) {
            optionsDialog.title = title;
            return this;
        }

        /**
         * Sets the message.
         *
         * @param resourceId the resource id
         * @return the builder
         */
        public Builder message(int resourceId) {
            return message(Restring.getString(optionsDialog.activity, resourceId));
        }

        /**
         * Sets the message.
         *
         * @param message the message
         * @return the builder
         */
        Builder message(String message) {
            optionsDialog.message = message;
            return this;
        }

        /**
         * Sets the positive button text.
         *
         * @param resourcedId the resourced id
         * @return the builder
         */
        public Builder positiveButton(int resourcedId) {
            return positiveButton(Restring.getString(optionsDialog.activity, resourcedId));
        }

        /**
         * Sets the positive button text.
         *
         * @param buttonText the button text
         * @return the builder
         */
        Builder positiveButton(String buttonText) {
            optionsDialog.positiveButton = buttonText;
            return this;
        }

        /**
         * Sets the negative button text.
         *
         * @param resourceId the resource id
         * @return the builder
         */
        public Builder negativeButton(int resourceId) {
            return negativeButton(Restring.getString(optionsDialog.activity, resourceId));
        }

        /**
         * Sets the negative button text.
         *
         * @param cancel the cancel
         * @return the builder
         */
        Builder negativeButton(String cancel) {
            optionsDialog.negativeButton = cancel;
            return this;
        }

        /**
         * Builds the dialog.
         *
         * @return the repeat availability dialog
         */
        public RepeatAvailabilityDialog build() {
            // Each text field is passed to Utils.assign together with a default string resource
            // before the dialog is created.
            optionsDialog.title = Utils.assign(optionsDialog.title, Restring.getString(optionsDialog.activity, R.string.empty));
            optionsDialog.message = Utils.assign(optionsDialog.message, Restring.getString(optionsDialog.activity, R.string.are_you_sure_text));
            optionsDialog.positiveButton = Utils.assign(optionsDialog.positiveButton, Restring.getString(optionsDialog.activity, R.string.yes_text));
            optionsDialog.negativeButton = Utils.assign(optionsDialog.negativeButton, Restring.getString(optionsDialog.activity, R.string.no_text));
            // build() returns the result of init(), so the views are created and the days are
            // labelled at this point; startingDate must already be set.
            return optionsDialog.init();
        }

        public Builder setCalendar(String startingDate) {
            try {
                // The quoted 'Z' is matched as literal text, so the timestamp is read in the
                // device's default time zone, not UTC. On a parse failure the exception is printed
                // and startingDate keeps its previous value, which is null if it was never set.
                this.optionsDialog.startingDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").parse(startingDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return this;
        }
    }
}
