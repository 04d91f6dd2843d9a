/*
 * Holds the app's shared constants as implicitly public static final fields of one interface, plus
 * nested enums and interfaces that map numeric or string codes to display text ids, colours, icons
 * and other settings. Many enums pair a code with one or more ids and offer a static lookup that
 * scans values() in declaration order and returns the first match. Depending on the enum, a miss
 * falls back to a default constant or returns null. Display text is fetched by handing a stored id
 * and a Context or Activity to Restring.getString on every call, so those methods need a live
 * context. StatusDescription.setMessage is the one setter, and FestivalTheme and
 * TASK_LINKING_STATUS keep non-final fields, so those values are shared by every caller in the
 * process.
 */
package obvalin.appdata;

import android.app.Activity;
import android.content.Context;

import obvalin.agent.sdk.R;

@SuppressWarnings({"SpellCheckingInspection", "unused"})
public interface Constants {
    String EMPTY_STRING = "";
    String EMPTY_JSON = "{}";
    // Same value as PASSWORD_MIN further down, but the two are separate constants, so changing one
    // leaves the other at 6.
    int MINIMUM_PASSWORD_LENGTH = 6;
    // Time unit factors; multiplied together they give 24 × 60 × 60 × 1000 = 86,400,000.
    // LANGUAGE_UPDATE_TIME spells out the same product with literals, so editing these does not
    // change it.
    int NO_OF_HOURS_IN_DAY = 24;
    int NO_OF_MINUTES_IN_HOUR = 60;
    int NO_OF_SECONDS_IN_MINUTE = 60;
    int NO_OF_MILLIS_IN_SECONDS = 1000;
    String ACCEPT_ACTION = "accept";
    String DECLINE_ACTION = "decline";
    String ACKNOWLEDGE_ACTION = "acknowledge";
    String OK_ACTION = "ok";
    String OPEN_ACTION = "open";

    String METERING_NOTIFICATION = "notification_metering";

    // Content type strings compared as exact text; MIME_TYPE_IMAGE_JPG holds the progressive JPEG
    // type image/pjpeg, so a file typed image/jpeg matches only MIME_TYPE_IMAGE_JPEG.
    String MIME_TYPE_IMAGE_JPEG = "image/jpeg";
    String MIME_TYPE_IMAGE_JPG = "image/pjpeg";
    String MIME_TYPE_IMAGE_PNG = "image/png";
    String MIME_TYPE_IMAGE_GIF = "image/gif";
    String MIME_TYPE_PDF = "application/pdf";
    // CSV has two entries because both type strings are used for comma-separated files; a check
    // that means any CSV has to accept either one.
    String MIME_TYPE_CSV_1 = "text/csv";
    String MIME_TYPE_CSV_2 = "text/comma-separated-values";
    String MIME_TYPE_DOC = "application/msword";
    String MIME_TYPE_DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    String MIME_TYPE_PPT = "application/vnd.ms-powerpoint";
    String MIME_TYPE_PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
    String MIME_TYPE_XLS = "application/vnd.ms-excel";
    String MIME_TYPE_XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    // Holds the Google Apps spreadsheet type, and the next constant holds the Google Apps
    // presentation type; go by these string values, not by the PDF in the names.
    String MIME_TYPE_GOOGLE_PDF = "application/vnd.google-apps.spreadsheet";
    String MIME_TYPE_GOOGLE_PRESENTATION_PDF = "application/vnd.google-apps.presentation";
    String MIME_TYPE_TXT = "text/plain";

    // Label text ending in " :: ", so a value appended directly reads after the separator.
    String REQUEST_BODY = "Request Body :: ";
    int PASSWORD_MIN = 6;
    String STRIPE_PRIVACY_POLICY = "https://stripe.com/us/privacy";
    int SEARCH_INTERVAL = 800;
    // Zero date in the yyyy-MM-dd HH:mm:ss layout of DateFormat.STANDARD_DATE_FORMAT, so it
    // compares as text with values formatted that way; month 00 and day 00 name no real calendar
    // day.
    String EMPTY_DATE = "0000-00-00 00:00:00";

    // Matches a tag from < to >: each step takes a double-quoted run, a single-quoted run or one
    // character that is not a quote or >, so a > inside quotes does not end the tag. For <a
    // title="x>y">, the quoted x>y is consumed whole and the match ends at the last >. A tag with
    // an unclosed quote matches only if a closing quote and a > follow later, and then the match
    // runs on to them.
    String HTML_TAG_PATTERN = "<(\"[^\"]*\"|'[^']*'|[^'\">])*>";
    // Three characters, tilde and both angle brackets, kept in one string so a check can test each
    // character of input against it.
    String HTML_BLOCK_CHARACTER_SET = "~<>";
    String NOTIFICATION_CHANNEL_ID = "notification_channel";
    // 24 × 60 × 60 × 1000 = 86,400,000 is computed in int arithmetic, which stays below
    // Integer.MAX_VALUE, and is then widened to long; more int factors could overflow before the
    // widening.
    long LANGUAGE_UPDATE_TIME = 24 * 60 * 60 * 1000;


    enum LaunchScreen {
        SPLASH,
        LOGIN,
        FORGOT_PASSWORD
    }


    enum LoginMode {
        ACCESS_TOKEN,
        CREDENTIALS,
        NONE
    }


    // Each state carries one id that getMessage turns into text. The four RETRYING states share
    // one id, so they read alike on screen and only the constant tells them apart.
    enum ActionEvent {
        NONE(R.string.empty),
        FAILED(R.string.failed_text),
        SUCCESSFUL(R.string.successful_text),
        LOADING(R.string.loading_text),
        UPLOADING(R.string.uploading),
        UPDATING(R.string.changing),
        DELETING(R.string.deleting),
        FAILED_TO_LOAD(R.string.failed_to_load),
        FAILED_TO_UPLOAD(R.string.failed_to_upload),
        FAILED_TO_UPDATE(R.string.failed_to_update),
        FAILED_TO_DELETE(R.string.failed_to_delete),
        RETRYING_TO_LOAD(R.string.retrying),
        RETRYING_TO_UPLOAD(R.string.retrying),
        RETRYING_TO_UPDATE(R.string.retrying),
        RETRYING_TO_DELETE(R.string.retrying),
        SUCCESSFULLY_LOADED(R.string.loaded),
        SUCCESSFULLY_UPLOADED(R.string.uploaded),
        SUCCESSFULLY_UPDATED(R.string.updated),
        SUCCESSFULLY_DELETED(R.string.deleted);

        private final int message;

        ActionEvent(int message) {
            this.message = message;
        }

        /**
         * The text is looked up through Restring on each call, not stored, so a live Activity is
         * needed every time; NONE resolves the id named empty.
         */
        public String getMessage(Activity activity) {
            return Restring.getString(activity, message);
        }

        /**
         * Defined as the exact negation of isProcessing, so adding a state to the list below flips
         * its idle result too.
         */
        public boolean isIdle() {
            return !isProcessing();
        }

        /**
         * Processing covers uploading, updating, deleting and every retry. LOADING is not in the
         * list, so LOADING.isProcessing() is false and LOADING.isIdle() is true, as for NONE and
         * each FAILED and SUCCESSFUL state.
         */
        public boolean isProcessing() {
            return this == UPLOADING ||
                    this == UPDATING ||
                    this == DELETING ||
                    this == RETRYING_TO_LOAD ||
                    this == RETRYING_TO_UPLOAD ||
                    this == RETRYING_TO_UPDATE ||
                    this == RETRYING_TO_DELETE;
        }
    }

    enum AppStatus {
        IN_FOREGROUND,
        IN_BACKGROUND
    }

    enum StateChange {
        GPS_STATE_CHANGED,
        NETWORK_STATE_CHANGED
    }

    // The code field is package-private and read nowhere in this interface; getMessage resolves
    // resourceId through Restring.
    enum VibrationLevel {
        LONG(0, R.string.long_text),
        SYSTEM(1, R.string.system_text);

        final int code;
        private final int resourceId;

        VibrationLevel(int code, int resourceId) {
            this.code = code;
            this.resourceId = resourceId;
        }

        public String getMessage(Context context) {
            return Restring.getString(context, resourceId);
        }
    }

    interface Vertical {
        int TAXI = 1;
    }

    // Each constant pairs a directory name with a file suffix. IMAGE_FILE, AUDIO_FILE and
    // DOCUMENTS have an empty suffix, so appending extension adds nothing for those three.
    enum FileType {
        LOG_FILE("logs", ".log"),
        IMAGE_FILE("snapshots", ""),
        GENERAL_FILE("public", ".txt"),
        PRIVATE_FILE("system", ".sys"),
        AUDIO_FILE("recordings", ""),
        DOCUMENTS("Document", "");

        public final String extension;
        public final String directory;

        /**
         * The first argument lands in directory even though the parameter is named relativePath:
         * LOG_FILE gives directory "logs" and extension ".log".
         */
        FileType(String relativePath, String extension) {
            this.extension = extension;
            this.directory = relativePath;
        }
    }

    // name holds the label written in the language itself and code the short tag that
    // getLanguageByCode matches; the constructor takes the label first and the tag second.
    enum AppLanguage {
        ARABIC("العربية", "ar"),
        CHINESE("中国（北京话）", "zh"),
        CZECH("čeština", "cs"),
        DANISH("dansk", "da"),
        DUTCH("Nederlands", "nl"),
        ENGLISH("English", "en"),
        FILIPINO("Pilipino", "fil"),
        FRENCH("français", "fr"),
        GEORGIAN("ქართული", "ka"),
        GERMAN("Deutsche", "de"),
        GREEK("ελληνικά", "el"),
        HINDI("हिंदी", "hi"),
        HUNGARAIAN("Magyar", "hu"),
        /**
         * Indonesian uses the tag "in", so a lookup with "id" finds no match and falls back to
         * ENGLISH.
         */
        INDONESIAN("bahasa Indonesia", "in"),
        ITALIAN("italiano", "it"),
        JAPANESE("日本語", "ja"),
        MALAY("Malay", "ms"),
        PERSIAN("فارسی", "fa"),
        POLISH("POLSKIE", "pl"),
        PORTUGUESE("português", "pt"),
        RUSSIAN("русский", "ru"),
        SPANISH("Español", "es"),
        SWAHILI("Kiswahili", "sw"),
        THAI("ไทย", "th"),
        TURKISH("Türk", "tr"),
        VIETNAMESE("Tiếng Việt", "vi"),
        KOREAN("한국어", "ko");

        final String code;
        public final String name;

        AppLanguage(String name, String code) {
            this.code = code;
            this.name = name;
        }

        /**
         * Scans values() in declaration order with case-sensitive equals: "fr" gives FRENCH, while
         * "FR", an unknown tag or null gives ENGLISH, since equals(null) is false and a miss is
         * replaced by the fallback.
         */
        public static AppLanguage getLanguageByCode(String code) {
            AppLanguage mLanguage = null;
            for (AppLanguage language : AppLanguage.values()) {
                if (language.code.equals(code)) {
                    mLanguage = language;
                    break;
                }
            }
            return mLanguage == null ? ENGLISH : mLanguage;
        }
    }

    enum TaskSortingFilter {
        DEFAULT(0, R.string.default_text),
        TIME(1, R.string.time_text),
        DISTANCE(2, R.string.distance_text),
        POOL(3, R.string.pool_sorting);

        public final int code;
        private final int resourceId;

        TaskSortingFilter(int code, int resourceId) {
            this.code = code;
            this.resourceId = resourceId;
        }

        /**
         * A miss falls back to TIME, not DEFAULT: codes 0 to 3 map to their constants, while 9 or
         * -1 gives TIME.
         */
        public static TaskSortingFilter getTaskFilterByCode(int code) {
            TaskSortingFilter mTaskSortingFilter = null;
            for (TaskSortingFilter filter : values()) {
                if (filter.code == code) {
                    mTaskSortingFilter = filter;
                    break;
                }
            }
            return mTaskSortingFilter == null ? TIME : mTaskSortingFilter;
        }

        public String getMessage(Context context) {
            return Restring.getString(context, resourceId);
        }
    }


    // One id per login outcome, turned into text by getMessage. NO_INTERNET here and
    // StatusDescription.NO_INTERNET carry the same id.
    enum LoginStatus {
        NO_INTERNET(R.string.not_connected_to_internet_text),
        NO_ACCESS_TOKEN(R.string.please_login_via_email_password_text),
        NO_DEVICE_TOKEN(R.string.registering_device_text),
        WAITING_FOR_LOCATIONS(R.string.waiting_for_locations_text),
        GPS_DISABLED(R.string.gps_disabled_text),
        MOCK_LOCATIONS_ENABLED(R.string.fake_locations_text),
        PLAY_SERVICES_UNAVAILABLE(R.string.please_install_google_play_services_text),
        MOBILE_DATA_DISABLED(R.string.mobile_data_disabled_text),
        SUCCESS(R.string.clear_to_login_text),
        FAILED(R.string.failed_to_login_please_retry_text),
        IN_PROGRESS(R.string.logging_in_text);

        private final int resourceId;

        LoginStatus(int resourceId) {
            this.resourceId = resourceId;
        }

        public String getMessage(Context context) {
            return Restring.getString(context, resourceId);
        }
    }

    enum MapStyleApps {
        DAY_VIEW(R.string.day_view, 0),
        NIGHT_VIEW(R.string.night_view, 1);
        final int code;
        public final int name;
        /**
         * The text id comes first and the code second, and the field named name keeps that int id,
         * not text.
         */
        MapStyleApps(int name, int code) {
            this.code=code;
            this.name = name;
        }
        /**
         * Codes 0 and 1 map to their views; any other code gives DAY_VIEW.
         */
        public static MapStyleApps getMapStyleApp(int code) {
            MapStyleApps mapStyleApps = null;
            for (MapStyleApps app : MapStyleApps.values()) {
                if (app.code == code) {
                    mapStyleApps = app;
                    break;
                }
            }
            return mapStyleApps == null ? DAY_VIEW : mapStyleApps;
        }
    }

    enum NavigationApps {
        GOOGLEMAP(R.string.google_map, 0),
        WAZE(R.string.waze, 1);
        final int code;
        public final int res;
        /**
         * As in MapStyleApps, the id argument is named name but kept in res.
         */
        NavigationApps(int name, int code) {
            this.code=code;
            this.res = name;
        }
        /**
         * Codes 0 and 1 map to their apps; any other code gives GOOGLEMAP.
         */
        public static NavigationApps getNavigationApp(int code) {
            NavigationApps navigationApps = null;
            for (NavigationApps app : NavigationApps.values()) {
                if (app.code == code) {
                    navigationApps = app;
                    break;
                }
            }
            return navigationApps == null ? GOOGLEMAP : navigationApps;
        }
    }

    // CUSTOM uses -1 to mark that its text comes from the message field instead of an id; every
    // other constant resolves its id and ignores message.
    enum StatusDescription {
        CUSTOM(-1),
        NONE(R.string.empty),
        HTTP_ERROR(R.string.http_error),
        CONNECTION_REFUSED(R.string.connection_refused_error),
        SSL_HANDSHAKE_FAILED(R.string.ssl_handshake_error),
        NO_INTERNET(R.string.not_connected_to_internet_text),
        SOCKET_TIMED_OUT(R.string.slow_internet),
        CONNECTION_TIMED_OUT(R.string.connection_timed_out_error),
        NO_HTTP_RESPONSE(R.string.remote_server_could_not_respond),
        PARSING_ERROR(R.string.an_error_was_procured_while_parsing),
        RUNTIME_ERROR(R.string.an_unexpected_error_occurred),
        UNKNOWN_ERROR_OCCURRED(R.string.an_unexpected_error_occurred),
        CONNECTION_RESET_BY_PEER(R.string.connection_reset_error),
        UNEXPECTED_END_OF_STREAM(R.string.unexpected_end_stream);

        private final int resourceId;
        /**
         * Not final, and each enum constant exists once per class loader, so text set on CUSTOM is
         * seen by every later caller until replaced, and is null until setMessage is first called.
         */
        private String message;

        StatusDescription(int resourceId) {
            this.resourceId = resourceId;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getMessage(Context context) {
            // The choice rests on the -1 marker alone: setMessage on any other constant stores
            // text that this method never returns.
            return this.resourceId == -1 ? message : Restring.getString(context, resourceId);
        }
    }


    enum TransportType {
        /**
         * SELECT has 0 for both ids and the driving mode; getTransportTypeByCode returns it for
         * any code that matches nothing.
         */
        SELECT(0, R.string.choose_vehicle_type, 0, 0, Constants.GoogleMapsNavigationModes.DRIVING),
        FOOT(1, R.string.foot_text, R.drawable.walk_large, 5, Constants.GoogleMapsNavigationModes.WALKING),
        BICYCLE(2, R.string.bicycle, R.drawable.cycle_large, 3, Constants.GoogleMapsNavigationModes.BICYCLING),
        SCOOTER(3, R.string.scooter_text, R.drawable.scooter_large, 4, Constants.GoogleMapsNavigationModes.DRIVING),
        BIKE(4, R.string.bike, R.drawable.bike_large, 2, Constants.GoogleMapsNavigationModes.DRIVING),
        CAR(5, R.string.car_text, R.drawable.car_large, 1, Constants.GoogleMapsNavigationModes.DRIVING),
        VAN(6, R.string.van_text, R.drawable.ic_mini_van_black, 8, Constants.GoogleMapsNavigationModes.DRIVING),
        TRUCK(7, R.string.truck, R.drawable.truck_large, 6, Constants.GoogleMapsNavigationModes.DRIVING),
        JETSKY(8, R.string.jetsky_text, R.drawable.ic_jetsky_black, 9, Constants.GoogleMapsNavigationModes.DRIVING);

        public final int code;
        public final int textResourceId;
        public final int smallIconResourceId;
        /**
         * Holds one of the one-letter GoogleMapsNavigationModes values; every entry other than
         * FOOT and BICYCLE uses DRIVING.
         */
        public final String navigationMode;
        final int positionInList;

        /**
         * Argument order differs from field order: the first is positionInList and the fourth is
         * code, so CAR sits fifth in the list but carries code 1.
         */
        TransportType(int positionInList, int textResourceId, int smallIconResourceId, int code, String navigationMode) {
            this.code = code;
            this.positionInList = positionInList;
            this.textResourceId = textResourceId;
            this.smallIconResourceId = smallIconResourceId;
            this.navigationMode = navigationMode;
        }

        public static void list() {
        }

        /**
         * Codes in use are 0 to 6, 8 and 9; code 7, a negative code or anything larger than 9
         * finds no match and yields SELECT.
         */
        public static TransportType getTransportTypeByCode(int code) {
            TransportType mTransportType = null;
            for (TransportType transportType : values()) {
                if (transportType.code == code) {
                    mTransportType = transportType;
                    break;
                }
            }
            return mTransportType == null ? SELECT : mTransportType;
        }

        public String getMessage(Context context) {
            return Restring.getString(context, textResourceId);
        }
    }

    // Values repeat, with 1 and 2 each appearing twice, so lookup goes by key. getFilterByKey
    // ignores case, so "WALLET_CREDIT" finds WALLET_CREDIT, and it returns null for an unknown key
    // or null input.
    enum WalletFilterType {
        WALLET_WALLET(1, "wallet_wallet"),
        WALLET_CREDIT(2, "wallet_credit"),
        TRANSACTION_DEBIT(1, "transaction_debit"),
        TRANSACTION_CREDIT(2, "transaction_credit");

        final int value;
        final String key;

        WalletFilterType(int value, String key) {
            this.value = value;
            this.key = key;
        }

        public static WalletFilterType getFilterByKey(String value) {
            WalletFilterType mWalletType = null;
            for (WalletFilterType walletType : values()) {
                if (walletType.key.equalsIgnoreCase(value)) {
                    mWalletType = walletType;
                    break;
                }
            }
            return mWalletType;
        }
    }

    // Each status carries its numeric value, ids for three label variants (active, taxi and
    // passive), a colour id, and ids for a normal and a selected map marker.
    enum TaskStatus {
        UNASSIGNED(6, R.string.unassigned_text, R.string.unassigned_text, R.string.unassigned_text, R.color.status_unassigned, R.mipmap.marker_tkn_assigned, R.mipmap.marker_tkn_selected_assigned),

        NONE(-1, R.string.empty, R.string.empty, R.string.empty, R.color.transparent, R.mipmap.marker_tkn_failed, R.mipmap.marker_tkn_selected_failed),
        ASSIGNED(0, R.string.assigned_text, R.string.assigned_text, R.string.assigned_text, R.color.status_assigned, R.mipmap.marker_tkn_assigned, R.mipmap.marker_tkn_selected_assigned),
        STARTED(1, R.string.start_text, R.string.start_ride, R.string.started_text, R.color.status_started, R.mipmap.marker_tkn_intransit, R.mipmap.marker_tkn_selected_intransit),
        SUCCESSFUL(2, R.string.successful_text, R.string.end_ride, R.string.successful_text, R.color.status_successful, R.mipmap.marker_tkn_completed, R.mipmap.marker_tkn_selected_completed),
        FAILED(3, R.string.fail_text, R.string.failed_text, R.string.failed_text, R.color.status_failed, R.mipmap.marker_tkn_failed, R.mipmap.marker_tkn_selected_failed),
        ARRIVED(4, R.string.arrive_text, R.string.arrived_text, R.string.arrived_text, R.color.status_arrived, R.mipmap.marker_tkn_arrived, R.mipmap.marker_tkn_selected_arrived),
        PARTIAL(5, R.string.partial_text, R.string.partial_text, R.string.partial_text, R.color.status_failed, R.mipmap.marker_tkn_failed, R.mipmap.marker_tkn_selected_failed),
        ACCEPTED(7, R.string.accept_text, R.string.accept_text, R.string.accepted_text, R.color.status_accepted, R.mipmap.marker_tkn_accepted, R.mipmap.marker_tkn_selected_accepted),
        /**
         * ACKNOWLEDGED shares value 7 with ACCEPTED; getTaskStatusByValue(7) stops at the first
         * match in declaration order, so it returns ACCEPTED and never ACKNOWLEDGED.
         */
        ACKNOWLEDGED(7, R.string.acknowledge_text, R.string.acknowledge_text, R.string.acknowledged_text, R.color.status_accepted, R.mipmap.marker_tkn_accepted, R.mipmap.marker_tkn_selected_accepted),
        DECLINED(8, R.string.decline_text, R.string.decline_text, R.string.declined_text, R.color.status_declined, R.mipmap.marker_tkn_failed, R.mipmap.marker_tkn_selected_failed),
        CANCELED(9, R.string.cancel_text, R.string.cancel_ride, R.string.canceled_text, R.color.status_canceled, R.mipmap.marker_tkn_failed, R.mipmap.marker_tkn_selected_failed),
        IGNORED(11, R.string.ignored_text, R.string.ignored_text, R.string.ignored_text, R.color.status_declined, R.mipmap.marker_tkn_failed, R.mipmap.marker_tkn_selected_failed),
        OK(12, R.string.ok_text, R.string.ignored_text, R.string.ignored_text, R.color.status_declined, R.mipmap.marker_tkn_failed, R.mipmap.marker_tkn_selected_failed);

        public final int value;
        public final int activeResourceId;
        public final int taxiResourceId;
        public final int passiveResourceId;
        public final int colorResourceId;
        public final int markerResourceId;
        public final int selectedMarkerResourceId;
        TaskStatus(int value, int activeResourceId, int taxiResourceId, int passiveResourceId, int colorResourceId, int markerResourceId, int selectedMarkerResourceId) {
            this.value = value;
            this.activeResourceId = activeResourceId;
            this.taxiResourceId = taxiResourceId;
            this.passiveResourceId = passiveResourceId;
            this.colorResourceId = colorResourceId;
            this.markerResourceId = markerResourceId;
            this.selectedMarkerResourceId = selectedMarkerResourceId;
        }
        /**
         * Values in use are -1 to 9, 11 and 12; anything else, such as 10, gives NONE, which is
         * also what -1 matches.
         */
        public static TaskStatus getTaskStatusByValue(int value) {
            TaskStatus mTaskStatus = null;
            for (TaskStatus status : TaskStatus.values()) {
                if (status.value == value) {
                    mTaskStatus = status;
                    break;
                }
            }
            return mTaskStatus == null ? NONE : mTaskStatus;
        }

        /**
         * Both getters resolve their id through the private helper below; taxiResourceId has no
         * getter here and can only be read through its public field.
         */
        public String getActive(Context context) {
            return getMessage(context, activeResourceId);
        }

        public String getPassive(Context context) {
            return getMessage(context, passiveResourceId);
        }

        private String getMessage(Context context, int resourceId) {
            return Restring.getString(context, resourceId);
        }
    }

    enum TaskType {
        NONE(-1, R.string.empty, R.color.transparent),
        PICK_UP(0, R.string.pickup, R.color.task_pickup),
        DELIVERY(1, R.string.delivery_text, R.color.task_delivery),
        MOBILE_WORKFORCE(2, R.string.mobile_workforce_text, R.color.transparent),
        APPOINTMENT(3, R.string.appointment_text, R.color.transparent);

        public final int value;
        public final int resourceId;
        final int colorResourceId;

        TaskType(int value, int resourceId, int colorResourceId) {
            this.value = value;
            this.resourceId = resourceId;
            this.colorResourceId = colorResourceId;
        }

        /**
         * Values 0 to 3 map to their types; anything else, including -1, gives NONE.
         */
        public static TaskType getTaskByValue(int value) {
            TaskType mTaskType = null;
            for (TaskType taskType : TaskType.values()) {
                if (taskType.value == value) {
                    mTaskType = taskType;
                    break;
                }
            }
            return mTaskType == null ? NONE : mTaskType;
        }
    }

    enum RelatedTaskType {
        SINGLE(0, R.string.empty),
        GOTO_PICKUP(1, R.string.go_to_pickup_text),
        GOTO_DELIVERY(2, R.string.go_to_delivery_text),
        GOTO_RELATED(3, R.string.goto_related_task);

        public final int value;
        public final int resourceId;

        RelatedTaskType(int value, int resourceId) {
            this.value = value;
            this.resourceId = resourceId;
        }

        /**
         * A static method named after its own enum; an unmatched value returns SINGLE.
         */
        public static RelatedTaskType RelatedTaskType(int value) {
            RelatedTaskType mTaskType = null;
            for (RelatedTaskType relatedTaskType : RelatedTaskType.values()) {
                if (relatedTaskType.value == value) {
                    mTaskType = relatedTaskType;
                    break;
                }
            }
            return mTaskType == null ? SINGLE : mTaskType;
        }

        /**
         * Unlike the lookup above, a miss returns 0 instead of SINGLE's id: getTextByValue(2)
         * gives GOTO_DELIVERY's id, while getTextByValue(5) gives 0.
         */
        public static int getTextByValue(int value) {
            int resourceId = 0;
            for (RelatedTaskType relatedTaskType : RelatedTaskType.values()) {
                if (relatedTaskType.value == value) {
                    resourceId = relatedTaskType.resourceId;
                    break;
                }
            }
            return resourceId;
        }
    }


    enum AvailableStatus {
        AVAILABLE(0, R.drawable.available_background, R.drawable.ic_tick),
        UNAVAILABLE(1, R.drawable.unavailable_background, R.color.transparent),
        BUSY(2, R.drawable.busy_background, R.drawable.ic_big_lock),
        AVAILABLE_SELECTED(4, R.drawable.available_selected_background, R.color.transparent),
        UNAVAILABLE_SELECTED(5, R.drawable.unavailable_selected_background, R.drawable.ic_tick);

        public final int status;
        public final int background;
        public final int centreImageBackground;

        AvailableStatus(int status, int background, int centreImageBackground) {
            this.status = status;
            this.background = background;
            this.centreImageBackground = centreImageBackground;
        }

        /**
         * Codes in use are 0, 1, 2, 4 and 5, so getStatusByCode(3) falls back to AVAILABLE like
         * any other unmatched code.
         */
        public static AvailableStatus getStatusByCode(int status) {
            AvailableStatus mAvailableStatus = null;
            for (AvailableStatus availableStatus : values()) {
                if (availableStatus.status == status) {
                    mAvailableStatus = availableStatus;
                    break;
                }
            }
            return mAvailableStatus == null ? AVAILABLE : mAvailableStatus;
        }

        /**
         * Plain accessor for the public status field; a null argument throws NullPointerException.
         */
        public static int getStatus(AvailableStatus availableStatus) {
            return availableStatus.status;
        }
    }

    interface Number {
        int VIBRATION_TIME = 1000;
        int NOTIFICATION_RINGTONE = 2000;
    }

    // Only one constant exists, and getTheme returns it unconditionally, so every caller gets
    // NONE's logo, bar colours and transparent overlay.
    enum FestivalTheme {
        NONE(0, R.mipmap.tkn_splash_logo, R.color.action_bar_color, R.color.action_bar_dull_color, R.color.status_bar_color, R.color.transparent);

        /**
         * These fields are not final, so a write to any of them changes the single shared NONE
         * constant for every reader.
         */
        int value;
        public int splash_logo;
        int action_bar_color;
        int action_bar_dull_color;
        int status_bar_color;
        public int overlay;

        FestivalTheme(int value, int splash_logo, int action_bar_color, int action_bar_dull_color, int status_bar_color, int overlay) {
            this.value = value;
            this.splash_logo = splash_logo;
            this.action_bar_color = action_bar_color;
            this.action_bar_dull_color = action_bar_dull_color;
            this.status_bar_color = status_bar_color;
            this.overlay = overlay;
        }

        public static FestivalTheme getTheme(){
            return NONE;
        }
    }

    interface ExtraKeys {
        String HOME_REFRESH = "home_refresh_data";
    }

    interface AdditionalKeysType {
        int TRUE = 0;
        int STATUS = 1;
        int FARE = 2;
    }

    enum TASK_LINKING_STATUS {
        NONE(0),
        ONLY_TASK(1),
        FIRST_TASK(2),
        LAST_TASK(3);

        /**
         * Public and not final, so assigning it changes the value for every holder of that
         * constant and also changes what getLinkingStatusByValue matches.
         */
        public int status;

        TASK_LINKING_STATUS(int status) {
            this.status = status;
        }

        /**
         * Values 0 to 3 map to their constants; anything else gives NONE.
         */
        public static TASK_LINKING_STATUS getLinkingStatusByValue(int value) {
            TASK_LINKING_STATUS mTaskStatus = null;

            for (TASK_LINKING_STATUS status : TASK_LINKING_STATUS.values()) {
                if (status.status == value) {
                    mTaskStatus = status;
                    break;
                }
            }
            return mTaskStatus == null ? NONE : mTaskStatus;
        }
    }

    enum StatusType {
        ASSIGNED("0", "ASSIGNED"),
        STARTED("1", "STARTED"),
        ENDED("2", "ENDED"),
        UNFULFILLED("3", "UNFULFILLED"),
        ARRIVED("4", "ARRIVED"),
        PARTIAL("5", "PARTIAL"),
        UNASSIGNED("6", "UNASSIGNED"),
        ASSIGNING("7", "ASSIGNING"),
        DECLINE("8", "DECLINE"),
        CANCEL("9", "CANCEL"),
        DELETED("10", "DELETED"),
        START_END("11", "START_END");


        /**
         * value holds the number as a string, and the field named StatusType repeats the
         * constant's name in capitals.
         */
        final String value;
        public final String StatusType;

        StatusType(String value, String StatusType) {
            this.value = value;
            this.StatusType = StatusType;
        }

        /**
         * A null or unmatched value, such as "12", returns ASSIGNED, so the result alone cannot
         * tell a miss from a real "0".
         */
        public static StatusType getStatusByValue(String value) {
            StatusType mStatusType = null;

            for (StatusType type : values()) {
                if (type.value.equalsIgnoreCase(value)) {
                    mStatusType = type;
                    break;
                }
            }
            return mStatusType == null ? ASSIGNED : mStatusType;
        }
    }

    interface Symbol {
        /**
         * Starts with a space and wraps the asterisk in a font tag, so it shows as a red asterisk
         * only where the text is rendered as HTML; elsewhere the tags appear as plain text.
         */
        String MANDATORY_SYMBOL = " <font color=\"red\">*</font>";
    }

    // Flag numbers are not consecutive (14 follows 10 and 25 follows 16), so they suit equality
    // checks, not ranges or array indexes.
    interface NotificationFlags {
        int JOB_ASSIGN = 1;
        int REASSIGN = 2;
        int TASK_REMINDER = 3;
        int JOB_DELETED = 4;
        int BUILD_UPDATE = 5;
        int TASK_UPDATE = 6;
        int FLEET_STATUS_CHANGED = 7;
        int SILENT_REFRESH = 8;
        int WAKEFUL_NOTIFICATION = 9;
        int RESTART_LOCATION_SERVICES = 10;
        int UPDATE_TEAM_SETTINGS = 14;
        int UPDATE_SIGNUP_STATUS = 15;
        int ALERT_MESSAGE = 16;
        int FLAG_SHOW_FREELANCE=25;
        int FLAG_DELETE_FREELANCE=26;
    }


    interface ActionType {
        int TASK = 1;
        int AGENT = 2;
        int CUSTOMER = 3;
        int MANAGER = 4;
        int MERCHANT = 5;
        int TEAM = 6;
        int FLEET_SCHEDULE = 7;
        int AUTO_ALLOCATION = 8;
        int FLEET_WALLET = 9;
        int ADVANCED_PREFERENCES = 10;
        int TEMPLATE = 11;
        int GEO_FENCE = 12;
        int AGENT_APP = 13;
        int NOTIFICATION = 14;
        int FORM_EDITOR = 15;
        int CUSTOMER_APPS = 16;
        int VIDEO_CALL = 17;
        int DEVELOPERS = 18;
        int STRIPE_HISTORY = 19;
        int EDIT_TASK=22;
        int CUSTOM_FIELD=23;
    }

    interface Actions {
        int CREATE = 1;
        int READ = 2;
        int UPDATE = 3;
        int DELETE = 4;
        int UPDATE_ALL = 5;
        int DELETE_ALL = 6;
        int READ_UNASSIGNED_TASK = 7;
        int READ_ALL = 8;
        int CHANGE_JOB_STATUS = 9;
        int UPDATE_PROFILE_PIC = 10;
    }

    // id holds the dotted field path used as a string key, and label an id for its display text.
    // The ADDRESS and PERSONAL_ADDRESS groups share labels, so only id tells them apart.
    enum StripeField {
        ADDRESS_CITY("legal_entity.address.city", R.string.city),
        ADDRESS_LINE_1("legal_entity.address.line1", R.string.line_1),
        ADDRESS_LINE_2("legal_entity.address.line2", R.string.line_2),
        ADDRESS_POSTAL_CODE("legal_entity.address.postal_code", R.string.postal_code),
        ADDRESS_STATE("legal_entity.address.state", R.string.state),
        PERSONAL_ADDRESS_CITY("legal_entity.personal_address.city", R.string.city),
        PERSONAL_ADDRESS_LINE_1("legal_entity.personal_address.line1", R.string.line_1),
        PERSONAL_ADDRESS_LINE_2("legal_entity.personal_address.line2", R.string.line_2),
        PERSONAL_ADDRESS_POSTAL_CODE("legal_entity.personal_address.postal_code", R.string.postal_code),
        PERSONAL_ADDRESS_STATE("legal_entity.personal_address.state", R.string.state),
        BUSINESS_NAME("legal_entity.business_name", R.string.business_name),
        BUSSINESS_TAX_ID("legal_entity.business_tax_id", R.string.business_tax_id),
        SSN_LAST_4("legal_entity.ssn_last_4", R.string.enter_last_4_digit_of_ssn),
        PERSONAL_ID_NUMBER("legal_entity.personal_id_number", R.string.personal_id_number),
        DOCUMENT("legal_entity.verification.document", R.string.document),
        EMAIL("legal_entity.email", R.string.email),
        PHONE_NUMBER("legal_entity.phone", R.string.phone),
        ADDITIONAL_DOCUMENT("legal_entity.verification.additional_document", R.string.additional_document),
        COMPANY_PHONE_NUMBER("legal_entity.company_phone", R.string.company_phone_number);

        public final String id;
        public final int label;

        StripeField(String id, int label) {
            this.id = id;
            this.label = label;
        }

        /**
         * Exact, case-sensitive match. An unknown or null id returns null rather than a default
         * constant, so callers need a null check.
         */
        public static StripeField getStripeFieldByValue(String id) {
            StripeField stripeField = null;
            for (StripeField availableStatus : StripeField.values()) {
                if (availableStatus.id.equals(id)) {
                    stripeField = availableStatus;
                    break;
                }
            }
            return stripeField;
        }
    }

    enum StripeDocumentType {
        BUSINESS_LOGO("business_logo", R.string.business_logo, "GIF, JPEG, PNG"),
        CUSTOMER_SIGNATURE("customer_signature", R.string.customer_signature, "JPG, PNG"),
        DISPUTE_EVIDENCE("dispute_evidence", R.string.dispute_evidence, "JPEG, PDF, PNG"),
        IDENTITY_DOCUMENT("identity_document", R.string.identity_document, "JPEG, PNG"),
        PCI_DOCUMENT("pci_document", R.string.pci_document, "PDF"),
        TAX_DOCUMENT_USER_UPLOAD("tax_document_user_upload", R.string.tax_document, "CSV, DOCX, JPG, PDF, PNG, XLS, XLSX");

        /**
         * fileFormats is comma-separated text for display; unlike StripeField, this enum has no
         * lookup method.
         */
        public final String id;
        public final int label;
        public final String fileFormats;

        StripeDocumentType(String id, int label, String fileFormats) {
            this.id = id;
            this.label = label;
            this.fileFormats = fileFormats;
        }

    }

    // Numbering differs from the STRIPE_ACCOUNT_STATUS interface below: here PENDING is 0 and
    // REJECTED is 3, there REJECTED is 0 and PENDING is 2, so a number has to be read with the
    // scheme it came from.
    enum StripeAccountStatus {
        PENDING(0, R.string.pending, R.color.pending_status),
        VERIFIED(1, R.string.verified, R.color.status_successful),
        UNVERIFIED(2, R.string.unverified, R.color.unverified_status),
        REJECTED(3, R.string.rejected, R.color.rejected_status);

        final int id;
        public final int label;
        public final int colorCode;

        StripeAccountStatus(int id, int label, int colorCode) {
            this.id = id;
            this.label = label;
            this.colorCode = colorCode;
        }

        /**
         * Returns null for any id outside 0 to 3.
         */
        public static StripeAccountStatus getStripeFieldByValue(int id) {
            StripeAccountStatus stripeField = null;
            for (StripeAccountStatus documentType : StripeAccountStatus.values()) {
                if (documentType.id == id) {
                    stripeField = documentType;
                    break;
                }
            }
            return stripeField;
        }

    }

    enum PayoutMethods {
        UPI(1, R.string.upi),
        BANK_DETAILS(2, R.string.bank_details),
        PAYTM(3, R.string.paytm);

        final int id;
        public final int label;

        PayoutMethods(int id, int label) {
            this.id = id;
            this.label = label;
        }

        /**
         * A static method named after its own enum; ids 1 to 3 map to their methods and any other
         * id returns null.
         */
        public static PayoutMethods PayoutMethods(int id) {
            PayoutMethods stripeField = null;
            for (PayoutMethods documentType : PayoutMethods.values()) {
                if (documentType.id == id) {
                    stripeField = documentType;
                    break;
                }
            }
            return stripeField;
        }

    }

    interface StripeConstants {
        String LEGAL_ENTITY = "legal_entity";
        String BANK_DETAILS = "bank_details";
        String FIRST_NAME = "first_name";
        String LAST_NAME = "last_name";
        String FIELDS_NEEDED = "fields_needed";
        String VERIFICATION = "verification";
        String ACCOUNT_NUMBER = "account_number";
        String PERSONAL_ID_NUMBER = "personal_id_number";
        String SSN_LAST_4 = "ssn_last_4";
        String ADDRESS = "address";
        String PERSONAL_ADDRESS = "personal_address";
    }

    interface BankAccountType {
        String INDIVIDUAL = "individual";
        String COMPANY = "company";
    }

    interface STRIPE_ACCOUNT_STATUS {
        int REJECTED = 0;
        int VERIFIED = 1;
        int PENDING = 2;
        int UNVERIFIED = 3;
    }

    interface DistanceType {
        String MILE = "MILE";
        String KM = "KM";
    }

    interface MapPlanType {
        int STANDARD = 1;
        int PREMIUM = 2;
    }

    interface GoogleApiResultStatus {
        String OK = "OK";
        String ZERO_RESULTS = "ZERO_RESULTS";
        String REQUEST_DENIED = "REQUEST_DENIED";
    }

    interface AcknowledgementType {
        int ACKNOWLEDGE = 0;
        int ACCEPT_DECLINE = 1;
        int NONE=2;
    }

    // Folder names carry no leading or trailing slash, so a path joined from them needs its own
    // separators.
    interface AWSFolder {
        String TASK_AUDIOS = "task_audios";
        String TASK_IMAGES = "task_images";
        String TASK_DOCS = "task_docs";
        String ACKNOWLEDGEMENT_IMAGES = "acknowledgement_images";
        String FACE_COMPARE_ATTEMPTS = "face_compare_attempts";
    }

    // Values are written as a count times 1000, giving 1000, 3000 and 5000, the same scale as
    // NO_OF_MILLIS_IN_SECONDS.
    interface TimeRange {
        long LOCATION_FETCH_INTERVAL = 1000;
        long LOCATION_FASTEST_INTERVAL = 3 * 1000;

        long LOCATION_REFRESH_INTERVAL = 5 * 1000;
    }

    // Numbers are declared out of order, with REJECTED 5 after RESUBMIT_VERIFICATION 6; no number
    // is used twice.
    interface RegistrationStatus {
        int VERIFIED = 1;
        int OTP_PENDING = 2;
        int OTP_VERIFIED = 3;
        int VERIFICATION_PENDING = 4;
        int RESUBMIT_VERIFICATION = 6;
        int REJECTED = 5;
        int ACKNOWLEDGMENT_PENDING = 7;
    }

    interface DateFormat {
        /**
         * Patterns use SimpleDateFormat letters: HH is the hour from 0 to 23, hh the hour from 1
         * to 12, and aa the AM/PM marker, so each 12-hour pattern here includes aa to stay
         * unambiguous.
         */
        String STANDARD_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        /**
         * The T is quoted, so it prints as a literal letter between the date and the 12-hour time.
         */
        String END_USER_DATE_FORMAT = "dd MMM, yyyy'T'hh:mm aa";
        String STANDARD_DATE_FORMAT_12 = "yyyy-MM-dd hh:mm aa";
        /**
         * The Z is quoted, so it is literal text, not a zone offset: the output ends in Z whatever
         * zone the formatter uses, and it reads as UTC only when the formatter's zone is UTC.
         */
        String STANDARD_DATE_FORMAT_TZ = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        String TIME_FORMAT_12 = "hh:mm aa";
        String TIME_FORMAT_24 = "HH:mm";
        /**
         * yy is a two-digit year and MMM a short month name in the formatter's locale.
         */
        String ONLY_DATE = "dd-MMM-yy";
        String CUSTOM_FIELD_DATE = "yyyy/MM/dd";
        String CUSTOM_FIELD_DATE_TIME = "yyyy/MM/dd hh:mm aa";
        String END_USER_DATE_TIME_FORMAT = "dd MMM, yyyy, hh:mm aa";
        String END_USER_DATE_TIME_FORMAT_WITHOUT_YEAR = "dd MMM, hh:mm aa";
        /**
         * Same pattern as the constant above, so both produce identical text.
         */
        String END_USER_DATE_TIME_FORMAT_WITHOUT_YEAR_WITH_MMM = "dd MMM, hh:mm aa";
        /**
         * MMMM spells the month in full and EEE gives the short weekday name, both in the
         * formatter's locale.
         */
        String HISTORY_FORMAT = "dd MMMM yyyy (EEE)";
        String HISTORY_DATE_FORMAT = "yyyy-MM-dd";
        /**
         * Contains a newline and a space, so the date and the time print on two lines with the
         * time indented by one space.
         */
        String END_USER_DATE_TIME_FORMAT_FOR_WALLET = "dd MMM yyyy\n hh:mm aa";
    }

    interface LogsFile {
        /**
         * Names carry no extension; FileType.LOG_FILE pairs the logs directory with the .log
         * suffix.
         */
        String LOG_UNFILTERED_LOCATION = "log_unfiltered_loc_details";
        String LOG_FILTERED_LOCATION = "log_filtered_location";
        String LOG_INSERT_LOCATION = "log_inserted_location";
        String LOG_BATTERY = "log_battery";
        String LOG_LOCATION_SEND = "log_location_send";
        String LOG_API_FAIL = "log_location_api_fail";
    }


    interface LocationPriority {
        int LOW = 0;
        int BALANCED = 1;
        int BEST = 2;
    }

    // Each mode holds a refresh rate, a minimum refresh rate, an update frequency and whether it
    // needs GPS; every constant passes true for GPS.
    enum LocationMode {
        /**
         * FOREGROUND_MODE and LOW_ACCURACY take their update frequency from
         * NO_OF_SECONDS_IN_MINUTE, so both get 60, and changing that constant changes them too.
         */
        FOREGROUND_MODE(60, 1, NO_OF_SECONDS_IN_MINUTE, true),
        LOW_ACCURACY(20, 1, NO_OF_SECONDS_IN_MINUTE, true),
        MEDIUM_ACCURACY(15, 1, 30, true),
        HIGH_ACCURACY(2, 1, 10, true);

        private int refreshRate;
        private int minRefreshRate;
        private int locationUpdateFrequency;
        private boolean requireGps;

        LocationMode(int refreshRate, int minRefreshRate, int locationUpdateFrequency, boolean requireGps) {
            this.refreshRate = refreshRate;
            this.minRefreshRate = minRefreshRate;
            this.locationUpdateFrequency = locationUpdateFrequency;
            this.requireGps = requireGps;
        }

        /**
         * Type 0 gives LOW_ACCURACY and 2 gives HIGH_ACCURACY, while 3 shares the default branch
         * with every other value, including 1 and negatives, and gives MEDIUM_ACCURACY.
         * FOREGROUND_MODE is never returned here.
         */
        public static LocationMode getLocationMode(int type) {
            final LocationMode mode;
            switch (type) {
                case 0:
                    mode = LOW_ACCURACY;
                    break;
                case 2:
                    mode = HIGH_ACCURACY;
                    break;
                case 3:
                default:
                    mode = MEDIUM_ACCURACY;
                    break;
            }
            return mode;
        }

        public int getLocationRefreshFrequency() {
            return refreshRate;
        }

        public int getMinRefreshRate() {
            return minRefreshRate;
        }

        public int getLocationUpdateFrequency() {
            return locationUpdateFrequency;
        }

        public boolean requireGps() {
            return requireGps;
        }
    }


    // 0 means none, and 1 and 2 name the two kinds, the same numbers held in
    // WalletFilterType.value; Wallettype below follows the same scheme.
    interface TransactionType {
        int NONE = 0;
        int DEBIT = 1;
        int CREDIT = 2;
    }

    interface Wallettype {
        int NONE = 0;
        int WALLET = 1;
        int CREDITS = 2;
    }

    String INTENT_NEW_LOCATION = "obvalin.location_fused";
    // Full-word modes, kept apart from the one-letter GoogleMapsNavigationModes that TransportType
    // uses; a value from one set does not match the other.
    interface GoogleMapDirectionModes {
        String DRIVING = "driving";
        String WALKING = "walking";
        String BICYCLING = "bicycling";
    }

    interface GoogleMapsNavigationModes {
        String DRIVING = "d";
        String WALKING = "w";
        String BICYCLING = "b";
    }

    interface AddNewTaskLayoutType {
        int PICKUP_DELIVERY = 0;
        int APPOINTMENT = 1;
        int FOS = 2;
        int PICKUP = 3;
        int DELIVERY = 4;
    }

    interface FaceCompare {
        int THRESHOLD = 90;
    }
    interface TaskDetailsFieldType {
        int APP_OPTIONAL_FIELD = 1;
        int CUSTOM_FIELD = 2;
    }
    interface AutoAssignmentType {
        int ONE_BY_ONE = 1;
        int SEND_TO_ALL = 2;
        int SEND_BATCH_WISE = 3;
        int ROBIN_ROUND = 4;
        int NEAREST_AVAILABLE = 5;
        int FIFO = 6;
        int TAG_BASED = 7;
    }

    interface HippoType {
        int OBVALIN_CUSTOMER_APP = 4;
        int YELO_CUSTOMER_APP = 7;
    }

    interface MapType {
        int JUNGLE_MAPS = 0;
        int HERE_MAPS = 1;
        int GOOGLE_MAPS = 2;
        int MAPBOX = 3;
    }
    // The methods tab is index 0 and the history tab index 1, declared here in reverse of that
    // order.
    int PAYTM_HISTORY_TAB = 1;
    int PAYTM_METHODS_TAB = 0;
}
