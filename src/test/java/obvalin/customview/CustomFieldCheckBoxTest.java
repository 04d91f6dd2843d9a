package obvalin.customview;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import obvalin.activities.TaskDetailsActivity;
import obvalin.agent.sdk.R;

public class CustomFieldCheckBoxTest extends CustomFieldsTestCase {

    @Test
    public void ticksAndUnticksACheckbox() {
        TaskDetailsActivity details = openTask();
        View signed = fieldView(details, "Signed");

        signed.findViewById(R.id.rlCheckbox).performClick();
        waitFor(() -> "true".equals(saved("Signed")));
        waitFor(() -> signed.findViewById(R.id.vProgress).getVisibility() == View.GONE);
        signed.findViewById(R.id.rlCheckbox).performClick();
        waitFor(() -> "false".equals(saved("Signed")));
    }

    @Test
    public void choosesADropdownValue() {
        TaskDetailsActivity details = openTask();
        View size = fieldView(details, "Size");
        assertEquals(details.getString(R.string.select_text), ((TextView) size.findViewById(R.id.tvDropDownValue)).getText().toString());

        ((Spinner) size.findViewById(R.id.spnCustomFieldValues)).setSelection(2);
        waitFor(() -> "Large".equals(saved("Size")));

        assertEquals("Large", ((TextView) size.findViewById(R.id.tvDropDownValue)).getText().toString());
    }
}
