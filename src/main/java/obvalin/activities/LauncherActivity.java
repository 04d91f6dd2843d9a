package obvalin.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.LoginDataParser;
import obvalin.fragment.launcher.ForgotPasswordFragment;
import obvalin.fragment.launcher.LoginFragment;
import obvalin.fragment.launcher.SplashFragment;
import obvalin.listener.OnLoginFailedListener;
import obvalin.location.LocationUtils;
import obvalin.model.LoginData;
import obvalin.model.userdata.RuleDefinationLocal;
import obvalin.model.userdata.RuleDefinition;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.Log;
import obvalin.utility.Utils;

/**
 * Entry screen of the SDK: the splash, then the sign in (or an access token login) and forgot password screens.
 */
public class LauncherActivity extends BaseActivity implements OnLoginFailedListener {

    private static final String TAG = LauncherActivity.class.getSimpleName();
    private static final long SPLASH_TIME = 2000;
    private static final long CLICK_DELAY = 1000;

    public boolean forgotPasswordClickable = true;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Constants.LaunchScreen launchScreen;
    private boolean loginFailed;

    private final Runnable splashEnd = new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) return;
            if (getLoginMode() == Constants.LoginMode.ACCESS_TOKEN) {
                loginViaAccessToken();
            } else {
                showSignInScreen(SplashFragment.getInstance(), true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_launcher);
        // each launcher builds its own screens (the fragments keep static instances)
        SplashFragment.setInstance(null);
        LoginFragment.setInstance(null);
        ForgotPasswordFragment.setInstance(null);
        launchScreen = Constants.LaunchScreen.SPLASH;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flLauncherContainer, SplashFragment.getInstance())
                .commit();
        handler.postDelayed(splashEnd, SPLASH_TIME);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (launchScreen == Constants.LaunchScreen.FORGOT_PASSWORD) {
            showSignInScreen(getSupportFragmentManager().findFragmentById(R.id.flLauncherContainer), false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Keeps the forgot password link from opening the screen twice on quick taps.
     */
    public void delayClickable() {
        forgotPasswordClickable = false;
        handler.postDelayed(() -> forgotPasswordClickable = true, CLICK_DELAY);
    }

    public void showForgotPasswordScreen(Fragment fragment) {
        showScreen(fragment, Constants.LaunchScreen.FORGOT_PASSWORD, true);
    }

    /**
     * @param current the screen being left; its instance is dropped so it is built afresh next time
     * @param forward true to slide the sign in screen in from the right, false to slide back to it
     */
    public void showSignInScreen(Fragment current, boolean forward) {
        if (current instanceof ForgotPasswordFragment) {
            ForgotPasswordFragment.setInstance(null);
        } else if (current instanceof SplashFragment) {
            SplashFragment.setInstance(null);
        }
        showScreen(LoginFragment.getInstance(), Constants.LaunchScreen.LOGIN, forward);
    }

    private void showScreen(Fragment fragment, Constants.LaunchScreen screen, boolean forward) {
        launchScreen = screen;
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(forward ? R.anim.tkn_right_in : R.anim.tkn_left_in,
                        forward ? R.anim.tkn_left_out : R.anim.tkn_right_out)
                .replace(R.id.flLauncherContainer, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * An agent already logged in, or an access token entered in the manual server dialog, skips the sign in screen.
     */
    private Constants.LoginMode getLoginMode() {
        boolean hasAccessToken = !Utils.isEmpty(Dependencies.getAccessToken(this));
        if (hasAccessToken && (Dependencies.isAccessTokenEnabled(this) || getAppManager().isLoggedIn(this))) {
            return Constants.LoginMode.ACCESS_TOKEN;
        }
        return Constants.LoginMode.CREDENTIALS;
    }

    public void loginViaEmailPassword(String email, String password) {
        CommonParams commonParams = getDeviceParams()
                .add("login_id", email)
                .add("password", password)
                .build();
        RestClient.getApiInterface(this).fleetLoginViaSDK(commonParams.getMap())
                .enqueue(getLoginResolver(email));
    }

    private void loginViaAccessToken() {
        CommonParams commonParams = getDeviceParams()
                .add("access_token", Dependencies.getAccessToken(this))
                .build();
        RestClient.getApiInterface(this).fleetAccessTokenLogin(commonParams.getMap())
                .enqueue(getLoginResolver(null));
    }

    private CommonParams.Builder getDeviceParams() {
        return new CommonParams.Builder()
                .add("device_type", Integer.toString(Dependencies.getDeviceType(this)))
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("latitude", LocationUtils.getLastLatLng(this).latitude)
                .add("longitude", LocationUtils.getLastLatLng(this).longitude)
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("device_os", Dependencies.getDeviceOSVersion())
                .add("device_desc", Dependencies.getDeviceName())
                .add("imei_number", Dependencies.getDeviceId(this))
                .add("store_version", Dependencies.getAppVersionName(this))
                .add("bat_lvl", Utils.getBatteryLevel(this))
                .add("version", "v2")
                .add("apk_validation", 1);
    }

    /**
     * @param email the e-mail/user name to remember for the sign in screen, null for an access token login
     */
    private ResponseResolver<CommonResponse> getLoginResolver(final String email) {
        return new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                LoginData result = commonResponse.toResponseModel(LoginData.class);
                if (email != null) {
                    getAppManager().saveCredentials(LauncherActivity.this, email);
                }
                parseLoginData(result);
            }

            @Override
            public void failure(APIError error) {
                backToSignIn();
            }
        };
    }

    /**
     * Saves the login and the agent's action rules as ObvalinAgentConfig does, then LoginDataParser routes the agent.
     */
    private void parseLoginData(LoginData result) {
        Dependencies.saveLoginData(this, result);
        ArrayList<RuleDefinition> ruleDefinitions = result.getFleetInfo().get(0).getFleet_actions();
        RuleDefinationLocal rule = new RuleDefinationLocal();
        if (ruleDefinitions != null) {
            HashMap<Integer, RuleDefinition> actions = new HashMap<>();
            for (RuleDefinition ruleDefinition : ruleDefinitions) {
                actions.put(ruleDefinition.getActionType(), ruleDefinition);
            }
            rule.setMapActionType(actions);
        }
        Dependencies.saveActionType(this, rule);

        loginFailed = false;
        new LoginDataParser(this).parseLoginData2(result);
        if (!loginFailed) {
            finish();
        }
    }

    @Override
    public void onLoginFailed(int error, @NonNull String message) {
        Log.e(TAG, "onLoginFailed: " + error + " " + message);
        loginFailed = true;
        getAppManager().setLoggedIn(this, false);
        Utils.snackBar(this, message);
        backToSignIn();
    }

    private void backToSignIn() {
        if (launchScreen == Constants.LaunchScreen.LOGIN) {
            LoginFragment.getInstance().manageVisibilityAccess(false);
        } else {
            showSignInScreen(getSupportFragmentManager().findFragmentById(R.id.flLauncherContainer), true);
        }
    }
}
