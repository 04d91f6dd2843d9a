package obvalin.utility.placeapi;

import static obvalin.activities.CreateTaskActivityTest.addNewTask;
import static obvalin.activities.CreateTaskActivityTest.laidOut;
import static obvalin.activities.CreateTaskActivityTest.open;
import static obvalin.activities.CreateTaskActivityTest.openHome;
import static obvalin.activities.CreateTaskActivityTest.settle;
import static obvalin.activities.CreateTaskActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import obvalin.activities.addNewTask.GetAddress;
import obvalin.activities.addNewTask.GetAddressTest;
import obvalin.agent.sdk.R;
import obvalin.testing.BackendTestCase;

public class PlaceSearchActivityTest extends BackendTestCase {

    /** Types the text, waits for the places found and taps the one listed first. */
    public static void searchAndPick(PlaceSearchActivity search, String typed) {
        ((EditText) search.findViewById(R.id.etSearch)).setText(typed);
        settle();
        waitFor(() -> ((RecyclerView) search.findViewById(R.id.rvSearchList)).getAdapter().getItemCount() > 0);
        laidOut(search, R.id.rvSearchList).getChildAt(0).performClick();
        waitFor(() -> search.isFinishing());
    }

    private PlaceSearchActivity openFromGetAddress() {
        GetAddress getAddress = GetAddressTest.openFromCreateTask(open(addNewTask(openHome())), false);
        getAddress.findViewById(R.id.tvAddress).performClick();
        return Robolectric.buildActivity(PlaceSearchActivity.class, nextStartedActivity(getAddress)).setup().get();
    }

    @Test
    public void saysWhenNoPlaceIsFound() {
        PlaceSearchActivity search = openFromGetAddress();
        RecyclerView list = search.findViewById(R.id.rvSearchList);
        ((EditText) search.findViewById(R.id.etSearch)).setText("nowhere");
        settle();
        waitFor(() -> search.findViewById(R.id.rlNoSearchResult).getVisibility() == View.VISIBLE);
        assertEquals(search.getString(R.string.no_results_for) + " nowhere", text(search, R.id.tvNoSearchResults));
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
