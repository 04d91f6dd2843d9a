package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import obvalin.agent.sdk.R;
import obvalin.appdata.Dependencies;
import obvalin.example.ExampleHostActivity;
import obvalin.testing.BackendTestCase;

public class BackgroundCheckActivityTest extends BackendTestCase {

    private Intent hostOpens() {
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        return nextStartedActivity(host);
    }

    @Test
    public void anAgentWhoseCheckIsPendingAgreesToDisclosureAndAuthorizationAndGoesHome() {
        backend.setBackgroundCheckPending();
        Intent opened = hostOpens();
        assertEquals(BackgroundCheckActivity.class.getName(), opened.getComponent().getClassName());
        BackgroundCheckActivity activity = Robolectric.buildActivity(BackgroundCheckActivity.class, opened).setup().get();
        TextView title = activity.findViewById(R.id.tvTitle);
        WebView document = activity.findViewById(R.id.webViewInvoice);

        assertEquals(activity.getString(R.string.checkr_disclosure_title), title.getText().toString());
        assertEquals("https://checkr.example/disclosure", shadowOf(document).getLastLoadedUrl());
        activity.findViewById(R.id.btnContinue).performClick();
        assertEquals(activity.getString(R.string.checkr_authorization_title), title.getText().toString());
        assertEquals("https://checkr.example/authorization", shadowOf(document).getLastLoadedUrl());
        activity.findViewById(R.id.btnContinue).performClick();

        assertEquals(HomeActivity.class.getName(), nextStartedActivity(activity).getComponent().getClassName());
        assertFalse(Dependencies.getFleetInfo(app).isCheckerAuthorizationPending());
    }
}
