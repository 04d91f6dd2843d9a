package obvalin.fragment.picker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {

    private int day, month, year;
    private long minDate = -1, maxDate = -1;
    private DatePickerDialog.OnDateSetListener listener;

    private static final String KEY_DAY = "day";
    private static final String KEY_MONTH = "month";
    private static final String KEY_YEAR = "year";
    private static final String KEY_MIN_DATE = "minDate";
    private static final String KEY_MAX_DATE = "maxDate";

    public DatePickerFragment() {
        // Use the current date as the default values for the picker
        final Calendar calendar = Calendar.getInstance();
        day = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
    }

    public void setDay(int day) {
        this.day = day;
    }

    /** @param month 0-based, as given by {@link DatePickerDialog.OnDateSetListener} */
    public void setMonth(int month) {
        this.month = month;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMinDate(long minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
    }

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            day = savedInstanceState.getInt(KEY_DAY, day);
            month = savedInstanceState.getInt(KEY_MONTH, month);
            year = savedInstanceState.getInt(KEY_YEAR, year);
            minDate = savedInstanceState.getLong(KEY_MIN_DATE, minDate);
            maxDate = savedInstanceState.getLong(KEY_MAX_DATE, maxDate);
        }
        if (listener == null) {
            if (getParentFragment() instanceof DatePickerDialog.OnDateSetListener) {
                listener = (DatePickerDialog.OnDateSetListener) getParentFragment();
            } else if (getActivity() instanceof DatePickerDialog.OnDateSetListener) {
                listener = (DatePickerDialog.OnDateSetListener) getActivity();
            }
        }
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), listener, year, month, day);
        if (minDate != -1) dialog.getDatePicker().setMinDate(minDate);
        if (maxDate != -1) dialog.getDatePicker().setMaxDate(maxDate);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_DAY, day);
        outState.putInt(KEY_MONTH, month);
        outState.putInt(KEY_YEAR, year);
        outState.putLong(KEY_MIN_DATE, minDate);
        outState.putLong(KEY_MAX_DATE, maxDate);
    }
}
