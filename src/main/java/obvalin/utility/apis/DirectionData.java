package obvalin.utility.apis;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * "data" of the directions reply: {"paths": [{"points": "<encoded polyline>"}]}
 */
public class DirectionData {

    public static class Data {
        @SerializedName("paths")
        private List<Path> paths;

        public List<Path> getPaths() {
            return paths;
        }
    }

    public static class Path {
        @SerializedName("points")
        private String points;

        public String getPoints() {
            return points;
        }
    }
}
