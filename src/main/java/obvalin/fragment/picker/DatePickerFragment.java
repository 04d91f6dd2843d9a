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
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), listener, year, month, day);
        if (minDate != -1) dialog.getDatePicker().setMinDate(minDate);
        if (maxDate != -1) dialog.getDatePicker().setMaxDate(maxDate);
        return dialog;
    }
}
