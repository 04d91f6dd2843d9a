package obvalin.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.mukesh.countrypicker.Country;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.services.GeanieView;

/**
 * Static helpers shared across the SDK: strings, validation, views, keyboard, snackbars, files and intents.
 */
public final class Utils {
    private static final String TAG = Utils.class.getSimpleName();
    private static final long CLICK_INTERVAL = 1000;
    private static long lastClickTime = -CLICK_INTERVAL;

    private Utils() {
    }

    /////////////////////////////////////////////////////////////////
    ////////////////////String / number helpers//////////////////////
    /////////////////////////////////////////////////////////////////

    /**
     * @return the value, or "" when it is null, empty or "null"
     */
    public static String assign(String value) {
        return isEmpty(value) ? "" : value;
    }

    public static String assign(String value, String fallback) {
        return isEmpty(value) ? assign(fallback) : value;
    }

    public static String assign(String value, String fallback, String lastFallback) {
        return assign(value, assign(fallback, lastFallback));
    }

    public static int toInt(String value) {
        return toInt(value, 0);
    }

    public static int toInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            try {
                return (int) Double.parseDouble(value.trim());
            } catch (Exception e1) {
                return defaultValue;
            }
        }
    }

    public static long toLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            try {
                return (long) Double.parseDouble(value.trim());
            } catch (Exception e1) {
                return 0;
            }
        }
    }

    public static double toDouble(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Upper-cases the first letter of every word
     */
    public static String capitaliseWords(String value) {
        String text = assign(value);
        StringBuilder builder = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            builder.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = Character.isWhitespace(c);
        }
        return builder.toString();
    }

    /**
     * Splits the value in two at the first occurrence of the character
     */
    public static String[] splitViaFirstCharacter(String value, char character) {
        String text = assign(value).trim();
        int index = text.indexOf(character);
        if (index < 0) return new String[]{text};
        return new String[]{text.substring(0, index).trim(), text.substring(index + 1).trim()};
    }

    public static String convertToTwoDecimal(double value, Locale locale) {
        return String.format(locale, "%.2f", value);
    }

    public static String convertToTwoDecimal(String value) {
        return convertToTwoDecimal(toDouble(value), Locale.getDefault());
    }

    /**
     * @return the seconds as mm:ss (hh:mm:ss past an hour)
     */
    public static String getTimeAsCounter(long seconds) {
        long hours = seconds / 3600, minutes = (seconds % 3600) / 60, secs = seconds % 60;
        return hours > 0 ? String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, secs)
                : String.format(Locale.ENGLISH, "%02d:%02d", minutes, secs);
    }

    /**
     * Red asterisk (HTML) marking a mandatory field
     */
    public static String getAsterisk() {
        return "<font color='#ff0000'> *</font>";
    }

    public static Spanned fromHtml(String html) {
        return HtmlCompat.fromHtml(assign(html), HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    public static String getCurrentTimeStamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
    }

    /////////////////////////////////////////////////////////////////
    ////////////////////Emptiness / validation///////////////////////
    /////////////////////////////////////////////////////////////////

    public static boolean isEmpty(String value) {
        return !TextUtils.isNotEmpty(value);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(TextView textView) {
        return TextUtils.isEmpty(textView);
    }

    /**
     * Sets the error message on the field when it is empty
     */
    public static boolean isEmpty(EditText editText, String errorMessage) {
        if (isEmpty(editText)) {
            setErrorOn(editText, errorMessage);
            return true;
        }
        return false;
    }

    /**
     * @return true (and marks the field as required) at the first empty field
     */
    public static boolean areEmpty(EditText... editTexts) {
        for (EditText editText : editTexts) {
            if (isEmpty(editText)) {
                setErrorOn(editText, Restring.getString(editText.getContext(), R.string.required));
                return true;
            }
        }
        return false;
    }

    public static boolean hasData(String value) {
        return TextUtils.isNotEmpty(value);
    }

    public static boolean hasData(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * @return true if the value equals one of the candidates
     */
    public static boolean isOrEqualTo(String value, String... candidates) {
        return value != null && Arrays.asList(candidates).contains(value);
    }

    public static boolean isEmailValid(String email) {
        return hasData(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isValidPhoneNumber(String phone) {
        if (isEmpty(phone)) return false;
        int digits = phone.replaceAll("\\D", "").length();
        return digits >= 6 && digits <= 15 && Patterns.PHONE.matcher(phone.trim()).matches();
    }

    public static boolean isValidUserName(String userName) {
        return hasData(userName) && userName.trim().matches("[A-Za-z0-9._-]+");
    }

    public static boolean isUrlValid(String url) {
        return hasData(url) && Patterns.WEB_URL.matcher(url.trim()).matches();
    }

    /** @return true for a plain decimal number such as "42", "-3.5" or ".5" (no exponent, no "NaN", no "12f") */
    public static boolean isNumeric(String value) {
        return value != null && value.trim().matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)");
    }

    public static boolean isJSONValid(String json) {
        if (isEmpty(json)) return false;
        try {
            new JSONObject(json);
            return true;
        } catch (Exception e) {
            try {
                new JSONArray(json);
                return true;
            } catch (Exception e1) {
                return false;
            }
        }
    }

    /**
     * Click debounce: false when called again within a second
     */
    public static boolean isClickable() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < CLICK_INTERVAL) return false;
        lastClickTime = now;
        return true;
    }

    /////////////////////////////////////////////////////////////////
    ////////////////////Views / keyboard/////////////////////////////
    /////////////////////////////////////////////////////////////////

    /**
     * @return the trimmed text of the view
     */
    public static String get(TextView textView) {
        return textView == null ? "" : textView.getText().toString().trim();
    }

    public static void setErrorOn(EditText editText, String error) {
        editText.setError(error);
        editText.requestFocus();
    }

    public static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) view.setVisibility(visibility);
        }
    }

    public static void setOnClickListener(View.OnClickListener listener, View... views) {
        for (View view : views) {
            if (view != null) view.setOnClickListener(listener);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) return;
        View view = activity.getCurrentFocus();
        hideSoftKeyboard(activity, view != null ? view : activity.getWindow().getDecorView());
    }

    public static void hideSoftKeyboard(Activity activity, View... views) {
        if (activity == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        for (View view : views) {
            if (view != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftKeyboard(Activity activity, EditText editText) {
        if (activity == null || editText == null) return;
        editText.requestFocus();
        adjustCursor(editText);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showSoftKeyboard(Activity activity) {
        if (activity == null) return;
        View view = activity.getCurrentFocus();
        if (view instanceof EditText) {
            showSoftKeyboard(activity, (EditText) view);
        } else {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Moves the cursor to the end of the text
     */
    public static void adjustCursor(EditText editText) {
        if (editText != null && editText.getText() != null) {
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * Puts the cursor at the end of the text whenever the field gains focus
     */
    public static void bindFocusChangeListener(EditText... editTexts) {
        for (final EditText editText : editTexts) {
            if (editText == null) continue;
            editText.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) adjustCursor(editText);
            });
        }
    }

    /**
     * Blocks emoji and other symbol characters from being typed
     */
    public static void blockCharacter(EditText editText) {
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                int type = Character.getType(c);
                if (type != Character.SURROGATE && type != Character.OTHER_SYMBOL) kept.append(c);
            }
            return kept.length() == end - start ? null : kept.toString();
        };
        InputFilter[] current = editText.getFilters();
        InputFilter[] filters = Arrays.copyOf(current, current.length + 1);
        filters[current.length] = filter;
        editText.setFilters(filters);
    }

    public static int dpToPx(Context context, int dp) {
        return dpToPx(context, (float) dp);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /////////////////////////////////////////////////////////////////
    ////////////////////Snackbar/////////////////////////////////////
    /////////////////////////////////////////////////////////////////

    public static void snackBar(Activity activity, String message) {
        snackBar(activity, message, Codes.SnackBarType.ERROR);
    }

    public static void snackBar(Activity activity, @StringRes int message) {
        if (activity == null) return;
        snackBar(activity, Restring.getString(activity, message));
    }

    public static void snackBar(Activity activity, String message, int type) {
        if (activity == null) return;
        snackBar(activity, message, activity.findViewById(android.R.id.content), type);
    }

    /**
     * Shows the message in a Snackbar on the given view
     *
     * @param type one of {@link Codes.SnackBarType}: ERROR, SUCCESS or MESSAGE
     */
    public static void snackBar(Activity activity, String message, View view, int type) {
        if (activity == null || activity.isFinishing()) return;
        View anchor = view != null ? view : activity.getWindow().getDecorView();
        Snackbar snackbar = Snackbar.make(anchor, assign(message), Snackbar.LENGTH_LONG);
        View snackView = snackbar.getView();
        TextView textView = snackView.findViewById(com.google.android.material.R.id.snackbar_text);
        if (textView != null) {
            textView.setMaxLines(3);
            textView.setTextColor(ContextCompat.getColor(activity, R.color.white));
        }
        if (type == Codes.SnackBarType.ERROR) {
            snackView.setBackgroundColor(ContextCompat.getColor(activity, R.color.snackbar_bg_color_error));
        } else if (type == Codes.SnackBarType.SUCCESS) {
            snackView.setBackgroundColor(ContextCompat.getColor(activity, R.color.snackbar_bg_color_success));
        }
        snackbar.show();
    }

    /////////////////////////////////////////////////////////////////
    ////////////////////Files / intents / device/////////////////////
    /////////////////////////////////////////////////////////////////

    /**
     * @return the lower-case extension of a path or url without the dot, "" if it has none
     */
    public static String fileExt(String path) {
        String file = assign(path);
        int query = file.indexOf('?');
        if (query >= 0) file = file.substring(0, query);
        String extension = FileUtils.getInstance().getFileExtension(file);
        return extension.isEmpty() ? "" : extension.substring(1).toLowerCase(Locale.ENGLISH);
    }

    /**
     * @return the mime type of the file, or null when unknown
     */
    public static String getMimeType(String path) {
        String extension = fileExt(path);
        return extension.isEmpty() ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static long getFileSizeinKB(File file) {
        return file == null ? 0 : file.length() / 1024;
    }

    /**
     * @return the SDK's folder for the file type (the one FileWriterTask writes into), created if missing
     */
    public static File getDirectory(Constants.FileType type) {
        try {
            File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Obvalin Agent"
                    + File.separator + type.directory);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            return folder;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean deleteFile(File file) {
        return FileUtils.getInstance().deleteFile(file);
    }

    public static void deleteCache(Context context) {
        deleteRecursively(context.getCacheDir());
    }

    private static void deleteRecursively(File file) {
        if (file == null) return;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) deleteRecursively(child);
                child.delete();
            }
        }
    }

    /**
     * @return the image the uri points to, or null when it can't be read as an image
     */
    public static Bitmap checkImageUriExists(Activity activity, Uri uri) {
        if (uri == null) return null;
        try (InputStream stream = activity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(stream);
        } catch (Exception e) {
            return null;
        }
    }

    public static void redirectUserToUrl(Activity activity, String url) {
        if (activity == null || isEmpty(url)) return;
        String link = url.trim();
        if (!link.contains("://")) link = "http://" + link;
        startIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    public static void openCallDialer(Activity activity, String phone) {
        startIntent(activity, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + assign(phone).trim())));
    }

    public static void openEmailApp(Activity activity, String subject, String email, String message) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + assign(email).trim()));
        intent.putExtra(Intent.EXTRA_SUBJECT, assign(subject));
        intent.putExtra(Intent.EXTRA_TEXT, assign(message));
        startIntent(activity, intent);
    }

    /**
     * Starts navigation to the point in the app chosen in settings (Google Maps or Waze). With the navigation helper
     * on (the overlay allowed, see SettingsActivity) the floating bubble GeanieView comes up over it to bring the
     * agent back; AppManager.resume stops it on return.
     */
    public static void openNavigationApp(Activity activity, LatLng latLng) {
        if (activity == null || latLng == null) return;
        String point = latLng.latitude + "," + latLng.longitude;
        Constants.NavigationApps app = Constants.NavigationApps.getNavigationApp(
                AppManager.getInstance().getNavigationApp(activity));
        Uri uri = app == Constants.NavigationApps.WAZE
                ? Uri.parse("https://waze.com/ul?ll=" + point + "&navigate=yes")
                : Uri.parse("google.navigation:q=" + point);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point)));
            } catch (ActivityNotFoundException noMapApp) {
                snackBar(activity, R.string.some_error_occurred);
                return;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(activity)) {
            activity.startService(new Intent(activity, GeanieView.class));
        }
    }

    private static void startIntent(Activity activity, Intent intent) {
        if (activity == null) return;
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            snackBar(activity, R.string.some_error_occurred);
        }
    }

    /**
     * @return the battery charge in percent
     */
    public static int getBatteryLevel(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level >= 0 && scale > 0) return level * 100 / scale;
        }
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return batteryManager == null ? 0
                : Math.max(0, batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
    }

    public static List<Country> getCountryList() {
        return Country.getAllCountries();
    }

    public static void logRequestBody(Object body) {
        Log.d(TAG, new Gson().toJson(body));
    }
}
