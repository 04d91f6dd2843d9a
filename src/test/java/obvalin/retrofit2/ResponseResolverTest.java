package obvalin.retrofit2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Dependencies;
import obvalin.example.ExampleHostActivity;
import obvalin.model.FullDayTaskData;
import obvalin.model.Task;
import obvalin.model.UniversalPojo;
import obvalin.testing.BackendTestCase;
import obvalin.utility.DateUtils;
import obvalin.utility.Prefs;

public class ResponseResolverTest extends BackendTestCase {

    /** Records which callback a reply reached. */
    static class Outcome extends ResponseResolver<CommonResponse> {
        CommonResponse success;
        APIError failure;

        Outcome(Activity activity) {
            super(activity, true, true);
        }

        @Override
        protected void success(CommonResponse response) {
            success = response;
        }

        @Override
        protected void failure(APIError error) {
            failure = error;
        }

        Outcome await() {
            waitFor(() -> success != null || failure != null);
            return this;
        }
    }

    private ExampleHostActivity loggedIn() {
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class,
                new Intent(app, ExampleHostActivity.class)).setup().get();
        nextStartedActivity(host);
        return host;
    }

    private Map<String, String> params(Activity activity, String key, Object value) {
        return new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(activity))
                .add("date", DateUtils.getInstance().getTodaysDate("yyyy-MM-dd")).add(key, value).build().getMap();
    }

    @Test
    public void successRefusalAndNoNetworkReachTheirCallbacks() throws Exception {
        Activity host = loggedIn();

        Outcome ok = new Outcome(host);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        RestClient.getApiInterface(host).viewTaskForDate(params(host, "version", "v2")).enqueue(ok);
        ok.await();
        assertNull(ok.failure);
        assertFalse("the loader is dismissed", ShadowDialog.getLatestDialog().isShowing());
        List<Task> group = ok.success.toResponseModel(FullDayTaskData.class).getData().get(0);
        assertEquals("5002", group.get(1).getJob_id());

        // a refusal keeps the reply: its data and the app_id the call sent
        Outcome gone = new Outcome(host);
        RestClient.getApiInterface(host).viewTaskViaId(params(host, "job_id", 999)).enqueue(gone);
        gone.await();
        assertNull(gone.success);
        assertEquals(201, gone.failure.getStatusCode());
        assertEquals("This task is no longer available", gone.failure.getMessage());
        assertTrue(gone.failure.toResponseModel(UniversalPojo.class).isJobRemoved());
        TextView snackbar = host.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("This task is no longer available", snackbar.getText().toString());

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Prefs.with(app).save("obvalin_app_manual_mode", "http://127.0.0.1:" + closedPort + "/");
        Outcome offline = new Outcome(host);
        RestClient.getApiInterface(host).viewTaskForDate(params(host, "version", "v2")).enqueue(offline);
        offline.await();
        assertEquals(Codes.StatusCode.NETWORK_ERROR.getStatusCode(), offline.failure.getStatusCode());
        assertEquals(host.getString(R.string.connection_refused_error), offline.failure.getMessage());
    }

    @Test
    public void anExpiredSessionLogsTheAgentOut() {
        Activity host = loggedIn();
        Dependencies.saveAccessToken(host, "token-the-server-forgot");

        Outcome expired = new Outcome(host);
        RestClient.getApiInterface(host).viewTaskForDate(params(host, "version", "v2")).enqueue(expired);
        expired.await();
        assertEquals(101, expired.failure.getStatusCode());
        assertNull(Dependencies.getLoginData(host));

        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.please_re_login_session_expired),
                ((TextView) alert.findViewById(R.id.tvMessage)).getText().toString());
        assertNull("no error snackbar over the logout message", host.findViewById(com.google.android.material.R.id.snackbar_text));
        alert.findViewById(R.id.btnConfirm).performClick();
        assertFalse(AppManager.getInstance().isLoggedIn(host));
        assertTrue(host.isFinishing());
    }
}
