package obvalin.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * The app's SharedPreferences: <code>Prefs.with(context).save(key, value)</code> and the typed getters.
 * Objects are stored as Gson JSON.
 */
public class Prefs {
    private static final String PREFS_NAME = "obvalin_prefs";
    private static Prefs singleton;

    private final Context context;
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private Prefs(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application; a null context gets the last one made.
     */
    public static synchronized Prefs with(Context context) {
        if (context != null) {
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            if (singleton == null || singleton.context != appContext) {
                singleton = new Prefs(appContext);
            }
        }
        return singleton;
    }

    public void save(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void save(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void save(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void save(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void save(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public void save(String key, Object value) {
        save(key, gson.toJson(value));
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    /**
     * @return the object saved under the key, or null if there is none
     */
    public <T> T getObject(String key, Class<T> cls) {
        String json = getString(key, null);
        return json == null ? null : gson.fromJson(json, cls);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
