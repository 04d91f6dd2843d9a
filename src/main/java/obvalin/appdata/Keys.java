package obvalin.appdata;

import obvalin.agent.sdk.R;

/**
 * Preference keys of the agent's settings.
 */
public class Keys {

    /**
     * A setting, its preference key and its default value. The default's type is the one the setting is read as:
     * Boolean for the on/off settings, Integer for the levels and app choices (the tone name's is an R.string id),
     * String for the language code.
     */
    public enum Setting {
        NOTIFICATIONS("setting_notifications", true),
        NOTIFICATIONS_TONE("setting_notifications_tone", null),
        NOTIFICATIONS_TONE_NAME("setting_notifications_tone_name", R.string.default_text),
        NOTIFICATIONS_VIBRATION_LEVEL("setting_notifications_vibration_level", Constants.VibrationLevel.LONG.code),
        REPEAT_NOTIFICATIONS("setting_repeat_notifications", false),
        LANGUAGE("setting_language", Constants.AppLanguage.ENGLISH.code),
        NAVIGATION_APP("setting_navigation_app", Constants.NavigationApps.GOOGLEMAP.code),
        MAP_STYLE("setting_map_style", Constants.MapStyleApps.DAY_VIEW.code),
        TRAFFIC_ON_MAP("setting_traffic_on_map", false),
        POWER_SAVING("setting_power_saving", false);

        private final String key;
        private final Object defaultValue;

        Setting(String key, Object defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public String getKey() {
            return key;
        }

        public Object getDefaultValue() {
            return defaultValue;
        }
    }
}
