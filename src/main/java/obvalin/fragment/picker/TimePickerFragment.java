/*
 * Shows the system time picker dialog. Its starting hour, minute and 12/24-hour mode are set
 * through setters before showing, and default to the current time. onSaveInstanceState writes
 * these fields to the bundle and onCreateDialog reads them back, so a recreated dialog reopens at
 * the same time. The callback is either injected with setListener or, when none is set, taken from
 * the parent fragment and then from the host activity, in that order.
 */
package obvalin.fragment.picker;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment {

    private int hour, minute;
    private TimePickerDialog.OnTimeSetListener listener;

    private boolean is24Format;

    private static final String KEY_HOUR = "hour";
    private static final String KEY_MINUTE = "minute";
    private static final String KEY_IS_24_FORMAT = "is24Format";

    /**
     * Hour comes from HOUR_OF_DAY, so it is in 0 to 23 whatever the 24-hour flag says.
     */
    public TimePickerFragment() {
        // Use the current time as the default values for the picker
        final Calendar calendar = Calendar.getInstance();
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setListener(TimePickerDialog.OnTimeSetListener listener) {
        this.listener = listener;
    }

    public void setIs24Format(boolean is24Format) {
        this.is24Format = is24Format;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            hour = savedInstanceState.getInt(KEY_HOUR, hour);
            minute = savedInstanceState.getInt(KEY_MINUTE, minute);
            is24Format = savedInstanceState.getBoolean(KEY_IS_24_FORMAT, is24Format);
        }
        // The listener is not put in the bundle, so after recreation it is found again here; a
        // null listener still shows the dialog, but no callback receives the chosen time.
        if (listener == null) {
            if (getParentFragment() instanceof TimePickerDialog.OnTimeSetListener) {
                listener = (TimePickerDialog.OnTimeSetListener) getParentFragment();
            } else if (getActivity() instanceof TimePickerDialog.OnTimeSetListener) {
                listener = (TimePickerDialog.OnTimeSetListener) getActivity();
            }
        }
        return new TimePickerDialog(getActivity(), listener, hour, minute,
                is24Format);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_HOUR, hour);
        outState.putInt(KEY_MINUTE, minute);
        outState.putBoolean(KEY_IS_24_FORMAT, is24Format);
    }
}
