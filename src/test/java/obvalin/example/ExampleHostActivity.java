package obvalin.example;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import obvalin.listener.OnObvalinSDKListener;
import obvalin.sdk.CaptureUserData;
import obvalin.sdk.ObvalinAgentConfig;
import obvalin.sdk.ObvalinConfigAttributes;

/**
 * The host's part: an app's Activity that builds the SDK's config, initialises the SDK (which logs the agent in)
 * and, once that succeeds, opens the SDK's screens.
 */
public class ExampleHostActivity extends AppCompatActivity implements OnObvalinSDKListener {

    public static final int OBVALIN_REQUEST_CODE = 100;
    public static final String EXTRA_API_KEY = "api_key";
    public static final String EXTRA_USER_NAME = "user_name";

    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = new TextView(this);
        setContentView(status);

        CaptureUserData userData = new CaptureUserData();
        userData.setLatitude(12.9716);
        userData.setLongitude(77.5946);
        ObvalinConfigAttributes config = new ObvalinConfigAttributes.Builder()
                .setDeviceToken("example-host-device-token")
                .setApiKey(extra(EXTRA_API_KEY, "demo-api-key"))
                .setUserName(extra(EXTRA_USER_NAME, "asha"))
                .setLanguage("en")
                .setProvider(getPackageName() + ".provider")
                .setCaptureUserData(userData)
                .build();
        ObvalinAgentConfig.initObvalinConfig(this, config, this);
    }

    private String extra(String name, String fallback) {
        String value = getIntent().getStringExtra(name);
        return value == null ? fallback : value;
    }

    @Override
    public void onSuccess() {
        status.setText("logged in");
        ObvalinAgentConfig.getInstance().triggerToObvalin(this, OBVALIN_REQUEST_CODE);
    }

    @Override
    public void onFailure(String message) {
        status.setText(message);
    }

    public CharSequence getStatus() {
        return status.getText();
    }
}
