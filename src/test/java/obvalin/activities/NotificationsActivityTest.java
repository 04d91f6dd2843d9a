package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import obvalin.agent.sdk.R;
import obvalin.example.ExampleHostActivity;
import obvalin.example.ExampleHostMessagingService;
import obvalin.testing.BackendTestCase;

public class NotificationsActivityTest extends BackendTestCase {

    private static String taskPush(int flag, int jobId, String customer, String address) {
        return "{\"flag\":\"" + flag + "\",\"from_obvalin\":1,\"job_id\":" + jobId + ",\"job_type\":\"1\",\"timer\":\"0\""
                + ",\"message\":\"Task " + jobId + " changed\",\"cust_name\":\"" + customer + "\",\"end_address\":\"" + address
                + "\",\"end_time\":\"" + LocalDate.now() + " 10:00:00\"}";
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void savedPushesAreListedFromHomesSideMenuWithTheBadgeAndClearAllEmptiesThem() {
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, nextStartedActivity(host)).setup();
        ExampleHostMessagingService fcm = Robolectric.setupService(ExampleHostMessagingService.class);
        for (String message : new String[]{taskPush(2, 5002, "Ravi Kumar", "4 Church Street"),
                taskPush(4, 5004, "John Mathew", "7 Koramangala"), taskPush(6, 5001, "Fresh Mart", "12 MG Road"),
                "{\"flag\":\"8\",\"from_obvalin\":1,\"job_id\":5002}"}) {
            fcm.onMessageReceived(new RemoteMessage.Builder("sdk@fcm").addData("message", message).build());
        }
        TextView badge = home.get().findViewById(R.id.tvNotificationBadge);
        assertEquals("3", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        home.get().findViewById(R.id.ivMenu).performClick();
        home.get().findViewById(R.id.tvMenuNotifications).performClick();
        Intent started = nextStartedActivity(home.get());
        assertEquals(NotificationsActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<NotificationsActivity> list = Robolectric.buildActivity(NotificationsActivity.class, started).setup();
        RecyclerView rv = list.get().findViewById(R.id.rvNotificationsList);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        assertEquals(3, rv.getAdapter().getItemCount());
        View newest = rv.getChildAt(0), deleted = rv.getChildAt(1);
        assertEquals("Fresh Mart, 12 MG Road", text(newest, R.id.tvAddress));
        assertEquals(app.getString(R.string.updated_text), text(newest, R.id.tvTaskStatus));
        assertEquals(app.getString(R.string.deleted), text(deleted, R.id.tvTaskStatus));

        assertTrue(text(newest, R.id.tvTimeAndType).matches("10:00 AM, \\d\\d \\w{3} - Delivery"));

        list.get().findViewById(R.id.llCloseMenu).performClick(); // back on Home, the listed ones count as seen
        assertEquals(Activity.RESULT_OK, shadowOf(list.get()).getResultCode());
        assertTrue(list.get().isFinishing());
        home.pause().resume();
        assertEquals(View.GONE, badge.getVisibility());

        home.get().findViewById(R.id.tvMenuNotifications).performClick();
        NotificationsActivity again = Robolectric.buildActivity(NotificationsActivity.class, nextStartedActivity(home.get())).setup().get();
        again.findViewById(R.id.tvClearNotifications).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertEquals(0, ((RecyclerView) again.findViewById(R.id.rvNotificationsList)).getAdapter().getItemCount());
        assertEquals(app.getString(R.string.no_notifications_for_now), text(again.getWindow().getDecorView(), R.id.tvMessage));
    }
}
