/*
 * Shows one text-like signup field as a floating-label edit text whose input type and icon depend
 * on the field's data type. Typing flows through the TextWatcher callbacks into the field's
 * fleet_data, updated value and timestamp. Date types open a DatePickerFragment on tap, and
 * datetime types chain on into a TimePickerFragment. onDateSet and onTimeSet keep the picked parts
 * in fields so a reopened picker can start from them. Barcode types hand the tap to the activity's
 * scanner popup, and addBarcode or addBarcodeManually bring the value back into the field.
 */
package obvalin.customview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.google.android.material.snackbar.Snackbar;

import java.util.Calendar;
import java.util.Locale;

import obvalin.activities.VerificationActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.fragment.picker.DatePickerFragment;
import obvalin.fragment.picker.TimePickerFragment;
import obvalin.model.CustomField;
import obvalin.plugin.MaterialEditText;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public class SignupTemplateTextView implements TextWatcher, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, View.OnClickListener,
    View.OnFocusChangeListener, CustomField.Listener {
  private final String TAG = this.getClass().getSimpleName();
  private View view;
  private MaterialEditText etCustomFieldValue;
  private VerificationActivity activity;
  private CustomField customField;
  private ImageView vCustomFieldIcon;
  private String dataType;
  /**
   * Last picked date parts, with month as the picker's zero-based value; zero means nothing picked
   * yet.
   */
  private int year = 0, month = 0, day = 0;
  private int hour = 0, minute = 0;
  /**
   * Last accepted date-time text, restored when onTimeSet refuses a choice; null until one is
   * accepted.
   */
  private String currentDate;
  private Locale mLocale;

  public SignupTemplateTextView(Activity activity) {
    // The activity must be a VerificationActivity or the cast throws.
    this.activity = (VerificationActivity) activity;
    view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
        .inflate(R.layout.tkn_signup_template_text_item, null);
    etCustomFieldValue = (MaterialEditText) view.findViewById(R.id.etCustomFieldValue);
    vCustomFieldIcon = (ImageView) view.findViewById(R.id.vCustomFieldsIcon);
    // Locale used to format picked dates and times.
    mLocale = Dependencies.getLocale(activity);
  }

  @SuppressLint("SetTextI18n")
  @Override
  public View render(CustomField instance) {
    customField = instance;
    customField.setListener(this);

    // Selects the switch branch below; values not listed there keep the layout's default input
    // type and icon.
    dataType = Utils.assign(customField.getData_type(), "", "text");
    SpannableStringBuilder builder = new SpannableStringBuilder();
    builder.append(instance.getLabelName(activity));
    if (customField.isMandatory()) {
      String colored = "*";
      int start = builder.length();
      builder.append(colored);
      int end = builder.length();
      builder.setSpan(new ForegroundColorSpan(Color.RED), start, end,
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    etCustomFieldValue.setHint(builder);
    etCustomFieldValue.setFloatingLabelText(builder);
    Utils.adjustCursor(etCustomFieldValue);
    Utils.bindFocusChangeListener(etCustomFieldValue);

    // Filled before the TextWatcher is attached after the switch, so this initial text does not
    // mark the field as needing an update.
    etCustomFieldValue.setText(Utils.assign(Utils.assign(customField.getFleet_data(),
        customField.getData()), customField.getUpdatedValue()));

    // Date types turn focus off so a tap opens the picker instead of the keyboard; Barcode turns
    // off touch focus so a tap reaches onClick and the scanner.
    switch (dataType) {
      case "Number":
        // The decimal flag lets the number keyboard accept a decimal point.
        etCustomFieldValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        vCustomFieldIcon.setBackgroundResource(R.drawable.custom_field_display_number);
        break;
      case "Email":
        etCustomFieldValue.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS |
            InputType.TYPE_CLASS_TEXT);
        vCustomFieldIcon.setBackgroundResource(R.drawable.custom_field_email_icon);
        break;
      case "Telephone":
        etCustomFieldValue.setInputType(InputType.TYPE_CLASS_PHONE);
        vCustomFieldIcon.setBackgroundResource(R.drawable.custom_field_call_icon);
        break;
      case "URL":
        etCustomFieldValue.setInputType(InputType.TYPE_TEXT_VARIATION_URI |
            InputType.TYPE_TEXT_VARIATION_PHONETIC | InputType.TYPE_CLASS_TEXT);
        vCustomFieldIcon.setBackgroundResource(R.drawable.custom_field_url_icon);
        break;
      case "Date-Today":
      case "Date-Future":
      case "Date-Past":
      case "Date-Time":
      case "Datetime-Future":
      case "Datetime-Past":
      case "Date":
        vCustomFieldIcon.setBackgroundResource(R.drawable.custom_field_date_time);
        etCustomFieldValue.setFocusable(false);
        etCustomFieldValue.setFocusableInTouchMode(false);
        etCustomFieldValue.setClickable(true);
        etCustomFieldValue.setOnClickListener(getListener());
        break;
      case "Barcode":
        vCustomFieldIcon.setBackgroundResource(R.drawable.scanner);
        etCustomFieldValue.setFocusableInTouchMode(false);
        // Turns touch focus off again once manual barcode entry loses focus.
        etCustomFieldValue.setOnFocusChangeListener(this);
        etCustomFieldValue.setOnClickListener(this);
        break;
    }
    etCustomFieldValue.addTextChangedListener(this);

    // Read-only fields lose touch focus and their click listener, so neither a picker nor the
    // scanner opens, and they show the lock icon.
    if (customField.isReadOnly()) {
      etCustomFieldValue.setFocusableInTouchMode(false);
      etCustomFieldValue.setOnFocusChangeListener(this);
      etCustomFieldValue.setOnClickListener(null);
      vCustomFieldIcon.setBackgroundResource(R.drawable.ic_icon_lock_field);
      etCustomFieldValue.setText(Utils.assign(Utils.assign(customField.getFleet_data(),
          customField.getData()), customField.getUpdatedValue()));
    }

    return view;
  }

  @Override
  public View getItemView() {
    return view;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence userInput, int start, int before, int count) {
    // Whitespace-only input, for example three spaces, is stored as an empty string; other input
    // is stored as typed, outer spaces included, and every change sets the needs-update flag.
    String data = "";
    if (!userInput.toString().trim().equalsIgnoreCase("")) {
      data = userInput.toString();
    }
    customField.setNeedsUpdate(true);
    customField.setFleet_data(data);
    customField.setUpdatedValue(data);
    Log.e(TAG, "Custom Field: " + customField.getLabel() + ": " + data);
  }

  @Override
  public void afterTextChanged(Editable s) {
    // Timestamp uses a 24-hour yyyy-MM-dd HH:mm:ss pattern.
    customField.setUpdatedTimestamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));
  }

  public void addBarcode(String barcode) {
    // Setting the text runs onTextChanged, which stores the barcode in the field.
    etCustomFieldValue.setText(barcode);
  }

  public void addBarcodeManually() {
    // Enables touch focus for typing; onFocusChange turns it off again when focus leaves.
    etCustomFieldValue.setFocusableInTouchMode(true);
    etCustomFieldValue.requestFocus();
    etCustomFieldValue.setSelected(true);
  }

  private View.OnClickListener getListener() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Utils.hideSoftKeyboard(activity, etCustomFieldValue);
        // The listener removes itself and a fresh one is attached after 1000 ms, so repeated taps
        // within a second open only one picker.
        etCustomFieldValue.setOnClickListener(null);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            etCustomFieldValue.setOnClickListener(getListener());
          }
        }, 1000);
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setListener(SignupTemplateTextView.this);
        long taskTime = System.currentTimeMillis();
        long MILLISECONDS_PER_DAY = 24 * 60 * 60 * 1000L;
        // Past types cap at now plus one minute, Future types start at now, and Date-Today allows
        // only today; Date and Date-Time get no limits.
        switch (customField.getData_type()) {
          case "Date-Past":
            datePickerFragment.setMaxDate(taskTime + 60 * 1000);
            break;
          case "Date-Future":
            datePickerFragment.setMinDate(taskTime);
            break;
          case "Date-Today":
            datePickerFragment.setMinDate(taskTime);
            datePickerFragment.setMaxDate(taskTime);
            break;
          case "Datetime-Future":
            datePickerFragment.setMinDate(System.currentTimeMillis());
            break;
          case "Datetime-Past":
            datePickerFragment.setMaxDate(taskTime + 60 * 1000);
            break;
        }
        // Prefills only when all three parts are positive; because month is zero-based, a previous
        // January pick is not restored.
        if (year > 0 && month > 0 && day > 0) {
          datePickerFragment.setDay(day);
          datePickerFragment.setMonth(month);
          datePickerFragment.setYear(year);
        }
        datePickerFragment.show(activity.getSupportFragmentManager(), TAG);
      }
    };
  }

  @Override
  public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,
                        int selectedDay) {
    Calendar calendar = Calendar.getInstance();
    this.year = selectedYear;
    this.month = selectedMonth;
    this.day = selectedDay;
    etCustomFieldValue.setEnabled(true);
    String dataType = customField.getData_type();
    // Datetime types write no text until a time is picked, and the time picker opens only while
    // the date picker view is still shown.
    if (dataType.equals("Date-Time") || dataType.equals("Datetime-Past") ||
        dataType.equals("Datetime-Future")) {
      if (view.isShown()) {
        showTimePicker();
      }
    } else {
      // Date-only types show the pick as yyyy/MM/dd in mLocale.
      calendar.set(selectedYear, selectedMonth, selectedDay);
      etCustomFieldValue
          .setText(DateUtils.getInstance().getFormattedDate(calendar.getTime(), "yyyy/MM/dd", mLocale));
    }
  }

  @Override
  public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
    this.hour = selectedHour;
    this.minute = selectedMinute;
    Log.i("Hour", "==" + selectedHour);
    Log.i("Hour", "==" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    Log.i("Data type", "==" + customField.getData_type());
    switch (customField.getData_type()) {
      case "Datetime-Past":

        // A Datetime-Past pick is refused when year, month, day and hour are each at least the
        // current values and, at the current hour, the minute is later; at 10:30 a same-day 10:45
        // is refused.
        boolean isValidDateTime = year >= Calendar.getInstance().get(Calendar.YEAR) &&
            month >= Calendar.getInstance().get(Calendar.MONTH) &&
            day >= Calendar.getInstance().get(Calendar.DATE) &&
            hour >= Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        if (hour == Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
          isValidDateTime = isValidDateTime && minute > Calendar.getInstance().get(Calendar.MINUTE);
        }

        if (isValidDateTime) {
          // Puts back the last accepted text, which is null before any pick was accepted.
          etCustomFieldValue.setText(currentDate);
          Utils.snackBar(activity, Restring.getString(activity, R.string.please_select_past_date_time),
              etCustomFieldValue,
              Snackbar.LENGTH_LONG);
          return;
        }
        break;
      case "Datetime-Future":
        // Datetime-Future mirrors the past check with each part at most the current value and, at
        // the current hour, an earlier minute; at 10:30 a same-day 10:15 is refused.
        boolean isValid = year <= Calendar.getInstance().get(Calendar.YEAR) &&
            month <= Calendar.getInstance().get(Calendar.MONTH) &&
            day <= Calendar.getInstance().get(Calendar.DATE) &&
            hour <= Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        if (hour == Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
          isValid = isValid && minute < Calendar.getInstance().get(Calendar.MINUTE);
        }
        if (isValid) {
          etCustomFieldValue.setText(currentDate);
          Utils.snackBar(activity, Restring.getString(activity, R.string.please_select_future_date_time),
              etCustomFieldValue,
              Snackbar.LENGTH_LONG);
          return;
        }

        break;
    }
    // Accepted picks, and every Date-Time pick, are shown as yyyy/MM/dd hh:mm aa, a 12-hour clock
    // with an AM/PM marker in mLocale, and saved as currentDate.
    Calendar calendar = Calendar.getInstance();
    calendar.set(year, month, day, hour, minute);
    String dateTimeInLocale = DateUtils.getInstance()
        .getFormattedDate(calendar.getTime(), "yyyy/MM/dd hh:mm aa", mLocale);
    DateUtils.getInstance().getFormattedDate(calendar.getTime(), "yyyy/MM/dd");
    etCustomFieldValue.setText(dateTimeInLocale);
    this.currentDate = dateTimeInLocale;
  }

  private void showTimePicker() {
    TimePickerFragment timePickerFragment = new TimePickerFragment();
    // Clock style follows Dependencies.is24HourFormat for this activity.
    timePickerFragment.setIs24Format(Dependencies.is24HourFormat(activity));
    timePickerFragment.setListener(this);
    // Prefills only when both values are positive, so a previous hour of 0 or minute of 0 is not
    // restored.
    if (hour > 0 && minute > 0) {
      timePickerFragment.setHour(hour);
      timePickerFragment.setMinute(minute);
    }
    timePickerFragment.show(activity.getSupportFragmentManager(), TAG);
  }

  @Override
  public void onClick(View view) {
    // Only taps on the value field reach the scanner; the request code and this field are recorded
    // on the activity before the popup opens.
    if (view.getId() == R.id.etCustomFieldValue) {
      activity.setBarcodeRequestCode(Codes.Request.OPEN_SCANNER_CUSTOMFIELD_BARCODE);
      activity.setCustomFieldPosition(customField);
      activity.scanBarcodePopup(Restring.getString(activity, R.string.add_barcode));
    }
  }

  @Override
  public void onFocusChange(View view, boolean b) {
    // Losing focus turns touch focus off, so the next tap on a barcode field goes to onClick
    // instead of typing.
    if (!b) {
      etCustomFieldValue.setFocusableInTouchMode(false);
    }
  }

  @Override
  public Object getView() {
    return this;
  }

  @Override
  public Constants.ActionEvent getStatus() {
    return null;
  }

  @Override
  public void reflect(CustomField customField) {
    // Swaps the field reference without re-rendering the view.
    this.customField = customField;
  }
}
