package obvalin.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import obvalin.retrofit2.BaseResponse;

/**
 * Model class to receive the application id of the user
 */

public class RealmResponse extends BaseResponse {

    @SerializedName("app_id")
    @Expose
    private String appId;

    /**
     * Never returns null: a null or empty app_id both come back as an empty string.
     */
    public String getAppId() {
        return appId != null && !appId.isEmpty() ? appId : "";
    }

}
