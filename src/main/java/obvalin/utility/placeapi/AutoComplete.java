package obvalin.utility.placeapi;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import obvalin.retrofit2.BaseResponse;

/**
 * Reply of the place search: {"status", "message", "data": [prediction, ...]}
 */
public class AutoComplete extends BaseResponse {

    @SerializedName("data")
    private ArrayList<Predictions> data;

    public ArrayList<Predictions> getPredictions() {
        return data;
    }
}
