/*
 * Keeps one string constant per field name, so every caller uses the same spelling for a field.
 * Interface fields are implicitly public static final, so callers read them as ApiKeys constants
 * without creating anything.
 */
package obvalin.appdata;

/**
 * Lists all the API Keys used in the application.
 */

public interface ApiKeys {

    /**
     * Values are exact, case-sensitive strings. Most are snake_case, but some further down are
     * camelCase, so each value must be copied literally and not derived from the constant name.
     */
    String TERMS_AND_CONDITIONS = "terms_and_conditions";
    String ACCESS_TOKEN = "access_token";
    String RIGHT_TYPE = "right_type";
    String COMMENTS = "comments";
    String JOB_ID = "job_id";
    String OTP = "otp";
    String OFFERING = "offering";
    String LANG = "lang";
    String APP_TYPE = "app_type";
    String FLEET_ID = "fleet_id";
    /**
     * STARTING_DATE and START_DATE are separate keys, starting_date versus starting_datetime.
     * ENDING_DATE and END_DATE differ in the same way.
     */
    String STARTING_DATE = "starting_date";
    String ENDING_DATE = "ending_date";
    String LIMIT = "limit";
    String OFFSET = "offset";
    String WALLET_TYPE = "wallet_type";
    String TRANSACTION_TYPE = "transaction_type";
    String REFERENCE_ID = "reference_id";

    //Verification Key
    String SSN = "ssn";
    String DOB_MONTH = "dob_month";
    String BANK_ACCOUNT_CURRENCY = "bank_account_currency";
    String BANK_ACCOUNT_COUNTRY = "bank_account_country";
    String BUSINESS_NAME = "business_name";
    String DOB_DAY = "dob_day";
    String ROUTING_NUMBER = "routing_number";
    String BUSINESS_TAX_ID = "business_tax_id";
    String BANK_ACCOUNT_TYPE = "bank_account_type";
    String BANK_ACCOUNT_NUMBER = "bank_account_number";
    String DOB_YEAR = "dob_year";
    String FIRST_NAME = "first_name";
    String LAST_NAME = "last_name";
    String STRIPE_PURPOSE = "stripe_purpose";
    String STRIPE_DOC = "stripe_doc";
    String ACCOUNT_ID = "account_id";
    String SIGNED_NAME = "signed_name";
    /**
     * SSN_NUMBER is a separate key from SSN, with the value ssn_number rather than ssn.
     */
    String SSN_NUMBER = "ssn_number";
    String NAME = "name";
    String COPY_REQUESTED = "copy_requested";
    String TIMEZONE = "timezone";

    String LATITUDE = "latitude";
    String LONGITUDE = "longitude";
    String FROM_AGENT_APP = "from_agent_app";

    /**
     * The constant name drops the stripe_ prefix that its value carries, unlike STRIPE_DOC above.
     */
    String ADDITIONAL_DOC = "stripe_additional_doc";
    String ADDITIONAL_VERIFICATION = "additional_verification";
    String START_DATE = "starting_datetime";
    String END_DATE = "ending_datetime";
    String JOB_DESCRIPTION = "job_description";
    String JOB_PICKUP_LATITUDE = "job_pickup_latitude";
    String JOB_PICKUP_LONGITUDE = "job_pickup_longitude";
    String JOB_PICKUP_ADDRESS = "job_pickup_address";
    String JOB_PICKUP_PHONE = "job_pickup_phone";
    String JOB_PICKUP_NAME = "job_pickup_name";
    String JOB_PICKUP_DATETIME = "job_pickup_datetime";
    String JOB_PICKUP_EMAIL = "job_pickup_email";
    String HAS_PICKUP = "has_pickup";
    String HAS_DELIVERY = "has_delivery";
    String PICKUP_DELIVERY_RELATIONSHIP = "pickup_delivery_relationship";
    String LAYOUT_TYPE = "layout_type";
    String JOB_STATUS = "job_status";
    String META_DATA = "meta_data";
    String PICKUP_META_DATA = "pickup_meta_data";
    /**
     * Has the same value as REQ_AUTO_ASSIGNMENT below, so either constant yields auto_assignment.
     */
    String AUTO_ASSIGNMENT = "auto_assignment";
    String GEOFENCE = "geofence";
    /**
     * Has the same value as REQ_TAGS below; both yield tags.
     */
    String TAGS = "tags";
    String TEAM_ID = "team_id";
    String P_REF_IMAGES = "p_ref_images";
    String REF_IMAGES = "ref_images";
    String BARCODE = "barcode";
    String ORDER_ID = "order_id";

    String CURRENT_DATE = "current_date";
    String CUSTOMER_EMAIL = "customer_email";
    String CUSTOMER_USERNAME = "customer_username";
    String CUSTOMER_PHONE = "customer_phone";
    String CUSTOMER_ADDRESS = "customer_address";
    String JOB_DELIVERY_DATETIME = "job_delivery_datetime";
    /**
     * The beneficiary keys and TRANSFER_MODE use camelCase values such as beneficiaryIFSC, unlike
     * the snake_case keys around them.
     */
    String BENEFICIARY_NAME = "beneficiaryName";
    String BENEFICIARY_EMAIL = "beneficiaryEmail";
    String BENEFICIARY_PHONE_NO = "beneficiaryPhoneNo";
    String BENEFICIARY_ACCOUNT = "beneficiaryAccount";
    String BENEFICIARY_IFSC = "beneficiaryIFSC";
    String BENEFICIARY_VPA = "beneficiaryVPA";
    String TRANSFER_MODE = "transferMode";

    //custom Fields
    String REQ_CUSTOM_FIELD_LABEL = "label";
    String REQ_CUSTOM_FIELD_DATA_TYPE = "data_type";
    String REQ_CUSTOM_FIELD_APP_SIDE = "app_side";
    String REQ_CUSTOM_FIELD_REQUIRED = "required";
    String REQ_CUSTOM_FIELD_VALUE = "value";
    String REQ_CUSTOM_FIELD_INPUT = "input";
    String REQ_CUSTOM_FIELD_DATA = "data";
    String REQ_CUSTOM_FIELD_ITEM_ID = "item_id";
    String REQ_CUSTOM_FIELD_TEMPLATE_ID = "template_id";
    String REQ_CUSTOM_FIELD_DISPLAY_NAME = "display_name";
    /**
     * appCheck is the only camelCase value among the custom-field keys.
     */
    String REQ_CUSTOM_FIELD_APP_CHECK = "appCheck";
    String REQ_CUSTOM_FIELD_BEFORE_START = "before_start";
    String REQ_CUSTOM_FIELD_SHOW_DROPDOWN = "show_dropdown";
    String REQ_CUSTOM_FIELD_FLEET_DATA = "fleet_data";
    String REQ_CUSTOM_FIELD_DROPDOWN = "dropdown";
    /**
     * The constant is named CONDITIONAL, but its value is child_items.
     */
    String REQ_CUSTOM_FIELD_CONDITIONAL = "child_items";

    /**
     * The REQ_CUSTOM_FIELD prefix exists only in the constant names; the values here are just id
     * and checkbox.
     */
    String REQ_CUSTOM_FIELD_ID = "id";
    String REQ_CUSTOM_FIELD_CONDITIONAL_CHECKBOX = "checkbox";


    String STRIPE_CONNECT_VERSION = "stripe_connect_version";
    String REQ_AUTO_ASSIGNMENT = "auto_assignment";
    String REQ_JOB_EXTRAS = "extras";
    String REQ_JOB_ITEMS = "items";
    String REQ_TAGS = "tags";
    String JOB_TYPE = "job_type";
    String APK_VALIDATION = "apk_validation";
    String REQ_CUSTOM_URL = "custom_url";
    String REQ_IS_DOC = "is_doc";
    String APP_ID = "app_id";
    String APP_CODE = "app_code";
    String API_KEY = "api_key";
    String REQ_CLIENT_ID = "client_id";
    String REQ_SIGNATURE = "signature";
    String REQ_OPTIONS = "options";
    /**
     * The constant name leaves out the android_ prefix that its value has.
     */
    String CHANNEL_ID = "android_channel_id";
    String CHILD_LABEL = "child_label";
    String ITEM_LABEL = "item_label";
    String DEVICE_TYPE = "device_type";
}
