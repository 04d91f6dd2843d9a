package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import obvalin.agent.sdk.R;
import obvalin.testing.BackendTestCase;

public class DynamicSideMenuWebViewTest extends BackendTestCase {

    @Test
    public void theSideMenuWebEntryOpensItsPage() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((EditText) launcher.findViewById(R.id.etEmail)).setText("asha");
        ((EditText) launcher.findViewById(R.id.etPassword)).setText("asha123");
        launcher.findViewById(R.id.btnSignIn).performClick();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, nextStartedActivity(launcher)).setup().get();

        LinearLayout menu = home.findViewById(R.id.llDynamicMenu);
        assertEquals("Help", ((TextView) menu.findViewById(R.id.tvLabel)).getText().toString());
        menu.findViewById(R.id.llDynamicMenuOptions).performClick();
        Intent started = nextStartedActivity(home);
        assertEquals(DynamicSideMenuWebView.class.getName(), started.getComponent().getClassName());

        DynamicSideMenuWebView page = Robolectric.buildActivity(DynamicSideMenuWebView.class, started).setup().get();
        assertEquals("Help", ((TextView) page.findViewById(R.id.tvLabel)).getText().toString());
        assertEquals("https://help.example/agents", shadowOf((WebView) page.findViewById(R.id.webViewInvoice)).getLastLoadedUrl());
        page.findViewById(R.id.llCloseMenu).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }
}
