/*
 * Fetches a driving route between two coordinates from the directions endpoint of
 * RestClient.getJungleMapsApi() and returns it through ApiCallBack. Both public methods go through
 * the private apiDirections. It builds the request from the fleet's MapConfig, enqueues it
 * asynchronously and maps each outcome to onDataObtained or onFailure. The wrappers then reduce
 * the response to its first path, either as raw path data or as a styled PolylineOptions.
 * getInstance hands out one shared instance that holds no other state.
 */
package obvalin.utility.apis;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Dependencies;
import obvalin.metering.utils.MapUtils;
import obvalin.model.jungleworks.MapConfig;
import obvalin.retrofit2.RestClient;
import obvalin.utility.Log;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Utils;

public class GAPIDirections {
    private static GAPIDirections gapiDirections;

    public static GAPIDirections getInstance() {
        if (gapiDirections == null) {
            gapiDirections = new GAPIDirections();
        }
        return gapiDirections;
    }

    /**
     * Chooses provider credentials by mapConfig.getType(): 1 uses getHereMap(), 2 uses
     * getGoogleMap() and 3 uses getMapBox(). Any other type returns an empty map, so only the
     * common fields are sent.
     */
    private static HashMap<String, Object> getMapTypeParam(MapConfig mapConfig) {
        HashMap<String, Object> param = new HashMap<>();
        if (mapConfig.getType() == 1) {
            param.put("app_id", mapConfig.getHereMap().getAppId());
            param.put("app_code", mapConfig.getHereMap().getAppCode());
        } else if (mapConfig.getType() == 2) {
            // The client id and signature pair is used only when both have data; otherwise the
            // single api_key is sent.
            if (Utils.hasData(mapConfig.getGoogleMap().getClientId()) &&
                    Utils.hasData(mapConfig.getGoogleMap().getSignature())) {
                param.put("client_id", mapConfig.getGoogleMap().getClientId());
                param.put("signature", mapConfig.getGoogleMap().getSignature());
            } else {
                param.put("api_key", mapConfig.getGoogleMap().getApiKey());
            }
        } else if (mapConfig.getType() == 3) {
            param.put("access_token", mapConfig.getMapBox().getAccessToken());
        }

        return param;
    }

    private void apiDirections(
            Context context,
            LatLng source,
            LatLng destination,
            ApiCallBack<DirectionData.Data> callback
    ) {
        MapConfig mapConfig = AppManager.getInstance().getFleetInfo(context).getMapConfig();

        // The endpoint takes an ordered array, source first and destination second, with each
        // coordinate as a string; for example (12.5, 77.25) becomes {"lat":"12.5","lng":"77.25"}.
        JSONArray points = new JSONArray();
        try {
            JSONObject current = new JSONObject();
            current.put("lat", String.valueOf(source.latitude));
            current.put("lng", String.valueOf(source.longitude));
            points.put(current);

            JSONObject distination = new JSONObject();
            distination.put("lat", String.valueOf(destination.latitude));
            distination.put("lng", String.valueOf(destination.longitude));
            points.put(distination);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("points==", "Point array==" + points);

        HashMap<String, Object> param = new HashMap<>();
        param.put("points", points);
        param.put("driving_mode", "car");
        param.put("offering", 1);
        param.put("type", Dependencies.getChannel(context));

        // A null MapConfig sends the request without options, credentials or fm_token. An
        // exception while reading nested configs is printed, and the request still goes out with
        // the fields added before it.
        try {
            if (mapConfig != null) {
                param.put("options", mapConfig.getType());
                param.putAll(getMapTypeParam(mapConfig));
                param.put("fm_token", mapConfig.getJungleMap().getAndroid_fm_key());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Asynchronous: results reach callers only through the ApiCallBack, never as a return
        // value.
        RestClient.getJungleMapsApi().getJungleMapsDirectionApi(param).enqueue(new Callback<BaseModel>() {
            @Override
            public void onResponse(@NotNull Call<BaseModel> call, @NotNull Response<BaseModel> response) {
                // If conversion or the caller's onDataObtained throws, the body's message is
                // reported through onFailure. So an exception in the wrappers below, such as
                // get(0) on an empty path list, also ends in onFailure.
                if (response.body() != null) {
                    try {
                        DirectionData.Data data = response.body().toResponseModel(DirectionData.Data.class);

                        callback.onDataObtained(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailure(response.body().getMessage());
                    }
                } else {
                    // Retrofit returns a null body for non-success HTTP statuses, and that case
                    // reports the generic no-data text.
                    callback.onFailure(context.getString(R.string.no_data_found));
                }
            }

            @Override
            public void onFailure(@NotNull Call<BaseModel> call, @NotNull Throwable t) {
                // Offline devices get the not-connected text; online ones get the throwable's
                // message, passed to Utils.assign with the generic error string.
                if (NetworkUtils.isDeviceOnline(context)) {
                    callback.onFailure(Utils.assign(t.getMessage(), context.getString(R.string.some_error_occurred)));
                } else {
                    callback.onFailure(context.getString(R.string.not_connected_to_internet_text));
                }
            }
        });
    }


    /**
     * Builds an 8-pixel line in the accent color from paths[0] after MapUtils decodes its encoded
     * points; failures are forwarded unchanged.
     */
    public void getPolyLineOptionsFromDirection(
            Context context,
            LatLng source,
            LatLng destination,
            ApiCallBack<PolylineOptions> apiCallBack
    ) {
        apiDirections(context, source, destination, new ApiCallBack<DirectionData.Data>() {
            @Override
            public void onDataObtained(DirectionData.Data directionResponse) {

                List<LatLng> list = MapUtils.decodeDirectionsPolyline(directionResponse.getPaths().get(0).getPoints());
                PolylineOptions polylineOptions = new PolylineOptions()
                        .width(8f)
                        .color(ContextCompat.getColor(context, R.color.accent));
                // Adds each consecutive pair, so interior points appear twice: A, B, C gives A, B,
                // B, C. With fewer than two points the loop never runs and the line is empty.
                for (int z = 0; z < list.size() - 1; z++) {
                    LatLng src = list.get(z);
                    LatLng dest = list.get(z + 1);
                    polylineOptions.add(new LatLng(src.latitude, src.longitude),
                            new LatLng(dest.latitude, dest.longitude));
                }

                apiCallBack.onDataObtained(polylineOptions);
            }

            @Override
            public void onFailure(String errorMsg) {
                apiCallBack.onFailure(errorMsg);
            }
        });
    }


    /**
     * Same request, but passes paths[0] through as it is instead of drawing it.
     */
    public void getPathFromDirection(
            Context context,
            LatLng source,
            LatLng destination,
            ApiCallBack<DirectionData.Path> apiCallBack
    ) {
        apiDirections(context, source, destination, new ApiCallBack<DirectionData.Data>() {
            @Override
            public void onDataObtained(DirectionData.Data directionResponse) {
                apiCallBack.onDataObtained(directionResponse.getPaths().get(0));
            }

            @Override
            public void onFailure(String errorMsg) {
                apiCallBack.onFailure(errorMsg);
            }
        });
    }
}
