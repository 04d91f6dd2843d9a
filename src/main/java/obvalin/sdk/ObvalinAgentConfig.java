/*
 * Drives the SDK's driver login and its launch of the home screen. The host calls
 * initObvalinConfig first, which stores the config and credentials through Dependencies and Prefs,
 * then either logs in or reports success to the listener. triggerToObvalin later opens the SDK,
 * logging in first if no login data is stored. Each step is an asynchronous Retrofit request:
 * login saves the login data and action rules, and a second chain runs getAccessToken, then
 * getFleetDetails, then turnOnFleetDuty, ending by starting HomeActivity for result. Static state
 * ties these together: requestCode chooses between notifying the listener and handing login data
 * to LoginDataParser, and inProgressLogin blocks a second trigger.
 */
package obvalin.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.lifecycle.LifecycleObserver;

import java.util.ArrayList;
import java.util.HashMap;

import obvalin.activities.HomeActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Dependencies;
import obvalin.appdata.LoginDataParser;
import obvalin.listener.OnObvalinSDKListener;
import obvalin.location.LocationUtils;
import obvalin.model.FleetInfo;
import obvalin.model.LoginData;
import obvalin.model.userdata.RuleDefinationLocal;
import obvalin.model.userdata.RuleDefinition;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.sdk.models.Data;
import obvalin.utility.Prefs;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

public class ObvalinAgentConfig implements LifecycleObserver {
    private static final String TAG = ObvalinAgentConfig.class.getSimpleName();
    /**
     * Created lazily; only handler is per-instance, and every other field is static and shared by
     * the static methods.
     */
    private static ObvalinAgentConfig mInstance;
    /**
     * -1 means setup through initObvalinConfig without launching. Any other value came from
     * triggerToObvalin, decides whether login shows a loader, and is passed on as the request code
     * when HomeActivity is started for result.
     */
    public static int requestCode;
    private static OnObvalinSDKListener onObvalinSDKListener;
    /**
     * Set by login and by the stored-data path of triggerToObvalin. Cleared by login's callbacks
     * or by the 3-second delayed task.
     */
    private static boolean inProgressLogin;
    /**
     * A Handler made without a Looper binds to the current thread's Looper, so getInstance must
     * first run on a thread that has one, such as the main thread.
     */
    Handler handler = new Handler();

    private ObvalinAgentConfig() {
    }

    public static ObvalinAgentConfig getInstance() {
        if (mInstance == null) {
            mInstance = new ObvalinAgentConfig();
        }
        return mInstance;
    }

    /**
     * this method launches main screen of obvalin SDK
     *
     * @param requestCode parameter to get result/status of launching call
     */
    public void triggerToObvalin(Activity context, int requestCode) {
        // Writes the static field, so the value is seen by login's callbacks and by
        // turnOnFleetDuty.
        this.requestCode = requestCode;
        // Stored agent data exists only after initObvalinConfig, so without it the call just shows
        // an error.
        if (Dependencies.getSDKAgentData(context) == null) {
            Utils.snackBar(context, context.getString(R.string.obvalin_sdk_error), Toast.LENGTH_SHORT);
            return;
        }
        if (inProgressLogin) {
            Utils.snackBar(context, context.getString(R.string.please_wait), Toast.LENGTH_SHORT);
            return;
        }
        // Example: triggerToObvalin(activity, 100) with nothing saved calls login; its success
        // sees requestCode 100 and parses the result instead of notifying the listener.
        if (Dependencies.getLoginData(context) == null) {
            login(context, Dependencies.getSDKAgentData(context).getUserName(), Dependencies.getSDKAgentData(context).getApiKey());
        } else {
            // The flag is cleared after a fixed 3000 ms, not when parsing ends, so any trigger
            // within those 3 seconds gets the please-wait message.
            inProgressLogin = true;
            new LoginDataParser(context).parseLoginData2(Dependencies.getLoginData(context));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inProgressLogin = false;
                }
            }, 3000);
        }
    }

    /**
     * this method init given driver profile and completes the login process
     */
    public static void initObvalinConfig(Activity context, ObvalinConfigAttributes config, OnObvalinSDKListener onObvalinSDKListener) {
        // Resetting to -1 makes login's callbacks report to the listener rather than launch the
        // home screen.
        ObvalinAgentConfig.requestCode = -1;
        ObvalinAgentConfig.onObvalinSDKListener = onObvalinSDKListener;
        Dependencies.saveDeviceToken(context, config.getDeviceToken());
        Dependencies.saveAccessToken(context, config.getAccessToken());
        Dependencies.saveDeviceType(context, config.getDeviceType());
        Dependencies.saveSDKAgentData(context, config);
        // Each coordinate is stored as the double's raw bit pattern in a long; readers must use
        // Double.longBitsToDouble to recover the value.
        Prefs.with(context).save("obvalin_latitude", Double.doubleToRawLongBits(config.getCaptureUserData().getLatitude()));
        Prefs.with(context).save("obvalin_longitude", Double.doubleToRawLongBits(config.getCaptureUserData().getLongitude()));

        AppManager.getInstance().setLanguage(context, config.getLanguage());

        // requestCode was just set to -1, so the else branch depends only on the listener being
        // non-null, and it makes no network call.
        if (Dependencies.getLoginData(context) == null) {
            login(context, Dependencies.getSDKAgentData(context).getUserName(), Dependencies.getSDKAgentData(context).getApiKey());
        } else if (requestCode == -1 && onObvalinSDKListener != null) {
            onObvalinSDKListener.onSuccess();
        }
    }

    /**
     * this method gets access token based on fleet_id id provided
     */
    private static void getAccessToken(final Activity context, final ObvalinConfigAttributes config) {
        // A non-empty token from the host skips the fleet lookup request.
        if (!Utils.isEmpty(config.getAccessToken())) {
            getFleetDetails(context, config.getAccessToken());
        } else {
            CommonParams commonParams = new CommonParams.Builder()
                    .add("api_key", Dependencies.getSDKAgentData(context).getApiKey())
                    .add("fleet_id", config.getFleetID())
                    .build();

            // Loader on, shared snackbar off; both failure paths here show their own error
            // snackbar instead.
            RestClient.getApiInterface(context).checkFleetDetails(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(context, true, false) {
                @Override
                protected void success(CommonResponse commonResponse) {

                    Data result = commonResponse.toResponseModel(Data.class);
                    if (result.getFleetDetails() != null) {
                        getFleetDetails(context, result.getFleetDetails().getaccess_token());
                    } else {
                        Utils.snackBar(context, context.getString(R.string.obvalin_sdk_error), Toast.LENGTH_SHORT);
                    }
                }

                @Override
                protected void failure(APIError error) {
                    Utils.snackBar(context, context.getString(R.string.obvalin_sdk_error), Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * this method register given driver profile to ObvaLin system
     */
    private static void registerObvalinDriver(final Activity context) {
        ObvalinConfigAttributes config = Dependencies.getSDKAgentData(context);
        String phone = "";
        // Strips the country code when the number contains it. Example: number "+911234" with code
        // "+91" becomes "1234", and the phone parameter is sent as "+91" + "1234".
        if (config.getCaptureUserData().getPhoneNumber().contains(config.getCaptureUserData().getCountryCode())) {
            phone = config.getCaptureUserData().getPhoneNumber().replace(config.getCaptureUserData().getCountryCode(), "");
        } else {
            phone = config.getCaptureUserData().getPhoneNumber();
        }

        // Example: app_name "My App" and phone "1234" give username "My_App1234", and the password
        // is the same phone digits. A missing app_name attribute would make this line fail.
        String name = ((String) config.getCaptureUserData().getCustom_attributes().get("app_name")).replaceAll(" ", "_");
        String userName = name + phone;
        String password = phone;

        CommonParams params = new CommonParams.Builder()
                .add("api_key", config.getApiKey())
                .add("first_name", config.getCaptureUserData().getFullName())
                .add("last_name", "")
                .add("phone", config.getCaptureUserData().getCountryCode() + phone)
                .add("timezone", -Dependencies.getTimeZoneInMinutes())
                .add("email", config.getCaptureUserData().getEmail())
                .add("device_type", Dependencies.getDeviceType(context))
                .add("transport_type", config.getTransportType())
                .add("team_id", config.getTeamId())
                .add("rule_id", config.getRuleId())
                .add("username", userName)
                .add("password", password)
                .build();

        RestClient.getApiInterface(context).addAgent(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(context, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {

                FleetInfo pojo = commonResponse.toResponseModel(FleetInfo.class);
                // Continues with getAccessToken using the stored config, so the host's access
                // token is used if present; otherwise one is looked up by fleet_id.
                if (pojo != null && pojo.getFleet_id() != null) {
                    getAccessToken(context, config);
                } else {
                    Utils.snackBar(context, context.getString(R.string.obvalin_sdk_error), Toast.LENGTH_SHORT);
                }
            }

            // Left empty; the shared resolver has already dismissed the loader and, with showError
            // on, shown the message.
            @Override
            public void failure(APIError error) {

            }
        });
    }

    /**
     * this method get fleet details based on access token passed to the method
     */
    private static void getFleetDetails(final Activity context, String accessToken) {
        // Saved before the request because turnOnFleetDuty reads the token back from Dependencies
        // rather than taking it as an argument.
        Dependencies.saveAccessToken(context, accessToken);

        CommonParams commonParams = new CommonParams.Builder()
                .add("device_type", Integer.toString(Dependencies.getDeviceType(context)))
                .add("access_token", accessToken)
                .add("device_token", Dependencies.getDeviceToken(context))
                .add("latitude", LocationUtils.getLastLatLng(context).latitude)
                .add("longitude", LocationUtils.getLastLatLng(context).longitude)
                .add("app_version", Dependencies.getAppVersionCode(context))
                .add("device_os", Dependencies.getDeviceOSVersion())
                .add("device_desc", Dependencies.getDeviceName())
                .add("imei_number", Dependencies.getDeviceId(context))
                .add("store_version", Dependencies.getAppVersionName(context))
                .add("bat_lvl", Utils.getBatteryLevel(context))
                .add("version", "v2")
                .add("apk_validation", 1)
                .build();
        RestClient.getApiInterface(context).fleetAccessTokenLogin(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(context, true, true) {
            @Override
            protected void success(CommonResponse commonResponse) {
                LoginData result = commonResponse.toResponseModel(LoginData.class);
                // Must be saved before turnOnFleetDuty, whose callbacks read the first FleetInfo
                // from the stored login data.
                Dependencies.saveLoginData(context, result);
                turnOnFleetDuty(context);
            }

            @Override
            protected void failure(APIError error) {

            }
        });
    }

    /**
     * this method login to obvalin system with provided username and api key
     */
    private static void login(final Activity context, String userName, String apiKey) {
        // Set before the request; both callbacks clear it.
        inProgressLogin = true;
        CommonParams commonParams = new CommonParams.Builder()
                .add("device_type", Integer.toString(Dependencies.getDeviceType(context)))
                .add("login_id", userName)
                .add("api_key", apiKey)
                .add("device_token", Dependencies.getDeviceToken(context))
                .add("latitude", LocationUtils.getLastLatLng(context).latitude)
                .add("longitude", LocationUtils.getLastLatLng(context).longitude)
                .add("app_version", Dependencies.getAppVersionCode(context))
                .add("device_os", Dependencies.getDeviceOSVersion())
                .add("device_desc", Dependencies.getDeviceName())
                .add("imei_number", Dependencies.getDeviceId(context))
                .add("store_version", Dependencies.getAppVersionName(context))
                .add("bat_lvl", Utils.getBatteryLevel(context))
                .add("version", "v2")
                .add("apk_validation", 1)
                .build();


        // The loader appears only on the launch path (requestCode not -1); the error snackbar is
        // always enabled.
        RestClient.getApiInterface(context).fleetLoginViaSDK(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(context, ObvalinAgentConfig.requestCode != -1, true) {
            @Override
            protected void success(CommonResponse commonResponse) {

                final LoginData result = commonResponse.toResponseModel(LoginData.class);
                Dependencies.saveLoginData(context, result);
                // Only the first FleetInfo entry's actions are used.
                ArrayList<RuleDefinition> ruleDefinition = result.getFleetInfo().get(0).getFleet_actions();

                // Actions are keyed by action type, so a later action with the same type replaces
                // an earlier one. A null list leaves the rule's map unset.
                HashMap<Integer, RuleDefinition> hashMap = new HashMap<>();
                RuleDefinationLocal rule = new RuleDefinationLocal();
                if (ruleDefinition != null) {
                    for (int i = 0; i < ruleDefinition.size(); i++) {
                        hashMap.put(ruleDefinition.get(i).getActionType(), ruleDefinition.get(i));
                    }
                    rule.setMapActionType(hashMap);
                }
                // Both branches save the rule, so an empty or unset map is stored as well.
                if (rule.getMapActionType() != null && rule.getMapActionType().size() > 0) {
                    Dependencies.saveActionType(context, rule);
                } else {
                    Dependencies.saveActionType(context, rule);
                }

                inProgressLogin = false;
                // Launch path hands the result to LoginDataParser; setup path notifies the
                // listener.
                if (requestCode != -1) {
                    new LoginDataParser(context).parseLoginData2(result);
                } else if (onObvalinSDKListener != null) {
                    onObvalinSDKListener.onSuccess();
                }
            }

            @Override
            protected void failure(APIError error) {
                inProgressLogin = false;
                // Only the setup path reports failure to the listener; the launch path relies on
                // the resolver's snackbar.
                if (requestCode == -1 && onObvalinSDKListener != null) {
                    onObvalinSDKListener.onFailure(error.getMessage());
                }
            }
        });
    }

    /**
     * this method turns on duty for the fleet and then opens the home screen
     */
    private static void turnOnFleetDuty(final Activity context) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(context))
                .add("is_available", 1)
                .add("latitude", LocationUtils.getLastLatLng(context).latitude)
                .add("longitude", LocationUtils.getLastLatLng(context).longitude)
                .add("from_agent_app", 1)
                .build();


        // Loader on, snackbar off. Both callbacks open HomeActivity with the first stored
        // FleetInfo, so a failed duty change still launches the home screen.
        RestClient.getApiInterface(context).changeFleetStatus(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(context, true, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                Bundle bundle = new Bundle();
                bundle.putParcelable(FleetInfo.class.getName(), Dependencies.getLoginData(context).getFleetInfo().get(0));
                Transition.transitForResult(context, HomeActivity.class, requestCode, bundle);
            }

            @Override
            public void failure(APIError error) {
                Bundle bundle = new Bundle();
                bundle.putParcelable(FleetInfo.class.getName(), Dependencies.getLoginData(context).getFleetInfo().get(0));
                Transition.transitForResult(context, HomeActivity.class, requestCode, bundle);
            }
        });
    }


}
