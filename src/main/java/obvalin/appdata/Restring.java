package obvalin.appdata;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.StringRes;

import java.util.HashMap;
import java.util.Map;

import obvalin.model.Translation;

/**
 * Strings translated by the server override the bundled ones, matched by resource name.
 * The translations are kept in their own preferences file, so they survive a restart.
 */
public class Restring {
    private static final String PREFS_NAME = "obvalin_restring";
    // In-memory copy of the saved translations and the preferences it was read from
    private static Map<String, String> strings;
    private static SharedPreferences loadedFrom;

    public static String getString(Context context, @StringRes int resId) {
        String translated = getStrings(context).get(context.getResources().getResourceEntryName(resId));
        return translated != null ? translated : context.getString(resId);
    }

    /**
     * Replaces the saved translations with the given ones.
     */
    public static synchronized void saveStrings(Context context, Translation translations) {
        Map<String, String> messages = new HashMap<>();
        if (translations != null && translations.getMessages() != null) {
            for (Map.Entry<String, String> entry : translations.getMessages().entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    messages.put(entry.getKey(), entry.getValue());
                }
            }
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit().clear();
        for (Map.Entry<String, String> entry : messages.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
        strings = messages;
        loadedFrom = preferences;
    }

    private static synchronized Map<String, String> getStrings(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (strings == null || loadedFrom != preferences) {
            strings = new HashMap<>();
            for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
                strings.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
            loadedFrom = preferences;
        }
        return strings;
    }
}
