package obvalin.retrofit2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply whose "data" is kept as raw JSON and converted on demand.
 */
public class CommonResponse extends BaseResponse {

    @SerializedName("data")
    @Expose
    private JsonElement data;

    @SerializedName("app_id")
    @Expose
    private String appId;

    public <T> T toResponseModel(Class<T> classRef) {
        return new Gson().fromJson(data, classRef);
    }

    /**
     * @return data as text: the string itself if data is a JSON string, else its JSON
     */
    public String getData() {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        return data.isJsonPrimitive() ? data.getAsString() : data.toString();
    }

    /**
     * @return data as plain Java objects (String, Double, Boolean, List or Map)
     */
    public Object getDataObject() {
        return new Gson().fromJson(data, Object.class);
    }

    public String getAppId() {
        return appId != null ? appId : "";
    }
}
