/*
 * Gson-mapped summary of a travelled path: elapsed seconds, distance in metres with its unit
 * setting, the count of completed tasks and the path points. The getters convert the raw values
 * into hours and into km or miles for display.
 */
package obvalin.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;

public final class PathHistoryData {

    @SerializedName("time_in_sec")
    @Expose
    private Integer timeInSec;

    @SerializedName("distance_in")
    @Expose
    private String distanceUnit;

    @SerializedName("distance_in_metres")
    @Expose
    private String distanceInMetres;

    @SerializedName("completed_tasks")
    @Expose
    private Integer completedTasks;

    @SerializedName("path_history")
    @Expose
    private List<PathHistory> pathHistory = new ArrayList<>();

    /**
     * The factor is 1/3600, so 7200 seconds give about 2.0 hours; a null time gives 0.
     */
    public float getTimeInHour() {
        // seconds to hours
        return timeInSec == null ? 0F : timeInSec * 0.000277778F;
    }

    /**
     * Any unit other than "KM" (ignoring case) converts to miles, while a null unit means km. For
     * example, 5000 metres give 5.0 km or about 3.107 miles. A null or unparseable distance gives
     * 0.
     */
    public float getDistance() {
        double unit;
        if (distanceUnit != null && !distanceUnit.equalsIgnoreCase("KM")) {
            // miles
            unit = 0.000621371d;
        } else {
            // KM
            unit = 0.001;
        }

        double distanceInDouble = 0d;
        try {
            distanceInDouble = Double.parseDouble(distanceInMetres);
        } catch (Exception e) {
        }

        return Float.parseFloat(String.valueOf(distanceInDouble * unit));
    }

    public Integer getCompletedTasks() {
        return completedTasks;
    }

    public List<PathHistory> getPathHistory() {
        return pathHistory;
    }

    /**
     * Uses the same unit test as getDistance, so the label always matches the converted number.
     */
    public String getDistanceUnit(Context context) {
        if (distanceUnit != null && !distanceUnit.equalsIgnoreCase("KM")) {
            // miles
            return Restring.getString(context, R.string.miles_covered_text);
        }
        // KM
        return Restring.getString(context, R.string.km_covered_text);
    }
}
