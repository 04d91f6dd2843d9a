package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import obvalin.adapter.SubTaskAdapter;
import obvalin.agent.sdk.R;
import obvalin.customview.CustomFieldsTestCase;

public class SubTaskActivityTest extends CustomFieldsTestCase {

    private static EditText reading(RecyclerView rows, int row) {
        ViewGroup cells = rows.getChildAt(row).findViewById(R.id.llTablesItems);
        return cells.getChildAt(1).findViewById(R.id.tvTableValue);
    }

    @Test
    public void completesRowsAndEditsTheirCells() {
        TaskDetailsActivity details = openTask();
        View rooms = fieldView(details, "Rooms");
        rooms.findViewById(R.id.rlCheckList).performClick();
        Intent intent = nextStartedActivity(details);
        assertEquals(SubTaskActivity.class.getName(), intent.getComponent().getClassName());
        SubTaskActivity table = Robolectric.buildActivity(SubTaskActivity.class, intent).setup().get();
        RecyclerView rows = table.findViewById(R.id.rvCheckList);
        waitFor(() -> rows.getChildCount() == 2);

        for (int row = 0; row < 2; row++) {
            waitFor(() -> !rows.hasPendingAdapterUpdates()); // laid out again after the last click
            rows.getChildAt(row).findViewById(R.id.btnComplete).performClick();
        }
        waitFor(() -> !((SubTaskAdapter) rows.getAdapter()).getStatus()); // the rows' replies are in
        assertTrue(saved("Rooms").contains("[{\"val\":\"Hall\"},{\"val\":\"\"},{\"val\":\"1\"}]"));
        assertTrue(saved("Rooms").contains("[{\"val\":\"Kitchen\"},{\"val\":\"\"},{\"val\":\"1\"}]"));

        table.findViewById(R.id.llEdit).performClick();
        waitFor(() -> reading(rows, 1).isEnabled());
        reading(rows, 1).setText("9");
        table.findViewById(R.id.llCancel).performClick(); // drops the typed reading
        waitFor(() -> !rows.hasPendingAdapterUpdates());

        table.findViewById(R.id.llEdit).performClick();
        waitFor(() -> reading(rows, 1).isEnabled());
        reading(rows, 0).setText("3.5");
        table.findViewById(R.id.llSave).performClick();
        assertEquals(table.getString(R.string.please_fill_all_mandatory_fields), snackbar(table)); // the Hall has no reading

        reading(rows, 1).setText("4");
        table.findViewById(R.id.llSave).performClick();
        waitFor(() -> { // "please wait" until the save's reply is in
            table.onBackPressed();
            return table.isFinishing();
        });
        assertTrue(saved("Rooms").contains("\"val\":\"4\""));
        assertTrue(saved("Rooms").contains("\"val\":\"3.5\""));

        shadowOf(details).receiveResult(intent, shadowOf(table).getResultCode(), shadowOf(table).getResultIntent());
        assertEquals(View.GONE, fieldView(details, "Rooms").findViewById(R.id.tvRequired).getVisibility());
    }
}
