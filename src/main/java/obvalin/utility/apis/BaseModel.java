package obvalin.utility.apis;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import obvalin.retrofit2.BaseResponse;

/**
 * Reply of the jungle-maps calls read with a plain retrofit Callback; "data" is converted on demand
 */
public class BaseModel extends BaseResponse {

    @SerializedName("data")
    private JsonElement data;

    public <T> T toResponseModel(Class<T> classRef) {
        return new Gson().fromJson(data, classRef);
    }
}
