/*
 * Holds one agent's profile, session fields and a large set of per-account switches, and carries
 * them between Android components as a Parcelable. An instance is filled either by the Parcel
 * constructor or by the no-argument constructor followed by setters. Most switches are stored as
 * raw ints or strings, and the accessors turn them into booleans, numbers or display text,
 * applying defaults when values are missing. The Parcel constructor and writeToParcel must read
 * and write the same fields in the same order, so any new field has to be added at matching
 * positions in both.
 */
package obvalin.model;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.model.jungleworks.MapConfig;
import obvalin.model.kycdetails.StripeDetails;
import obvalin.model.userdata.RuleDefinition;
import obvalin.utility.Utils;

/**
 * Parcelable model whose accessors interpret raw flag fields. Most int flags count as on only when
 * exactly 1, but several accessors invert that rule or substitute defaults, so read the accessor
 * before using a field.
 */
public final class FleetInfo implements Parcelable {
    /**
     * Android calls this creator to rebuild instances from a Parcel and to size arrays of them.
     * Unparcelling depends entirely on the read order in the Parcel constructor.
     */
    public static Parcelable.Creator<FleetInfo> CREATOR = new Parcelable.Creator<FleetInfo>() {
        @Override
        public FleetInfo createFromParcel(Parcel source) {
            return new FleetInfo(source);
        }

        @Override
        public FleetInfo[] newArray(int size) {
            return new FleetInfo[size];
        }
    };
    private String fleet_id;
    private String email;
    private String access_token;
    private String password;
    private String phone;
    private String latitude;
    private String longitude;
    private String location_update_datetime;
    private String fleet_image;
    private String fleet_thumb_image;
    private String device_type;
    private String device_token;
    private String app_versioncode;
    private String verification_token;
    private int registration_status;
    private String transport_type;
    private String transport_desc;
    private String license;
    private String color;
    private String user_id;
    private String is_active;
    private String is_available;
    private String status;
    private String creation_datetime;
    private String last_login_datetime;
    private String timezone;
    private String name;
    /**
     * Kept as a string and converted by getLocationModeType, which maps a -1 result from
     * Utils.toInt to mode 1.
     */
    private String battery_usage;
    private String has_routing;
    private String has_invoicing_module;
    private String app_caching;
    private String fleet_calendar__edit_status;
    private String fleet_calendar__view_status;
    private String layout_type;
    private String create_task;
    /**
     * Only the first element is used as the agent's selected team, by getSelectedTeam,
     * getSelectedTeamId and setSelectedTeam.
     */
    private ArrayList<Team> teams;
    /**
     * A non-empty list is what makes isTaxiTask true, and getTaxiTask reads its first element.
     */
    private ArrayList<Task> taxi_rides;
    private String enable_UDP;
    /**
     * Zero, which is also the default when the field is never set, is reported as 7 by
     * getAvailability_days_limit.
     */
    private int availability_days_limit;
    private String signup_template_name;
    private ArrayList<CustomField> signup_template_data;
    private String fleet_signup_otp_message;
    private String fleet_signup_info;
    private String admin_action_message;
    private int earnings;
    /**
     * Explicit zero initializers such as this one only matter for the no-argument constructor,
     * because the Parcel constructor overwrites every field.
     */
    private int rating_comments = 0;
    private int fugu_chat;
    private int is_video_enabled;
    private int attendance_status;
    private int attendance_management;
    private int face_authentication;
    private int is_face_profile_image;
    private int app_web_view;
    private String fugu_token;
    private String call_fugu_as;
    private int fleet_signup;
    private int nexus;
    private int barcode;
    private int show_team = 0;
    private int is_team_enabled = 0;
    private int is_tags_enabled = 0;
    private int show_tags;
    private String call_tasks_as;
    private ArrayList<DynamicMenuOptions> app_web_view_token;
    private ArrayList<SideMenuItem> app_side_menu;
    private int terms_and_conditions;
    private String terms_and_conditions_url;
    private int terms_and_conditions_enabled;
    private ArrayList<Rights> fleet_rights;
    private int task_view;
    /**
     * Starts at 1.0 so an instance built without a value does not scale distances. Unparcelling
     * replaces it with the written double.
     */
    private double distance_multiplication_factor = 1.0;
    private int active_tasks;
    private int on_demand;
    private int customer_otp_service;
    private int fleet_wallet;
    private String call_fleet_as;
    private int stripe_connect;
    private int bank_info_required;
    private StripeDetails stripe_details;
    private CheckerDocumentUrl checkr_document_url;
    private int checkr;
    private String company_name;
    private int checkr_authorization;
    private String distance_in;
    private Map map;
    private String date_format;
    private String time_format;
    private int task_sorting;
    private int change_duty_geofence;
    private ArrayList<RuleDefinition> fleet_actions;
    private String[] cancel_reasons;
    private int freelancer;
    private int show_freelancer_task;
    private int on_demand_auto_start_time;
    private int block_overlay;
    private SubscriptionPlan subscription_plan;
    private int fleet_type;
    private int verify_otp_before_job_status;
    private MapConfig map_config;
    private AWS aws;
    private int automatic_barcode;
    private int peer2peer_chat_disabled;
    private int capacity_management;
    private int is_merchant;
    private int compare_face_using_sdk;
    private String agent_incentives;
    private int paytm;
    private int paytm_transfer_mode;
    private int paytm_agent_commision;


    /**
     * Restores every field in exactly the order writeToParcel wrote them. A Parcel has no field
     * names, so one missing, extra or swapped read shifts every later value and misreads the rest
     * of the object.
     */
    public FleetInfo(Parcel source) {
        this.fleet_id = source.readString();
        this.email = source.readString();
        this.access_token = source.readString();
        this.password = source.readString();
        this.phone = source.readString();
        this.latitude = source.readString();
        this.longitude = source.readString();
        this.location_update_datetime = source.readString();
        this.fleet_image = source.readString();
        this.fleet_thumb_image = source.readString();
        this.device_type = source.readString();
        this.device_token = source.readString();
        this.app_versioncode = source.readString();
        this.verification_token = source.readString();
        this.registration_status = source.readInt();
        this.transport_type = source.readString();
        this.transport_desc = source.readString();
        this.license = source.readString();
        this.color = source.readString();
        this.user_id = source.readString();
        this.is_active = source.readString();
        this.is_available = source.readString();
        this.status = source.readString();
        this.creation_datetime = source.readString();
        this.last_login_datetime = source.readString();
        this.timezone = source.readString();
        this.name = source.readString();
        this.battery_usage = source.readString();
        this.has_routing = source.readString();
        this.has_invoicing_module = source.readString();
        this.app_caching = source.readString();
        this.fleet_calendar__edit_status = source.readString();
        this.fleet_calendar__view_status = source.readString();
        this.layout_type = source.readString();
        this.create_task = source.readString();
        // These lists are created before readTypedList because that call fills an existing list
        // rather than returning a new one.
        this.teams = new ArrayList<Team>();
        this.taxi_rides = new ArrayList<Task>();
        source.readTypedList(teams, Team.CREATOR);
        source.readTypedList(taxi_rides, Task.CREATOR);
        this.enable_UDP = source.readString();
        this.availability_days_limit = source.readInt();
        this.signup_template_name = source.readString();
        // createTypedArrayList returns a new list, and it returns null when a null list was
        // written, so this field and others read the same way can be null after unparcelling.
        this.signup_template_data = source.createTypedArrayList(CustomField.CREATOR);
        this.fleet_signup_otp_message = source.readString();
        this.fleet_signup_info = source.readString();
        this.admin_action_message = source.readString();
        this.earnings = source.readInt();
        this.rating_comments = source.readInt();
        this.fugu_chat = source.readInt();
        this.is_video_enabled = source.readInt();
        this.attendance_status = source.readInt();
        this.attendance_management = source.readInt();
        this.face_authentication = source.readInt();
        this.is_face_profile_image = source.readInt();
        this.app_web_view = source.readInt();
        this.fugu_token = source.readString();
        this.fleet_signup = source.readInt();
        this.app_web_view_token = new ArrayList<>();
        source.readTypedList(app_web_view_token, DynamicMenuOptions.CREATOR);
        this.nexus = source.readInt();
        this.barcode = source.readInt();
        this.show_team = source.readInt();
        this.show_tags = source.readInt();
        this.is_team_enabled = source.readInt();
        this.is_tags_enabled = source.readInt();
        this.call_fugu_as = source.readString();
        this.call_tasks_as = source.readString();
        this.app_side_menu = source.createTypedArrayList(SideMenuItem.CREATOR);
        this.terms_and_conditions = source.readInt();
        this.terms_and_conditions_url = source.readString();
        this.terms_and_conditions_enabled = source.readInt();
        this.fleet_rights = new ArrayList<>();
        source.readTypedList(fleet_rights, Rights.CREATOR);
        this.task_view = source.readInt();
        this.distance_multiplication_factor = source.readDouble();
        this.active_tasks = source.readInt();
        this.on_demand = source.readInt();
        this.customer_otp_service = source.readInt();
        this.fleet_wallet = source.readInt();
        this.call_fleet_as = source.readString();
        this.stripe_connect = source.readInt();
        this.bank_info_required = source.readInt();
        // Nested Parcelables are read with their own class loader so the framework can find their
        // creators.
        this.stripe_details = source.readParcelable(StripeDetails.class.getClassLoader());
        this.checkr_document_url = source.readParcelable(CheckerDocumentUrl.class.getClassLoader());
        this.checkr = source.readInt();
        this.company_name = source.readString();
        this.checkr_authorization = source.readInt();
        this.distance_in = source.readString();
        this.map = source.readParcelable(Map.class.getClassLoader());
        this.date_format = source.readString();
        this.time_format = source.readString();
        this.task_sorting = source.readInt();
        this.change_duty_geofence = source.readInt();
        this.fleet_actions = source.createTypedArrayList(RuleDefinition.CREATOR);
        this.on_demand_auto_start_time = source.readInt();
        this.block_overlay = source.readInt();
        this.cancel_reasons = source.createStringArray();
        this.freelancer = source.readInt();
        this.show_freelancer_task = source.readInt();
        this.subscription_plan = source.readParcelable(SubscriptionPlan.class.getClassLoader());
        this.fleet_type = source.readInt();
        this.verify_otp_before_job_status = source.readInt();
        this.map_config = source.readParcelable(MapConfig.class.getClassLoader());
        this.aws = source.readParcelable(AWS.class.getClassLoader());
        this.automatic_barcode = source.readInt();
        this.peer2peer_chat_disabled = source.readInt();
        this.capacity_management = source.readInt();
        this.is_merchant = source.readInt();
        this.compare_face_using_sdk = source.readInt();
        this.paytm = source.readInt();
        this.paytm_transfer_mode = source.readInt();
        this.paytm_agent_commision = source.readInt();
        this.agent_incentives = source.readString();
    }

    /**
     * Leaves every field at its Java default or initializer value. Callers fill it with setters,
     * and accessors supply fallbacks where fields are null or zero.
     */
    public FleetInfo() {
    }

    public String getFleet_id() {
        return fleet_id;
    }

    /**
     * Converts battery_usage with Utils.toInt and substitutes 1 when the result is -1. Any other
     * result is returned unchanged.
     */
    public int getLocationModeType() {
        int locationMode = Utils.toInt(battery_usage);
        return locationMode == -1 ? 1 : locationMode;
    }

    public String getTNCUrl() {
        return terms_and_conditions_url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isChangeDutyGeofence() {
        // True only for the value 1. Zero and any other number count as off.
        return change_duty_geofence == 1;
    }

    public SubscriptionPlan getSubscriptionPlan() {
        return subscription_plan;
    }

    public int getFleetType() {
        return fleet_type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fleet_id);
        dest.writeString(this.email);
        dest.writeString(this.access_token);
        dest.writeString(this.password);
        dest.writeString(this.phone);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.location_update_datetime);
        dest.writeString(this.fleet_image);
        dest.writeString(this.fleet_thumb_image);
        dest.writeString(this.device_type);
        dest.writeString(this.device_token);
        dest.writeString(this.app_versioncode);
        dest.writeString(this.verification_token);
        dest.writeInt(this.registration_status);
        dest.writeString(this.transport_type);
        dest.writeString(this.transport_desc);
        dest.writeString(this.license);
        dest.writeString(this.color);
        dest.writeString(this.user_id);
        dest.writeString(this.is_active);
        dest.writeString(this.is_available);
        dest.writeString(this.status);
        dest.writeString(this.creation_datetime);
        dest.writeString(this.last_login_datetime);
        dest.writeString(this.timezone);
        dest.writeString(this.name);
        dest.writeString(this.battery_usage);
        dest.writeString(this.has_routing);
        dest.writeString(this.has_invoicing_module);
        dest.writeString(this.app_caching);
        dest.writeString(this.fleet_calendar__edit_status);
        dest.writeString(this.fleet_calendar__view_status);
        dest.writeString(this.layout_type);
        dest.writeString(this.create_task);
        dest.writeTypedList(this.teams);
        dest.writeTypedList(this.taxi_rides);
        dest.writeString(this.enable_UDP);
        dest.writeInt(this.availability_days_limit);
        dest.writeString(this.signup_template_name);
        dest.writeTypedList(this.signup_template_data);
        dest.writeString(this.fleet_signup_otp_message);
        dest.writeString(this.fleet_signup_info);
        dest.writeString(this.admin_action_message);
        dest.writeInt(this.earnings);
        dest.writeInt(this.rating_comments);
        dest.writeInt(this.fugu_chat);
        dest.writeInt(this.is_video_enabled);
        dest.writeInt(this.attendance_status);
        dest.writeInt(this.attendance_management);
        dest.writeInt(this.face_authentication);
        dest.writeInt(this.is_face_profile_image);
        dest.writeInt(this.app_web_view);
        dest.writeString(this.fugu_token);
        dest.writeInt(this.fleet_signup);
        dest.writeTypedList(this.app_web_view_token);
        dest.writeInt(this.nexus);
        dest.writeInt(this.barcode);
        dest.writeInt(this.show_team);
        dest.writeInt(this.show_tags);
        dest.writeInt(this.is_team_enabled);
        dest.writeInt(this.is_tags_enabled);
        dest.writeString(this.call_fugu_as);
        dest.writeString(this.call_tasks_as);
        dest.writeTypedList(this.app_side_menu);
        dest.writeInt(terms_and_conditions);
        dest.writeString(terms_and_conditions_url);
        dest.writeInt(this.terms_and_conditions_enabled);
        dest.writeTypedList(this.fleet_rights);
        dest.writeInt(this.task_view);
        dest.writeDouble(this.distance_multiplication_factor);
        dest.writeInt(this.active_tasks);
        dest.writeInt(this.on_demand);
        dest.writeInt(this.customer_otp_service);
        dest.writeInt(this.fleet_wallet);
        dest.writeString(this.call_fleet_as);
        dest.writeInt(this.stripe_connect);
        dest.writeInt(this.bank_info_required);
        // A null nested object is accepted here, and the matching readParcelable then yields null.
        dest.writeParcelable(this.stripe_details, flags);
        dest.writeParcelable(this.checkr_document_url, flags);
        dest.writeInt(this.checkr);
        dest.writeString(this.company_name);
        dest.writeInt(this.checkr_authorization);
        dest.writeString(this.distance_in);
        dest.writeParcelable(map, flags);
        dest.writeString(date_format);
        dest.writeString(time_format);
        dest.writeInt(task_sorting);
        dest.writeInt(change_duty_geofence);
        dest.writeTypedList(this.fleet_actions);
        dest.writeInt(on_demand_auto_start_time);
        dest.writeInt(block_overlay);
        // Writes the array length followed by its elements. createStringArray in the constructor
        // restores it, and a null array is restored as null.
        dest.writeStringArray(cancel_reasons);
        dest.writeInt(freelancer);
        dest.writeInt(show_freelancer_task);
        dest.writeParcelable(subscription_plan, flags);
        dest.writeInt(fleet_type);
        dest.writeInt(verify_otp_before_job_status);
        dest.writeParcelable(map_config, flags);
        dest.writeParcelable(aws, flags);
        dest.writeInt(automatic_barcode);
        dest.writeInt(peer2peer_chat_disabled);
        dest.writeInt(capacity_management);
        dest.writeInt(is_merchant);
        dest.writeInt(compare_face_using_sdk);
        dest.writeInt(paytm);
        dest.writeInt(paytm_transfer_mode);
        dest.writeInt(paytm_agent_commision);
        dest.writeString(agent_incentives);
    }

    public String getCallFleetAs(Context mContext) {
        // Uses the configured label for the agent role when one is present. Otherwise it falls
        // back to the localized agent string resource.
        return Utils.isEmpty(call_fleet_as) ? mContext.getString(R.string.agent) : call_fleet_as;
    }

    public String isDistanceIn() {
        // Falls back to "KM" when distance_in is empty according to Utils.isEmpty.
        return Utils.isEmpty(distance_in) ? "KM" : distance_in;
    }

    @Override
    public String toString() {
        // Serializes this object's fields to JSON with a new Gson instance, and nested objects and
        // lists are included.
        return new Gson().toJson(this);
    }

    @Override
    public boolean equals(Object obj) {
        // Identity is based on a fixed subset of profile fields plus teams and app_web_view_token.
        // Fields that are not listed, such as the flags, tokens and location, do not affect
        // equality.
        boolean isEquivalent;
        if (obj instanceof FleetInfo) {
            FleetInfo fleetInfo = (FleetInfo) obj;
            // Only fleet_id and email are passed through Utils.assign before comparing. Every
            // other field is compared with equals called directly on this object's value.
            isEquivalent = Utils.assign(this.fleet_id).equals(Utils.assign(fleetInfo.fleet_id))
                    && Utils.assign(this.email).equals(Utils.assign(fleetInfo.email)) && this.phone.equals(fleetInfo.phone)
                    && this.fleet_image.equals(fleetInfo.fleet_image) && this.transport_type.equals(fleetInfo.transport_type)
                    && this.transport_desc.equals(fleetInfo.transport_desc) && this.license.equals(fleetInfo.license)
                    && this.color.equals(fleetInfo.color)
                    && this.name.equals(fleetInfo.name)
                    && this.teams.equals(fleetInfo.teams)
                    && this.app_web_view_token.equals(fleetInfo.app_web_view_token);
            return isEquivalent;
        }
        return false;
    }

    public String getEmail() {
        return email;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFleet_image() {
        return fleet_image;
    }

    public void setFleet_image(String fleet_image) {
        this.fleet_image = fleet_image;
    }

    public void setIsTeamenabled(int is_team_enabled) {
        this.is_team_enabled = is_team_enabled;
    }

    public StripeDetails getStripeDetails() {
        return stripe_details;
    }

    public int getVerify_otp_before_job_status() {
        return verify_otp_before_job_status;
    }

    public int getRegistration_status() {
        return registration_status;
    }

    public void setRegistration_status(int status) {
        registration_status = status;
    }

    public String getTransport_type() {
        return transport_type;
    }

    public void setTransport_type(String transport_type) {
        this.transport_type = transport_type;
    }

    public String getTransport_desc() {
        return transport_desc;
    }

    public void setTransport_desc(String transport_desc) {
        this.transport_desc = transport_desc;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getIs_available() {
        return is_available;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Team> getTeams() {
        return teams;
    }

    private void setTeams(ArrayList<Team> teams) {
        this.teams = teams;
    }

    public ArrayList<DynamicMenuOptions> getApp_web_view_token() {
        return app_web_view_token;
    }

    public boolean showTermsAndConditions() {
        // Inverted flag: returns true while terms_and_conditions is 0, and setting the field to 1
        // makes it false.
        return terms_and_conditions == 0;
    }

    public void setTermsAndCondition(int terms_and_conditions) {
        this.terms_and_conditions = terms_and_conditions;
    }

    public int getRoutingStatus() {
        // The routing flag is stored as a string, and Utils.toInt converts it on each call.
        return Utils.toInt(has_routing);
    }

    public int getInvoicingModuleStatus() {
        return Utils.toInt(has_invoicing_module);
    }

    public int getApp_caching() {
        return Utils.toInt(app_caching);
    }

    public boolean isNexus() {
        return nexus == 1;
    }

    public boolean isViewSchedule() {
        // Checks for null before converting, so it returns true only when the stored string
        // converts to 1.
        return !(fleet_calendar__view_status == null) && Utils.toInt(fleet_calendar__view_status) == 1;
    }

    public int getLayoutType() {
        return Utils.toInt(layout_type);
    }

    public void setLayoutType(String layout_type) {
        this.layout_type = layout_type;
    }

    public boolean isCreateTaskEnable() {
        return !(create_task == null) && Utils.toInt(create_task) == 1;
    }

    public boolean isTaxiTask() {
        // Guards getTaxiTask: call that method only after this returns true.
        return taxi_rides != null && taxi_rides.size() > 0;
    }

    public boolean isUdpEnable() {
        return Utils.toInt(enable_UDP) == 1;
    }

    public boolean isEarningsEnable() {
        return earnings == 1;
    }

    public boolean isHippoChatEnable() {
        // Requires both the fugu_chat flag and a non-null fugu_token. For example, fugu_chat 1
        // with a null token gives false.
        return fugu_chat == 1 && !(fugu_token == null);
    }

    public boolean isVideoCallEnabled() {
        return is_video_enabled == 1;
    }

    public boolean isPunched() {
        return attendance_status == 1;
    }

    public boolean isFaceAuthenticationEnabled() {
        return face_authentication == 1;
    }

    public String getHippoChatName(Context mContext) {
        // Returns the custom chat label only when it is non-null and non-empty. Otherwise it uses
        // the chat string resource looked up through Restring.
        if ((call_fugu_as != null) && (!call_fugu_as.isEmpty())) {
            return call_fugu_as;
        }
        return Restring.getString(mContext, R.string.chat);
    }

    public String getTaskName(Context mContext) {
        // Uses call_tasks_as when Utils.isEmpty says it has content. Otherwise it returns the task
        // string resource looked up through Restring.
        return Utils.isEmpty(call_tasks_as) ? Restring.getString(mContext, R.string.task) : call_tasks_as;
    }

    public boolean isFaceProfileImageAvailable() {
        return is_face_profile_image == 1;
    }

    public void setFace_authentication(int face_authentication) {
        this.face_authentication = face_authentication;
    }

    public void setIs_face_profile_image(int is_face_profile_image) {
        this.is_face_profile_image = is_face_profile_image;
    }

    public boolean isAppWebViewEnable() {
        // Reports the web view as enabled only when the flag is 1 and the token list is not null.
        // The list may still be empty.
        return app_web_view == 1 && !(app_web_view_token == null);
    }

    public String getHippoToken() {
        return fugu_token;
    }

    public int getFleet_Signup() {
        return fleet_signup;
    }

    /**
     * Package-private, so it can only be read from within this package.
     */
    boolean isRatingAndCommentEnable() {
        return rating_comments == 1;
    }

    public Task getTaxiTask() {
        // Precondition: isTaxiTask must be true. If taxi_rides is null, this throws a
        // NullPointerException, and if it is empty, it throws an IndexOutOfBoundsException.
        return taxi_rides.get(0);
    }

    public ArrayList<Task> getTaxiTaskList() {
        return taxi_rides;
    }

    public int getAvailability_days_limit() {
        // Treats 0 as unset and returns a default limit of 7. For example, a stored 0 yields 7,
        // and a stored 3 yields 3.
        return availability_days_limit == 0 ? 7 : availability_days_limit;
    }

    public ArrayList<CustomField> getSignup_template_data() {
        return signup_template_data;
    }

    public void setSignup_template_data(ArrayList<CustomField> signup_template_data) {
        this.signup_template_data = signup_template_data;
    }

    public String getFleet_signup_otp_message() {
        // Passes the message through Utils.assign rather than returning the raw field. The two
        // getters that follow do the same.
        return Utils.assign(fleet_signup_otp_message);
    }

    public String getFleet_signup_info() {
        return Utils.assign(fleet_signup_info);
    }

    public String getAdmin_action_message() {
        return Utils.assign(admin_action_message);
    }

    public void setAdmin_action_message(String admin_action_message) {
        this.admin_action_message = admin_action_message;
    }

    public String getSignup_template_name() {
        return this.signup_template_name;
    }

    public boolean showTeam() {
        return show_team == 1;
    }

    public boolean isScanTaskEnable() {
        return barcode == 1;
    }

    public String getSelectedTeam(Activity mActivity) {
        // Shows the first team's name as the current selection. When teams is null or empty, it
        // returns the localized select_text placeholder instead.
        return getTeams() == null || getTeams().isEmpty() ?
                Restring.getString(mActivity, R.string.select_text) : getTeams().get(0).getTeam_name();
    }

    public int getSelectedTeamId() {
        // Returns 0 as the id when no team is present. Otherwise it returns the first team's id.
        return getTeams() == null || getTeams().isEmpty() ? 0 : getTeams().get(0).getTeam_id();
    }

    public void setSelectedTeam(String team) {
        // Discards the current teams and stores a list holding a single new Team with only its
        // name set. After this call, getSelectedTeamId returns whatever id that new Team reports.
        ArrayList<Team> teamArrayList = new ArrayList<>();
        Team team_item = new Team();
        team_item.setTeam_name(team);
        teamArrayList.add(team_item);
        setTeams(teamArrayList);

    }

    public boolean isTeamEnabled() {
        return is_team_enabled == 1;
    }

    public int getUser_id() {
        // Converts user_id with Utils.toInt. getUserIdInString returns the raw string unchanged.
        return Utils.toInt(user_id);
    }

    public String getUserIdInString() {
        return user_id;
    }

    public boolean isTNCEnabled() {
        return terms_and_conditions_enabled == 1;
    }

    public ArrayList<Rights> getFleetRights() {
        return fleet_rights;
    }

    public boolean isTaskView() {
        return task_view == 1;
    }

    public double getDistancefactor() {
        // Returns the stored factor as is, which is 1.0 unless a value was unparcelled or
        // deserialized into this field.
        return distance_multiplication_factor;
    }

    public boolean isActiveTask() {
        return active_tasks == 1;
    }

    public boolean isOnDemand() {
        return on_demand == 1;
    }

    public boolean isCustomerOtpEnabled() {
        return customer_otp_service == 1;
    }

    public boolean isFleetWalletEnable() {
        return fleet_wallet == 1;
    }

    public boolean isStripeConnect() {
        return stripe_connect == 1;
    }

    public boolean isBankInfoRequired() {
        return bank_info_required == 1;
    }

    public void setBankInfoRequired(int bank_info_required) {
        this.bank_info_required = bank_info_required;
    }

    public String getCompanyName() {
        return Utils.assign(company_name);
    }

    public boolean isCheckrEnable() {
        return checkr == 1;
    }

    public CheckerDocumentUrl getCheckerDocumentUrl() {
        return checkr_document_url;
    }

    public boolean isCheckerAuthorizationPending() {
        // Inverted flag: returns true while checkr_authorization is 0. Calling
        // setCheckerAuthorization(1) makes it false.
        return checkr_authorization == 0;
    }

    public void setCheckerAuthorization(int checkr_authorization) {
        this.checkr_authorization = checkr_authorization;
    }

    public Map getMap() {
        return map;
    }

    public String getDate_format() {
        return date_format;
    }

    public void setDate_format(String date_format) {
        this.date_format = date_format;
    }

    public String getTime_format() {
        return time_format;
    }

    public void setTime_format(String time_format) {
        this.time_format = time_format;
    }

    public boolean isSequentialTask() {
        // True only for task_sorting 1, which this accessor treats as sequential task ordering.
        return task_sorting == 1;
    }

    public ArrayList<RuleDefinition> getFleet_actions() {
        return fleet_actions;
    }

    public void setFleet_actions(ArrayList<RuleDefinition> fleet_actions) {
        this.fleet_actions = fleet_actions;
    }

    public int getOnDemandStartTime() {
        // Returns the raw integer without interpreting it; callers must apply their own unit.
        return on_demand_auto_start_time;
    }

    public boolean isBlockOverlay() {
        return block_overlay == 1;
    }

    public String[] getCancel_reasons() {
        return cancel_reasons;
    }

    public void setCancel_reasons(String[] cancel_reasons) {
        this.cancel_reasons = cancel_reasons;
    }

    public boolean isFreelancerEnable() {
        return freelancer == 1;
    }

    public void setFreelancer(int freelancer) {
        this.freelancer = freelancer;
    }

    public boolean showFreelancerTask() {
        return show_freelancer_task == 1;
    }

    public MapConfig getMapConfig() {
        return map_config;
    }

    public AWS getAws() {
        return aws;
    }

    public boolean getAutomatic_barcode() {
        return automatic_barcode == 1;
    }

    public boolean isPeerToPeerChatEnabled() {
        // Inverted flag: chat counts as enabled for every value except 1. For example, 0 gives
        // true, 1 gives false, and 2 gives true.
        return peer2peer_chat_disabled != 1;
    }

    public boolean getCapacity_management() {
        return this.capacity_management == 1;
    }

    public boolean isMerchant() {
        return this.is_merchant == 1;
    }

    public boolean isCompareFaceUsingSDK() {
        return compare_face_using_sdk == 1;
    }

    public boolean getPaytmAddon() {
        // True only when the paytm field equals 1. The transfer mode is returned separately as a
        // raw integer by getPaytm_transfer_mode.
        return paytm == 1;
    }

    public int getPaytm_transfer_mode() {
        return paytm_transfer_mode;
    }

    public boolean getPaytmAgentCommision() {
        return paytm_agent_commision == 1;
    }

    public boolean isAgentIncentiveAddonEnabled() {
        // Unlike the int flags, this switch is a string compared case-insensitively with "true".
        // For example, "TRUE" gives true, while "1" or null gives false.
        return agent_incentives != null && agent_incentives.equalsIgnoreCase("true");
    }

}
