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
        waitFor(() -> "Yes".equals(saved("Damage")));
        assertEquals(1, children.getChildCount());

        View note = children.getChildAt(0);
        note.findViewById(R.id.rlEdit).performClick();
        ((EditText) note.findViewById(R.id.etCustomFieldValue)).setText("Dented door");
        note.findViewById(R.id.llEditSave).performClick();
        waitFor(() -> "Dented door".equals(find(fetchTask(), "Damage").getChildItemList().get(0).getItems().get(0).getFleet_data()));

        ((Spinner) damage.findViewById(R.id.spnCustomFieldValues)).setSelection(2);
        waitFor(() -> "No".equals(saved("Damage")));
        assertEquals(0, children.getChildCount());
    }
}
