/*
 * Groups the app's integer constants by purpose. These include codes that tag activity and picker
 * results and permission requests, snackbar styles, image sources, notification and error kinds,
 * and update or account prompts. An enum maps numeric server status values back to named cases.
 * Members of an interface are implicitly public, static and final, so callers read them as
 * Codes.Request.X without creating anything.
 */
package obvalin.appdata;

public interface Codes {

    /**
     * The values in this group are all distinct but not in numeric order, and 16061 and 900 sit
     * outside the 5xx run. Check the whole list before adding a code, because a repeated number
     * would make two requests indistinguishable when a result comes back.
     */
    interface Request {
        int LOCATION_ACCESS_REQUEST = 502;
        int OPEN_DEVELOPER_SETTINGS = 503;
        int OPEN_TASK_ACTIVITY = 507;
        int OPEN_SETTINGS_ACTIVITY = 508;
        int OPEN_NOTIFICATION_ACTIVITY = 510;
        int OPEN_CAMERA_CUSTOM_FIELD_IMAGE = 512;
        int OPEN_GALLERY_CUSTOM_FIELD_IMAGE = 513;
        int OPEN_CAMERA_ADD_IMAGE = 514;
        int OPEN_GALLERY_ADD_IMAGE = 515;
        int OPEN_CHECKLIST_ACTIVITY = 517;
        int OPEN_ADD_TASK_ACTIVITY = 519;
        int OPEN_GET_ADDRESS_ACTIVITY = 520;
        int OPEN_SUBTASK_ACTIVITY = 521;
        int OPEN_SCANNER_ADD_BARCODE = 523;
        int OPEN_SCANNER_CUSTOMFIELD_BARCODE = 525;
        int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 527;
        int OPEN_EDIT_AVAILABILITY_ACTIVITY = 528;
        int OPEN_AVAILABILITY_ACTIVITY = 529;
        int OPEN_PROFILE_ACTIVITY = 530;
        int OPEN_RELATED_TASK_ACTIVITY = 531;
        int OPEN_INVOICE_ACTIVITY = 533;
        int OPEN_EARNING_ACTIVITY = 534;
        int OPEN_EARNINGS_DETAILS_ACTIVITY = 535;
        int OPEN_PRICING_DETAILS_ACTIVITY = 536;
        int REQ_CODE_PLAY_SERVICES_RESOLUTION = 16061;
        int OPEN_SEARCH_TEMPLATE_ACTIVITY = 537;
        int OPEN_EDIT_IMAGE_ACTIVITY = 538;
        int OPEN_WEBVIEW_ACTIVITY = 539;
        int OPEN_NEW_TASK_ACTIVITY = 540;
        int OPEN_EDIT_IMAGE_ACTIVITY_CUSTOM_FIELD = 541;
        int OPEN_DOCUMENT_PICKER = 546;
        int OPEN_ADDITIONAL_DOCUMENT_PICKER = 557;
        int UNEXPECTED_END_OF_STREAM = 900;
        int OPENED_HISTORY_ACTIVITY = 549;
        int OPEN_KYC_ACTIVITY = 548;
        int PLACE_AUTOCOMPLETE_REQUEST_CODE = 550;
        int OPEN_CAPACITY_MANAGEMENT = 558;
        int OPEN_PAYOUT_ACTIVITY = 559;
        int OPEN_PAYTM_DETAILS = 560;
        int OPEN_EDIT_TASK_ACTIVITY = 551;
        int OPEN_TAXI_ACTIVITY = 552;
        int OPEN_FREELANCER_ACTIVITY = 553;
        int VERIFY_BARCODE_REQUEST = 554;
        int VERIFY_BARCODE_AT_DELIVERY_AUTOMATICALLY = 555;
        int VERIFY_BARCODE_AT_DELIVERY_MANUALLY = 556;
        int OPEN_DOCUMENT_CAMERA_PICKER = 547;
    }

    @SuppressWarnings("unused")
    interface SnackBarType {
        int ERROR = 0;
        int SUCCESS = 1;
        int MESSAGE = 2;
    }

    interface ImageSelection {
        int CAPTURE_FROM_CAMERA = 301;
        int PICK_FROM_GALLERY = 302;
    }

    /**
     * Permission codes live in their own group, separate from Request, and each value appears only
     * once here.
     */
    interface Permission {
        int LOCATION = 1;
        int CAMERA = 2;
        int READ_FILE = 3;
        int OPEN_GALLERY = 4;
        int SAVE_BITMAP = 5;
        int READ_PHONE_STATE = 6;
        int READ_AUDIO_FILE = 7;
        int READ_WRITE_STORAGE = 9;
        int REQUEST_PERMISSION_CODE_VIDEO_CALL = 72;
        int REQUEST_PERMISSION_DOWNLOAD_FILE = 10;
        int STRIPE_PERMISSION = 11;
        int BACKGROUND_LOCATION = 12;
    }

    interface NotificationType {
        int METERING_NOTIFICATION = 1450;
    }

    interface Error {
        int NO_FLEET_INFO = 801;
        int JSON_PARSING = 802;
        int NO_ACCESS_TOKEN = 803;
    }

    /**
     * Each constant carries the number it stands for, and get is the only way shown to turn a
     * number back into a constant.
     */
    enum StatusCode {
        NONE(0),
        ACTION_COMPLETE(200),
        SHOW_ERROR_MESSAGE(201),
        STRIPE_ERROR_MESSAGE(202),
        INVALID_ACCESS_TOKEN(101),
        PICK_UP_INCOMPLETE(410),
        BILLING_PLAN_EXPIRED(401),
        PARAMETER_MISSING(100),
        TASK_DELETED(501),
        AVAIBALITY_STATUS_CHANGED(210),
        REQUEST_ERROR(400),
        EXECUTION_ERROR(404),
        NETWORK_ERROR(411),
        PARSING_ERROR(413),
        SESSION_EXPIRE(101);

        private final int statusCode;

        StatusCode(final int statusCode) {
            this.statusCode = statusCode;
        }

        /**
         * Scans values() in declaration order and returns the first constant whose number matches,
         * or NONE when none does; for example get(999) gives NONE. INVALID_ACCESS_TOKEN and
         * SESSION_EXPIRE both hold 101, and INVALID_ACCESS_TOKEN is declared first, so get(101)
         * always returns INVALID_ACCESS_TOKEN.
         */
        public static StatusCode get(int statusCode) {
            StatusCode status = NONE;
            for (StatusCode value : StatusCode.values()) {
                if (value.getStatusCode() == statusCode) {
                    status = value;
                    // Stopping at the first match is what lets declaration order decide between
                    // constants that share a number, so reordering the constants can change
                    // results.
                    break;
                }
            }
            return status;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }

    interface Purpose {
        int ASK_UPDATE = 603;
        int FORCE_UPDATE = 604;
        int CHECK_PASSWORD = 605;
        int ASK_USER_CHECK_EMAIL = 606;
    }
}
