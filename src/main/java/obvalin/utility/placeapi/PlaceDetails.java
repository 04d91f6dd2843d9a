package obvalin.utility.placeapi;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import obvalin.model.subtask.Location;
import obvalin.retrofit2.BaseResponse;

/**
 * Reply of the place details: {"status", "message", "data": {"results": [{"geometry": {"location": {"lat", "lng"}}}]}}
 */
public class PlaceDetails extends BaseResponse {

    @SerializedName("data")
    private ResultData data;

    public ResultData getResultData() {
        return data;
    }

    public static class ResultData {
        @SerializedName("results")
        private List<Result> results;

        public List<Result> getResults() {
            return results;
        }
    }

    public static class Result {
        @SerializedName("geometry")
        private Geometry geometry;

        public Geometry getGeometry() {
            return geometry;
        }
    }

    public static class Geometry {
        @SerializedName("location")
        private Location location;

        public Location getLocation() {
            return location;
        }
    }
}
