/*
 * Picks the backend base URL from a mode name stored in preferences, and holds a few process-wide
 * flags. getServerUrl first reads the stored mode name. When that name is MANUAL, the URL comes
 * from a separately stored preference. Otherwise getCurrentAppMode resolves a mode, writes its
 * name back to preferences and returns that mode's URL. Because isRelease returns true, that path
 * always resolves to APP.
 */
package obvalin.appdata;

import android.content.Context;
import android.os.Build;

import obvalin.utility.Prefs;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class Config {

    public static final boolean SAVE_LOG_FILES = false;
    // Read once when the class is initialised, so it reflects the running device and does not
    // change afterwards.
    public static final int DEVICE_API_LEVEL = Build.VERSION.SDK_INT;
    public static boolean isWhiteLabel = false;
    public static boolean isPunched;
    /** base URL of the place search/directions calls (RestClient.getJungleMapsApi) */
    public static String jungleMapsUrl = "https://nominatim-api.example/";


    private static AppMode getDefaultAppMode() {
        return AppMode.APP;
    }

    public static boolean isRelease() {
        return true;
    }

    private static boolean isAutomatedBuild() {
        return false;
    }

    // Saves the chosen mode name every time it runs, so after a non-manual lookup the stored name
    // equals the mode actually used.
    private static AppMode getCurrentAppMode(Context context) {
        AppMode appMode;
        if (isRelease()) {
            appMode = getDefaultAppMode();
        } else {
            appMode = getAppMode(context);
        }
        setAppMode(context, appMode.name());
        return appMode;
    }

    public static String getServerUrl(Context context) {
        if (getCurrentAppModeName(context).equalsIgnoreCase(AppMode.MANUAL.name())) {
            // The stored name is read before getCurrentAppMode could overwrite it, so a manual
            // choice survives. If no manual URL was saved, the APP URL is returned.
            return Prefs.with(context).getString("obvalin_app_manual_mode", getDefaultAppMode().getServerUrl());
        } else {
            return getCurrentAppMode(context).getServerUrl();
        }
    }

    public static void setAppMode(Context context, String appModeName) {
        Prefs.with(context).save("obvalin_app_mode", appModeName);
    }

    private static AppMode getAppMode(Context context) {
        // AppMode.valueOf throws IllegalArgumentException when the stored name matches no constant
        // exactly, letter case included.
        return AppMode.valueOf(getCurrentAppModeName(context));
    }

    public static String getCurrentAppModeName(Context context) {
        return Prefs.with(context).getString("obvalin_app_mode", getDefaultAppMode().name());
    }

    public enum AppMode {
        APP("https://api.service.example/", "app"),
        BETA("https://beta-api.service.example:444/", "beta"),
        NADEEM("https://dev1-api.service.example:444/", "test"),
        ANKITA("https://dev2-api.service.example:444", "test"),
        NEHA("https://dev3-api.service.example:444/", "test"),
        VAIBHAW("https://dev4-api.service.example:444/", "test"),
        TEST_8099("https://test-api-8099.service.example:444/", "test"),
        TEST_7009("https://test-api-7009.service.example:444/", "test"),
        TEST_2220("https://test-api-2220.service.example:444/", "test"),
        TEST_3022("https://test-api-3022.service.example:444/", "test"),
        MANUAL("https://manual-api.service.example:444/", "manual");

        private final String serverUrl;

        AppMode(String serverUrl, String dashboardServer) {
            this.serverUrl = serverUrl;
        }

        public String getServerUrl() {
            return serverUrl;
        }

    }
}
