package obvalin.activities.addNewTask;

import static obvalin.activities.CreateTaskActivityTest.addNewTask;
import static obvalin.activities.CreateTaskActivityTest.click;
import static obvalin.activities.CreateTaskActivityTest.open;
import static obvalin.activities.CreateTaskActivityTest.openHome;
import static obvalin.activities.CreateTaskActivityTest.settle;
import static obvalin.activities.CreateTaskActivityTest.text;
import static obvalin.activities.CreateTaskActivityTest.type;
import static obvalin.utility.placeapi.PlaceSearchActivityTest.searchAndPick;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import obvalin.activities.CreateTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.testing.BackendTestCase;
import obvalin.testing.DeviceGeocoder;
import obvalin.utility.placeapi.PlaceSearchActivity;

public class GetAddressTest extends BackendTestCase {

    /**
     * A pickup point's address field on the create-task screen, emptied, then tapped.
     * @param geocoded whether the device's geocoder fills the field in first
     */
    public static GetAddress openFromCreateTask(CreateTaskActivity create, boolean geocoded) {
        click(create, R.id.btnPickup);
        if (geocoded) waitFor(() -> !text(create, R.id.metAddress).isEmpty());
        type(create, R.id.metAddress, "");
        click(create, R.id.metAddress);
        GetAddress getAddress = Robolectric.buildActivity(GetAddress.class, nextStartedActivity(create)).setup().get();
        settle();
        return getAddress;
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void showsTheAddressOfThePositionThenTheSearchedOneAndReturnsIt() {
        CreateTaskActivity create = open(addNewTask(openHome()));
        GetAddress getAddress = openFromCreateTask(create, true);

        assertEquals(getAddress.getString(R.string.pickup_address), text(getAddress, R.id.title));
        waitFor(() -> !text(getAddress, R.id.tvAddress).isEmpty());
        assertEquals(DeviceGeocoder.addressOf(12.9716, 77.5946), text(getAddress, R.id.tvAddress)); // the host's last location

        // a place found by the search (no map on this machine: the camera can't follow)
        getAddress.findViewById(R.id.tvAddress).performClick();
        Intent searchIntent = nextStartedActivity(getAddress);
        PlaceSearchActivity search = Robolectric.buildActivity(PlaceSearchActivity.class, searchIntent).setup().get();
        searchAndPick(search, "library");
        shadowOf(getAddress).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        settle();
        assertEquals("City Library, Cubbon Park, Bengaluru", text(getAddress, R.id.tvAddress));
        assertEquals(View.VISIBLE, getAddress.findViewById(R.id.btnPickThisLocation).getVisibility());

        click(getAddress, R.id.btnPickThisLocation);
        Intent picked = shadowOf(getAddress).getResultIntent();
        assertEquals(new LatLng(12.9763, 77.5929), picked.getParcelableExtra("selected_latlng"));
        shadowOf(create).receiveResult(getAddress.getIntent(), shadowOf(getAddress).getResultCode(), picked);
        assertEquals("City Library, Cubbon Park, Bengaluru", text(create, R.id.metAddress));
    }

    @Test
    public void whenThePositionHasNoAddressOnlyASearchedOneCanBePicked() {
        CreateTaskActivity create = open(addNewTask(openHome()));
        GetAddress getAddress = openFromCreateTask(create, false);
        assertEquals("", text(getAddress, R.id.tvAddress));
        assertEquals(View.GONE, getAddress.findViewById(R.id.btnPickThisLocation).getVisibility());

        getAddress.findViewById(R.id.tvAddress).performClick();
        Intent searchIntent = nextStartedActivity(getAddress);
        PlaceSearchActivity search = Robolectric.buildActivity(PlaceSearchActivity.class, searchIntent).setup().get();
        searchAndPick(search, "station");
        shadowOf(getAddress).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        settle();
        assertEquals("Central Station, Gubbi Thotadappa Road, Bengaluru", text(getAddress, R.id.tvAddress));
        assertEquals(View.VISIBLE, getAddress.findViewById(R.id.btnPickThisLocation).getVisibility());
    }
}
