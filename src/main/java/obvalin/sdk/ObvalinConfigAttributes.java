/*
 * Holds the SDK's start-up settings as one object that is filled only through the nested Builder
 * and then read through getters. The Builder creates its target instance as soon as the Builder
 * itself is created, and the private constructor copies the Builder's own default field values
 * into it. Every setter then writes straight into that instance, not into the Builder's fields.
 * build() checks that the device token, API key and user name are not empty and returns that same
 * instance, so the caller gets the object the setters have been editing. Once built, only the
 * access token can still be changed on the object itself, through saveAccessToken.
 */
package obvalin.sdk;

import java.util.HashMap;

import obvalin.utility.Utils;

public class ObvalinConfigAttributes {

    private boolean showLog;
    /**
     * Defaults to true, and the Builder copies its own true default in, so Hippo notifications
     * stay enabled unless setHippoNotification(false) is called.
     */
    private boolean isHippoNotification = true;
    private CaptureUserData captureUserData;
    private boolean isWhitelabel;
    private boolean isBroadcastEnabled;
    private HashMap<String, Object> customAttributes;
    private int launcherIcon;
    private int colorCode;
    private String environment;
    private String provider;
    private String deviceToken;
    private String googleKey;
    private String accessToken;
    /**
     * The constructor overwrites this initial value with the Builder's deviceType, which is also 0
     * at that point, so the result is the same.
     */
    private int deviceType = 0;
    private String language;
    private long fleetID;
    private String template;
    private String userName;
    private String api_key;
    private long team_id, rule_id;
    private int transport_type;

    public long getTeamId() {
        return team_id;
    }

    public long getRuleId() {
        return rule_id;
    }

    public int getTransportType() {
        return transport_type;
    }

    public int getLauncherIcon() {
        return launcherIcon;
    }

    public int getColorCode() {
        return colorCode;
    }

    public boolean isBroadcastEnabled() {
        return isBroadcastEnabled;
    }

    public boolean isWhitelabel() {
        return isWhitelabel;
    }

    public HashMap<String, Object> getCustomAttributes() {
        return customAttributes;
    }

    public CaptureUserData getCaptureUserData() {
        return captureUserData;
    }

    public String getEnvironment() {
        return environment;
    }

    public String getProvider() {
        return provider;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getGoogleKey() {
        return googleKey;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * The only setter on the built object; it replaces whatever setAccessToken stored, while every
     * other field changes only if the Builder keeps being used after build.
     */
    public void saveAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getLanguage() {
        return language;
    }

    public long getFleetID() {
        return fleetID;
    }

    public String getTemplate() {
        return template;
    }

    public String getApiKey() {
        return api_key;
    }

    public String getUserName() {
        return userName;
    }

    public int getDeviceType() {
        return deviceType;
    }



    /**
     * @return true if log is enabled
     */
    public boolean isShowLog() {
        return showLog;
    }

    /**
     * Holds the flag that decides whether incoming Hippo messages are displayed; it is true unless
     * the Builder turned it off.
     */
    public boolean isHippoNotificationEnable() {
        return isHippoNotification;
    }

    /**
     * Each setter returns the Builder so that calls can be chained, and each writes into the
     * attributes instance at once; none of the Builder's own fields below change after
     * construction.
     */
    public static class Builder {
        /**
         * These fields are read only once, by the constructor call that creates attributes below,
         * so they act purely as defaults; no setter updates them.
         */
        private boolean showLog;
        private boolean isHippoNotification = true;
        private CaptureUserData captureUserData;
        private boolean isWhitelabel;
        private boolean isBroadcastEnabled;
        private HashMap<String, Object> customAttributes;
        private int launcherIcon;
        private int colorCode;
        private String environment;
        private String provider;
        private String deviceToken;
        private String googleKey;
        private String accessToken;
        private int deviceType;
        private String language;
        private long fleetID;
        private String template;
        private String userName;
        private long team_id, rule_id;
        private int transport_type;

        private String api_key;

        /**
         * Java runs field initializers in textual order, so this runs after the ones above it: the
         * constructor sees isHippoNotification already true and every other Builder field still at
         * its zero, false or null default.
         */
        private ObvalinConfigAttributes attributes = new ObvalinConfigAttributes(Builder.this);

        public Builder setLauncherIcon(int imagePath) {
            attributes.launcherIcon = imagePath;
            return this;
        }

        public Builder setBroadcastEnabled(boolean isBroadcastEnabled) {
            attributes.isBroadcastEnabled = isBroadcastEnabled;
            return this;
        }

        public Builder isWhiteLabel(boolean isWhitelabel) {
            attributes.isWhitelabel = isWhitelabel;
            return this;
        }

        /**
         * Stores the caller's map reference itself rather than a copy, so later changes to that
         * map are visible through getCustomAttributes.
         */
        public Builder setCustomAttributes(HashMap<String, Object> customAttributes) {
            attributes.customAttributes = customAttributes;
            return this;
        }

        public Builder setEnvironment(String environment) {
            attributes.environment = environment;
            return this;
        }

        public Builder setProvider(String provider) {
            attributes.provider = provider;
            return this;
        }

        /**
         * @param showLog true to show/print logs
         */
        public Builder setShowLog(boolean showLog) {
            attributes.showLog = showLog;
            return this;
        }

        public Builder setHippoNotification(boolean isHippoNotification) {
            attributes.isHippoNotification = isHippoNotification;
            return this;
        }

        public Builder setCaptureUserData(CaptureUserData captureUserData) {
            attributes.captureUserData = captureUserData;
            return this;
        }

        public Builder setDeviceToken(String deviceToken) {
            attributes.deviceToken = deviceToken;
            return this;
        }

        public Builder setColorCode(int colorCode) {
            attributes.colorCode = colorCode;
            return this;
        }

        public Builder setGoogleKey(String googleKey) {
            attributes.googleKey = googleKey;
            return this;
        }

        public Builder setAccessToken(String accessToken) {
            attributes.accessToken = accessToken;
            return this;
        }

        public Builder setDeviceType(int deviceType) {
            attributes.deviceType = deviceType;
            return this;
        }

        /**
         * Takes an int and widens it into the long field, so fleet IDs outside the int range
         * cannot be set through this method.
         */
        public Builder setFleetID(int fleetID) {
            attributes.fleetID = fleetID;
            return this;
        }

        public Builder setLanguage(String language) {
            attributes.language = language;
            return this;
        }

        public Builder setTemplate(String template) {
            attributes.template = template;
            return this;
        }

        public Builder setUserName(String userName) {
            attributes.userName = userName;
            return this;
        }

        public Builder setApiKey(String api_key) {
            attributes.api_key = api_key;
            return this;
        }

        public Builder setTeamId(long team_id) {
            attributes.team_id = team_id;
            return this;
        }

        public Builder setRuleId(long rule_id) {
            attributes.rule_id = rule_id;
            return this;
        }

        public Builder setTransportType(int transport_type) {
            attributes.transport_type = transport_type;
            return this;
        }

        /**
         * Returns the same instance on every call, so a setter called after build still changes an
         * object that has already been handed out. The checks run in the order device token, API
         * key, user name. The first empty one throws IllegalArgumentException, so with all three
         * missing the message names the device token.
         */
        public ObvalinConfigAttributes build() {

            if (Utils.isEmpty(attributes.deviceToken)) {
                throw new IllegalArgumentException("Device token can not be empty!");
            }
            if (Utils.isEmpty(attributes.api_key)) {
                throw new IllegalArgumentException("Api key can not be empty!");
            }
            if (Utils.isEmpty(attributes.userName)) {
                throw new IllegalArgumentException("UserName can not be empty!");
            }
            return attributes;
        }

    }

    /**
     * Copies every Builder field into the new instance. It runs while the Builder is still being
     * initialised, so it only ever copies the Builder's defaults: false, 0 and null, plus true for
     * the Hippo flag.
     */
    private ObvalinConfigAttributes(Builder builder) {
        environment = builder.environment;
        provider = builder.provider;
        showLog = builder.showLog;
        isHippoNotification = builder.isHippoNotification;
        captureUserData = builder.captureUserData;
        isWhitelabel = builder.isWhitelabel;
        customAttributes = builder.customAttributes;
        deviceToken = builder.deviceToken;
        colorCode = builder.colorCode;
        isBroadcastEnabled = builder.isBroadcastEnabled;
        launcherIcon = builder.launcherIcon;
        googleKey = builder.googleKey;
        accessToken = builder.accessToken;
        deviceType = builder.deviceType;
        language = builder.language;
        fleetID = builder.fleetID;
        template = builder.template;
        userName = builder.userName;
        api_key = builder.api_key;
        team_id = builder.team_id;
        rule_id = builder.rule_id;
        transport_type = builder.transport_type;
    }
}
