package obvalin.receiver;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import obvalin.metering.GpsDistanceCalculator;
import obvalin.metering.TrackingDevice;
import obvalin.testing.BackendTestCase;

public class BootCompletedReceiverTest extends BackendTestCase {

    private static Intent boot() {
        return new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage("obvalin.agent.sdk");
    }

    @Test
    public void bootRestartsTrackingForALoggedInAgentOnDuty() throws Exception {
        TrackingDevice device = new TrackingDevice(app);
        device.deliver(boot()); // nobody logged in yet
        assertNull(shadowOf(app).getNextStartedService());

        device.goOnDuty(device.home());
        device.destroyService();
        newProcess();
        while (shadowOf(app).getNextStartedService() != null) ;

        device.deliver(boot());
        device.runStartedService();
        assertNotNull(GpsDistanceCalculator.gpsLocationUpdate);
    }
}
