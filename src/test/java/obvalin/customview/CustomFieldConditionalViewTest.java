package obvalin.customview;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.Test;

import obvalin.activities.TaskDetailsActivity;
import obvalin.agent.sdk.R;

public class CustomFieldConditionalViewTest extends CustomFieldsTestCase {

    @Test
    public void aChoiceShowsItsChildFieldsWhichSaveUnderIt() {
        TaskDetailsActivity details = openTask();
        View damage = fieldView(details, "Damage");
        LinearLayout children = damage.findViewById(R.id.llConditionalFields);
        assertEquals(0, children.getChildCount());

        ((Spinner) damage.findViewById(R.id.spnCustomFieldValues)).setSelection(1);
        waitFor(() -> damage.findViewById(R.id.rlDropDownParent).isEnabled()); // the reply is in: it lays the children out again
        assertEquals("Yes", saved("Damage"));
        assertEquals(1, children.getChildCount());

        View note = children.getChildAt(0);
        note.findViewById(R.id.rlEdit).performClick();
        ((EditText) note.findViewById(R.id.etCustomFieldValue)).setText("Dented door");
        note.findViewById(R.id.llEditSave).performClick();
        waitFor(() -> note.findViewById(R.id.vProgress).getVisibility() == View.GONE);
        assertEquals("Dented door", find(fetchTask(), "Damage").getChildItemList().get(0).getItems().get(0).getFleet_data());

        ((Spinner) damage.findViewById(R.id.spnCustomFieldValues)).setSelection(2);
        waitFor(() -> damage.findViewById(R.id.rlDropDownParent).isEnabled());
        assertEquals("No", saved("Damage"));
        assertEquals(0, children.getChildCount());
    }
}
