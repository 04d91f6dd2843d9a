package obvalin.appdata;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import obvalin.example.ExampleHostActivity;
import obvalin.model.userdata.RuleDefinationLocal;
import obvalin.testing.BackendTestCase;

public class AccessControlTest extends BackendTestCase {

    private void logIn() {
        nextStartedActivity(Robolectric.buildActivity(ExampleHostActivity.class,
                new Intent(app, ExampleHostActivity.class)).setup().get());
    }

    @Test
    public void theLoginsRulesDecideWhatTheAgentMayDo() {
        backend.setFleetAction(1, "change_job_status", 0);
        backend.setFleetAction(2, "update_profile_pic", 0);
        backend.setFleetAction(7, "update", 0);
        logIn();

        assertTrue(AccessControl.isUpdateTask(app));
        assertFalse(AccessControl.isChangeJobStatus(app));
        assertTrue(AccessControl.isUpdateProfileData(app));
        assertFalse(AccessControl.isUpdateProfilePic(app));
        assertTrue(AccessControl.isReadSchedule(app));
        assertFalse("the rule wins over the screen's own flag", AccessControl.isUpdateSchedule(app, true));
    }

    @Test
    public void withoutRulesTheAgentsSettingsDecide() {
        logIn();
        Dependencies.saveActionType(app, new RuleDefinationLocal()); // what the login saves when it carries no rules

        assertTrue("create_task is 1", AccessControl.isCreateTask(app));
        assertTrue("fleet_calendar__view_status is 1", AccessControl.isReadSchedule(app));
        assertFalse(AccessControl.isUpdateSchedule(app, false));
        assertFalse(AccessControl.isUpdateTask(app));
    }
}
