package obvalin.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import obvalin.activities.SubTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.model.CustomField;
import obvalin.model.Task;
import obvalin.testing.BackendTestCase;

public class GeanieViewTest extends BackendTestCase {

    /** A task's table with a stop to drive to, opened as CustomFieldCheckList opens it (request 521). */
    private ActivityController<SubTaskActivity> tableWithAStop() {
        CustomField table = new Gson().fromJson("{\"label\": \"Stops\", \"data_type\": \"Table\", \"app_side\": \"1\", \"fleet_data\": \"\","
                + " \"data\": {\"head\": [{\"label\": \"Address\", \"type\": \"location\", \"editable\": false, \"app_side\": \"0\"}],"
                + " \"body\": [[{\"val\": {\"add\": \"4 Church Street, Bengaluru\", \"lat\": \"12.9752\", \"lng\": \"77.603\"}}]]}}", CustomField.class);
        Task task = new Gson().fromJson("{\"job_id\": 5002, \"job_type\": 1, \"job_status\": \"7\", \"fleet_id\": \"101\"}", Task.class);
        Bundle extras = new Bundle();
        extras.putParcelable(CustomField.class.getName(), table);
        extras.putBoolean("is_edit_task", false);
        extras.putParcelable(Task.class.getName(), task);
        return Robolectric.buildActivity(SubTaskActivity.class, new Intent(app, SubTaskActivity.class).putExtras(extras)).setup();
    }

    private static void navigateToTheStop(SubTaskActivity table) {
        RecyclerView rows = table.findViewById(R.id.rvCheckList);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rlTableFieldParent).performClick();
    }

    @Test
    public void theBubbleShowsOverTheNavigationAppAndGoesOnReturn() {
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<SubTaskActivity> screen = tableWithAStop();
        SubTaskActivity table = screen.get();
        navigateToTheStop(table);

        assertEquals("google.navigation:q=12.9752,77.603", shadowOf(table).getNextStartedActivity().getDataString());
        Intent bubble = shadowOf(app).getNextStartedService();
        assertEquals(GeanieView.class.getName(), bubble.getComponent().getClassName());
        GeanieView service = Robolectric.buildService(GeanieView.class, bubble).create().get();
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        WindowManager.LayoutParams shown = (WindowManager.LayoutParams) views.get(views.size() - 1).getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, shown.type);

        screen.pause().resume(); // the agent comes back
        assertEquals(GeanieView.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void withoutTheOverlayAllowedThereIsNoBubble() {
        ShadowSettings.setCanDrawOverlays(false);
        SubTaskActivity table = tableWithAStop().get();
        navigateToTheStop(table);

        assertEquals("google.navigation:q=12.9752,77.603", shadowOf(table).getNextStartedActivity().getDataString());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
