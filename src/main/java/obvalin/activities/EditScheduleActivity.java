/*
 * Edits one day's availability slots, received as a serialized Day extra and drawn as a calendar
 * grid beside an hours column whose scroll positions are kept in step. setData saves a snapshot of
 * the incoming day to Prefs under "current_day_slots", and Reset and a failed full-day request
 * both restore the slots from it. The whole-day switch either reopens a blocked day at once
 * through makeAvailableForFullDay or marks the day unavailable until Save. performSaveAction posts
 * the slot changes and any repeat dates through setDayAvailability. performBackAction returns the
 * edited Day and a reload flag only after some request has succeeded, then exits with a
 * transition.
 */
package obvalin.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import obvalin.adapter.EditAvailabilityAdapter;
import obvalin.adapter.HourViewAdapterForEdit;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.customview.ScrollViewForCalander;
import obvalin.customview.ScrollViewForHoursView;
import obvalin.dialog.AlertDialog;
import obvalin.dialog.OptionsDialog;
import obvalin.dialog.RepeatAvailabilityDialog;
import obvalin.model.UniversalPojo;
import obvalin.model.availability.Day;
import obvalin.model.availability.Slot;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.DateUtils;
import obvalin.utility.Prefs;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

public final class EditScheduleActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Being static, this field is shared by every instance of the activity, and
     * setupScrollingSystem reassigns it on each init.
     */
    private static ScrollViewForCalander scrollViewForCalander;
    // Keeps the hours column in step with the calendar grid and vice versa
    private final ScrollViewForCalander.OnScrollChangedListener calanderScrollListener = new ScrollViewForCalander.OnScrollChangedListener() {

        @Override
        public void onScrollChanged(ScrollViewForCalander who, int l, int t, int oldl,
                                    int oldt) {
            // scrollTo fires onScrollChanged only when the position really changes, so the two
            // mirror listeners settle after one round instead of bouncing forever.
            hoursScrollView.scrollTo(l, t);

        }
    };
    private final int iBack = R.id.llBack;
    private final ScrollViewForHoursView.OnScrollChangedListener hoursScrollListener = new ScrollViewForHoursView.OnScrollChangedListener() {

        @Override
        public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
            scrollViewForCalander.scrollTo(l, t);

        }
    };
    /**
     * These ids are compared with v.getId() in onClick, and iSetRepeat is also used to find the
     * repeat row.
     */
    private final int iReset = R.id.btnReset;
    private final int iSave = R.id.btnSave;
    private final int iSetRepeat = R.id.rlRepeat;
    private RecyclerView recyclerView;
    private ScrollViewForHoursView hoursScrollView;
    private LinearLayout llResetSave;
    private EditAvailabilityAdapter editAvailabilityAdapter;
    /**
     * This is the day being edited. Its slot list is given to the adapter in setData, and the save
     * and full-day requests change the slots in place.
     */
    private Day day;
    /**
     * This is set only after a successful request. performBackAction returns a result only when it
     * is true.
     */
    private boolean isAvailabilityChanged;
    private RelativeLayout rlOverlay;
    private TextView tvFullDayAvailability;
    private TextView tvConfirmUnAvailable;
    private TextView tvMarkAvailable;
    private SwitchCompat switchAvailability;
    private TextView tvTitle;
    /**
     * This stays null until the first switch change computes it. It is true when at least one slot
     * is busy.
     */
    private Boolean isBusyOnThatDay = null;
    private RelativeLayout rlRepeat;
    private TextView tvRepeat;
    private RepeatAvailabilityDialog repeatDialog;
    /**
     * This stays null until the repeat dialog confirms a selection. Reset clears it, and so does
     * saving the day as unavailable.
     */
    private JSONArray jsonArrayRepeat;
    private int everyWeekStatus;
    /**
     * This is set only when a save that included repeat dates succeeds without the status-changed
     * response, which tells the caller to reload rather than trust the returned Day.
     */
    private boolean reloadAvailability;
    private ImageView imgPointingArrow;
    private Button btnReset;
    private Button btnSave;

    @Override
    protected void init(int layoutResourceId) {
        super.init(R.layout.activity_tkn_edit_schedule);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        switchAvailability = (SwitchCompat) findViewById(R.id.switchAvailablity);
        rlOverlay = (RelativeLayout) findViewById(R.id.rlOverlay);
        rlOverlay.setOnClickListener(this);
        tvFullDayAvailability = (TextView) findViewById(R.id.tvFullDayAvailability);
        tvConfirmUnAvailable = (TextView) findViewById(R.id.tvConfirmUnAvailable);
        tvMarkAvailable = (TextView) findViewById(R.id.tvMarkAvailable);
        imgPointingArrow = (ImageView) findViewById(R.id.imgPointingArrow);
        float dpi = getResources().getDisplayMetrics().density;
        recyclerView = (RecyclerView) findViewById(R.id.availability_recycler_view);
        // 4320 dp is converted to pixels and rounded to the nearest whole pixel. At a density of
        // 2.0 that gives 8640.5, so the height is 8640 px. The hours column below gets the same
        // height so that its rows line up with the grid.
        recyclerView.getLayoutParams().height = (int) (4320 * dpi + 0.5f);
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is turned off, so the enclosing scroll views do all the scrolling and
        // their listeners see every movement.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        RecyclerView hour_recycler_view = (RecyclerView) findViewById(R.id.hour_recycler_view);
        hour_recycler_view.getLayoutParams().height = (int) (4320 * dpi + 0.5f);
        hour_recycler_view.setHasFixedSize(true);
        hour_recycler_view.setNestedScrollingEnabled(false);
        hour_recycler_view.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        HourViewAdapterForEdit hourViewAdapter = new HourViewAdapterForEdit(this);
        hour_recycler_view.setAdapter(hourViewAdapter);
        llResetSave = (LinearLayout) findViewById(R.id.llSaveReset);
        rlRepeat = (RelativeLayout) findViewById(iSetRepeat);
        tvRepeat = (TextView) findViewById(R.id.tvRepeat);
        btnReset = (Button) findViewById(iReset);
        btnSave = (Button) findViewById(iSave);
        Utils.setOnClickListener(this, btnSave, btnReset, findViewById(iBack), rlRepeat);
        setData();
        setupScrollingSystem();
        // setStrings runs last, so its text for tvRepeat and the buttons overrides the text in the
        // layout.
        setStrings();
    }

    private void setStrings() {
        ((TextView) findViewById(R.id.tvMessage)).setText(Restring.getString(this, R.string.tap_to_edit_availability));
        ((TextView) findViewById(R.id.tvAvailableLabel)).setText(Restring.getString(this, R.string.available));
        ((TextView) findViewById(R.id.tvUnavailableLabel)).setText(Restring.getString(this, R.string.unavailable));
        ((TextView) findViewById(R.id.tvBusyLabel)).setText(Restring.getString(this, R.string.busy));
        ((TextView) findViewById(R.id.tvRepeat)).setText(Restring.getString(this, R.string.repeat_this_day_on));
        ((TextView) findViewById(R.id.tvMarkAvailable)).setText(Restring.getString(this, R.string.mark_available_to_change));
        ((TextView) findViewById(R.id.tvConfirmUnAvailable)).setText(Restring.getString(this, R.string.confirm_unavailable));
        btnReset.setText(Restring.getString(this, R.string.reset_text));
        btnSave.setText(Restring.getString(this, R.string.save));
    }

    /**
     * Nothing happens here, because all setup is done in init.
     */
    @Override
    protected void render(@Nullable Bundle savedInstanceState) {
    }

    private void setData() {
        // The Day is read from the extra keyed by its class name, so the caller must put it under
        // that same key.
        day = (Day) getIntent().getSerializableExtra(Day.class.getName());
        // This snapshot is taken before any edit. Reset and a failed full-day request reload the
        // slots from it.
        Prefs.with(this).save("current_day_slots", day);
        // The date comes in as an ISO-style UTC timestamp and is reformatted with the user's
        // configured date format and locale.
        tvTitle.setText(Utils.assign(DateUtils.getInstance().parseDateAs(day.getDateTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                Dependencies.getDateFormat(this), Dependencies.getLocale(this))));
        editAvailabilityAdapter = new EditAvailabilityAdapter(EditScheduleActivity.this, day.getSlots());
        recyclerView.setAdapter(editAvailabilityAdapter);
        // On a blocked day the overlay covers the grid, the switch is off with a grey track, the
        // repeat row is hidden, and the arrow hint tells the user to mark the day available first.
        if (day.getIsDayBlocked()) {
            tvMarkAvailable.setVisibility(View.VISIBLE);
            imgPointingArrow.setVisibility(View.VISIBLE);
            tvConfirmUnAvailable.setVisibility(View.GONE);
            tvFullDayAvailability.setText(Restring.getString(this, R.string.unavailable));
            rlOverlay.setVisibility(View.VISIBLE);
            // The switch is unchecked here before the listener is attached below, so this change
            // does not run onCheckedChanged.
            switchAvailability.setChecked(false);
            switchAvailability.getTrackDrawable().setColorFilter(ContextCompat.getColor(EditScheduleActivity.this, R.color.separator), PorterDuff.Mode.SRC_IN);
            rlRepeat.setVisibility(View.GONE);
        } else {
            tvFullDayAvailability.setText(Restring.getString(this, R.string.available));
        }
        // The listener is attached last, so the state set above does not fire the save or the
        // full-day request.
        switchAvailability.setOnCheckedChangeListener(this);
    }

    private void setupScrollingSystem() {
        scrollViewForCalander = (ScrollViewForCalander) findViewById(R.id.scrollViewForCalander);
        scrollViewForCalander.setOnScrollChangedListener(calanderScrollListener);
        hoursScrollView = (ScrollViewForHoursView) findViewById(R.id.hoursScrollView);
        hoursScrollView.setOnScrollChangedListener(hoursScrollListener);
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        if (id == iBack) {
            performBackAction();

        } else if (id == iReset) {
            // Reset puts the snapshot's slots back into both the day and the adapter, which throws
            // away any pending slot toggles.
            Day d = Prefs.with(this).getObject("current_day_slots", Day.class);
            day.setSlots(d.getSlots());
            editAvailabilityAdapter.reset(d.getSlots());
            setResetSaveVisibility(false);
            if (!switchAvailability.isChecked()) {
                // Turning the switch back on runs onCheckedChanged, which hides the overlay and
                // shows the repeat row again.
                switchAvailability.setChecked(true);
            }
            jsonArrayRepeat = null;
            // The dialog is dropped together with the selection, so the next tap on the repeat row
            // builds a fresh, empty dialog.
            repeatDialog = null;
            tvRepeat.setText(Restring.getString(this, R.string.repeat_this_day_on));
            AppManager.getInstance().logFirebaseEvent("sched_available_reset");

        } else if (id == iSave) {
            AppManager.getInstance().logFirebaseEvent("sched_available_save");
            performSaveAction();

        } else if (id == iSetRepeat) {
            // The dialog is built once and reused, so the user's earlier choices are still there
            // when it is opened again, until Reset clears it.
            if (repeatDialog == null) {
                repeatDialog = new RepeatAvailabilityDialog.Builder(this)
                        .setCalendar(day.getDateTime())
                        .listener(new RepeatAvailabilityDialog.Listener() {
                            @Override
                            public void performPositiveAction(int purpose, @NonNull final Bundle backpack) {
                                everyWeekStatus = backpack.getInt("every_week_status");
                                jsonArrayRepeat = getRepeatJsonArray(backpack.getStringArrayList("repeat_json"));
                                int repeatDayLength = jsonArrayRepeat.length();
                                // An empty selection puts the default label back. For example,
                                // picking two dates gives a length of 2, so the dialog's summary
                                // text is shown and the Save/Reset bar appears.
                                tvRepeat.setText(repeatDayLength > 0 ? backpack.getString("repeat_availability_text") : Restring.getString(EditScheduleActivity.this, R.string.repeat_this_day_on));
                                if (repeatDayLength > 0) {
                                    setResetSaveVisibility(true);
                                }
                            }
                        })
                        .build();
            }

            repeatDialog.show();
            AppManager.getInstance().logFirebaseEvent("sched_repeat_on");
        }
    }

    /**
     * Each date string is wrapped as {"local_date_time": date}, keeping the list order. For
     * example, ["d1","d2"] becomes [{"local_date_time":"d1"},{"local_date_time":"d2"}], and an
     * empty list gives an empty array.
     */
    private JSONArray getRepeatJsonArray(final ArrayList<String> alRepeat) {
        JSONArray jsonArrayRepeatDates = new JSONArray();
        for (String date : alRepeat) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("local_date_time", date);
                jsonArrayRepeatDates.put(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonArrayRepeatDates;
    }

    private void performSaveAction() {
        final JSONArray jsonArrayChanges = new JSONArray();
        // A switched-off day means the whole day is being saved as unavailable.
        final boolean duplicateDay = !switchAvailability.isChecked();
        for (final Slot slot : day.getSlots()) {
            int status = slot.getAvailableStatus();

            // Busy slots are never sent, so the server keeps them as they are.
            if (status != Constants.AvailableStatus.BUSY.status) {
                final JSONObject jsonObject = new JSONObject();
                try {
                    // The pending toggles are committed into the slots here: AVAILABLE_SELECTED
                    // becomes UNAVAILABLE and UNAVAILABLE_SELECTED becomes AVAILABLE. Every other
                    // status is left as it is.
                    switch (Constants.AvailableStatus.getStatusByCode(status)) {
                        case AVAILABLE_SELECTED:
                            slot.setAvailableStatus(Constants.AvailableStatus.UNAVAILABLE.status);
                            break;

                        case UNAVAILABLE_SELECTED:
                            slot.setAvailableStatus(Constants.AvailableStatus.AVAILABLE.status);
                            break;

                        default:
                            break;
                    }
                    jsonObject.put("slot_timming", slot.getSlotTimming());
                    // When the day is switched off, every non-busy slot is sent with status 1,
                    // which is the same value written back into the slots after a successful save.
                    // Otherwise each slot's own status is sent.
                    jsonObject.put("available_status", duplicateDay ? 1 : slot.getAvailableStatus());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The object is added even if a put failed, so the array always holds one entry
                // per non-busy slot.
                jsonArrayChanges.put(jsonObject);
            }
        }

        if (duplicateDay) {
            // A day saved as unavailable is never copied to other dates, so any repeat selection
            // is dropped.
            jsonArrayRepeat = null;
        }

        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(EditScheduleActivity.this))
                .add("local_date_time", day.getDateTime())
                .add("calendar_information_json", jsonArrayChanges)
                .add("copy_to_date_json", jsonArrayRepeat)
                .add("every_week_status", everyWeekStatus)
                .build();
        RestClient.getApiInterface(this).setDayAvailability(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(final CommonResponse commonResponse) {
                // On the status-changed response, the day's edit and view flags are refreshed from
                // the response body, and the screen closes only after the user dismisses the
                // server's message.
                if (Codes.StatusCode.get(commonResponse.getStatus()) == Codes.StatusCode.AVAIBALITY_STATUS_CHANGED) {
                    isAvailabilityChanged = true;
                    try {
                        final UniversalPojo pojo = commonResponse.toResponseModel(UniversalPojo.class);
                        day.setAvailableStatusChanged(true);
                        day.setEdit(pojo.getFleet_calendar__edit_status() == 1);
                        day.setView(pojo.getFleet_calendar__view_status() == 1);
                        new AlertDialog.Builder(EditScheduleActivity.this)
                                .message(commonResponse.getMessage())
                                .listener(new AlertDialog.Listener() {
                                    @Override
                                    public void performPostAlertAction(int purpose, @NonNull final Bundle backpack) {
                                        performBackAction();
                                    }
                                }).build().show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    isAvailabilityChanged = true;
                    // When the changes were copied to other dates, only the reload flag is
                    // returned and the local day is left untouched.
                    if (jsonArrayRepeat != null && jsonArrayRepeat.length() > 0) {
                        reloadAvailability = true;
                    } else {
                        if (duplicateDay) {
                            for (Slot s : day.getSlots()) {
                                if (s.getAvailableStatus() != Constants.AvailableStatus.getStatus(Constants.AvailableStatus.BUSY)) {
                                    s.setAvailableStatus(1);
                                }
                            }
                            // This relies on isBusyOnThatDay having been computed by an earlier
                            // switch change. The day is marked blocked only when it has no busy
                            // slots.
                            day.setIsDayBlocked(isBusyOnThatDay ? 0 : 1);
                            AppManager.getInstance().logFirebaseEvent("sched_unavailable");
                        } else {
                            day.setIsDayBlocked(0);
                        }
                    }

                    performBackAction();
                }
            }

            @Override
            public void failure(final APIError error) {
                // Turning the switch back on after a failed save runs onCheckedChanged, which
                // removes the overlay again.
                switchAvailability.setChecked(true);
            }
        });
    }

    private void performBackAction() {
        // Without a successful request no result is set, so the caller gets Android's default
        // cancelled result.
        if (isAvailabilityChanged) {
            final Intent data = new Intent();
            final Bundle extras = new Bundle();
            extras.putSerializable(Day.class.getName(), day);
            extras.putBoolean("reload_availability", reloadAvailability);
            data.putExtras(extras);
            setResult(RESULT_OK, data);
        }
        Transition.exit(this);
    }

    @Override
    public void onBackPressed() {
        // The system back button is routed here too, so it returns the same result as the
        // on-screen back button.
        performBackAction();
    }

    public void setResetSaveVisibility(final Boolean isChanged) {
        // The Save/Reset bar is visible when the argument is true and gone when it is false.
        llResetSave.setVisibility(isChanged ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        if (isChecked) {
            switchAvailability.getTrackDrawable().setColorFilter(ContextCompat.getColor(EditScheduleActivity.this, R.color.green), PorterDuff.Mode.SRC_IN);
        } else {
            switchAvailability.getTrackDrawable().setColorFilter(ContextCompat.getColor(EditScheduleActivity.this, R.color.separator), PorterDuff.Mode.SRC_IN);
        }

        // This is computed only once. The loop stops at the first busy slot, so for [available,
        // busy, available] the value becomes true at the second slot.
        if (isBusyOnThatDay == null) {
            for (Slot s : day.getSlots()) {
                isBusyOnThatDay = s.getAvailableStatus() == Constants.AvailableStatus.getStatus(Constants.AvailableStatus.BUSY);
                if (isBusyOnThatDay) {
                    break;
                }
            }
        }

        tvFullDayAvailability.setText(isChecked ? Restring.getString(this, R.string.available) : Restring.getString(this, R.string.unavailable));

        // Switching off a day that has busy slots asks for confirmation instead of showing the
        // overlay. OK saves directly, and Cancel switches the day back on.
        if (!isChecked && isBusyOnThatDay) {
            showMessage();

        } else {
            // Otherwise the overlay follows the switch. The Save/Reset bar appears when the switch
            // is off so the unavailable day can be saved, and the repeat row appears only when it
            // is on.
            rlOverlay.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            tvConfirmUnAvailable.setVisibility(View.VISIBLE);
            tvMarkAvailable.setVisibility(View.GONE);
            imgPointingArrow.setVisibility(View.GONE);
            setResetSaveVisibility(!isChecked);
            rlRepeat.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            // Switching a blocked day on sends the full-day request straight away, without waiting
            // for Save.
            if (day.getIsDayBlocked() && isChecked) {
                makeAvailableForFullDay();
            }
        }

    }

    private void showMessage() {
        // For English the message is assembled from pieces, including the configured task word
        // with a plural suffix, and lower-cased in the app language's locale. For other languages
        // a single translated message is used.
        final String message = getAppManager().isEnglishLanguage(this) ? Restring.getString(EditScheduleActivity.this, R.string.unavailable_text) + " " +
                Restring.getString(EditScheduleActivity.this, R.string.but_you_do_have_few_accepted) + " " +
                getAppManager().callTaskas(EditScheduleActivity.this) + Restring.getString(EditScheduleActivity.this, R.string.s_word) + " " +
                Restring.getString(EditScheduleActivity.this, R.string.pending_tasks).toLowerCase(new Locale(AppManager.getInstance().getLanguage(this))) + "!" :
                Restring.getString(EditScheduleActivity.this, R.string.busy_error_message);

        new OptionsDialog.Builder(EditScheduleActivity.this)
                .message(message)
                .positiveButton(R.string.ok_text)
                .negativeButton(R.string.cancel_text)
                .listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int purpose, @NonNull Bundle backpack) {
                        performSaveAction();
                    }

                    @Override
                    public void performNegativeAction(int purpose, @NonNull Bundle backpack) {
                        switchAvailability.setChecked(true);
                    }
                })
                .build()
                .show();
    }

    private void makeAvailableForFullDay() {
        final JSONArray jsonArrayChanges = new JSONArray();
        // Every slot, busy ones included, is set to status 0 both locally and in the request.
        for (final Slot slot : day.getSlots()) {
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("slot_timming", slot.getSlotTimming());
                slot.setAvailableStatus(0);
                jsonObject.put("available_status", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            jsonArrayChanges.put(jsonObject);
        }
        // The grid is redrawn before the server answers. The failure path puts the snapshot back
        // if the request fails.
        editAvailabilityAdapter.reset(day.getSlots());
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(EditScheduleActivity.this))
                .add("local_date_time", day.getDateTime())
                .add("calendar_information_json", jsonArrayChanges)
                .add("copy_to_date_json", jsonArrayRepeat)
                .add("every_week_status", everyWeekStatus)
                .build();
        RestClient.getApiInterface(this).setDayAvailability(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(final CommonResponse commonResponse) {
                if (Codes.StatusCode.get(commonResponse.getStatus()) == Codes.StatusCode.AVAIBALITY_STATUS_CHANGED) {
                    isAvailabilityChanged = true;
                    try {
                        final UniversalPojo pojo = commonResponse.toResponseModel(UniversalPojo.class);
                        day.setAvailableStatusChanged(true);
                        day.setEdit(pojo.getFleet_calendar__edit_status() == 1);
                        day.setView(pojo.getFleet_calendar__view_status() == 1);
                        new AlertDialog.Builder(EditScheduleActivity.this)
                                .message(commonResponse.getMessage())
                                .listener(new AlertDialog.Listener() {
                                    @Override
                                    public void performPostAlertAction(int purpose, @NonNull final Bundle backpack) {
                                        performBackAction();
                                    }
                                }).build().show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    isAvailabilityChanged = true;

                    day.setIsDayBlocked(0);
                    // On success the snapshot is replaced, so a later Reset returns to the
                    // reopened day rather than the blocked one.
                    Prefs.with(EditScheduleActivity.this).save("current_day_slots", day);
                    editAvailabilityAdapter.updateDay();
                }
            }

            @Override
            public void failure(final APIError error) {
                Day d = Prefs.with(EditScheduleActivity.this).getObject("current_day_slots", Day.class);
                day.setSlots(d.getSlots());
                editAvailabilityAdapter.reset(d.getSlots());
                // Switching off runs onCheckedChanged first. The lines after it then override the
                // hint views and the Save/Reset bar that the listener changed, which puts back the
                // blocked-day layout.
                switchAvailability.setChecked(false);
                tvMarkAvailable.setVisibility(View.VISIBLE);
                imgPointingArrow.setVisibility(View.VISIBLE);
                tvConfirmUnAvailable.setVisibility(View.GONE);
                setResetSaveVisibility(false);
            }
        });
    }
}
