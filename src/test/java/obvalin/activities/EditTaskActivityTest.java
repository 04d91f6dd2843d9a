package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import obvalin.agent.sdk.R;
import obvalin.customview.CustomFieldsTestCase;

public class EditTaskActivityTest extends CustomFieldsTestCase {

    private Intent intent;

    private static void type(View field, String text) {
        field.findViewById(R.id.rlEdit).performClick();
        ((EditText) field.findViewById(R.id.etCustomFieldValue)).setText(text);
    }

    private EditTaskActivity edit(TaskDetailsActivity details) {
        details.findViewById(R.id.btnEditTask).performClick();
        intent = nextStartedActivity(details);
        assertEquals(EditTaskActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EditTaskActivity.class, intent).setup().get();
    }

    @Test
    public void editsFieldsLocallyThenSavesTheChangedOnes() {
        TaskDetailsActivity details = openTask();
        EditTaskActivity edit = edit(details);
        assertEquals(View.GONE, fieldView(edit, "Meter_photo").findViewById(R.id.rlAddImages).getVisibility()); // no files here
        assertEquals(View.GONE, fieldView(edit, "Office_code").findViewById(R.id.imgLock).getVisibility()); // editable here

        type(fieldView(edit, "Note"), "Ring the bell");
        fieldView(edit, "Note").findViewById(R.id.llEditSave).performClick();
        fieldView(edit, "Signed").findViewById(R.id.rlCheckbox).performClick();
        ((Spinner) fieldView(edit, "Size").findViewById(R.id.spnCustomFieldValues)).setSelection(1);
        type(fieldView(edit, "Office_code"), "OC-9"); // typed, not confirmed: Save confirms it
        fieldView(edit, "Steps").findViewById(R.id.rlCheckList).performClick();
        Intent checkListIntent = nextStartedActivity(edit);
        assertTrue(checkListIntent.getBooleanExtra("is_edit_task", false));
        CheckListActivity checkList = Robolectric.buildActivity(CheckListActivity.class, checkListIntent).setup().get();
        RecyclerView items = checkList.findViewById(R.id.rvCheckList);
        waitFor(() -> items.getChildCount() == 2);
        items.getChildAt(0).findViewById(R.id.cbCheckListItem).performClick();
        checkList.onBackPressed();
        shadowOf(edit).receiveResult(checkListIntent, shadowOf(checkList).getResultCode(), shadowOf(checkList).getResultIntent());
        assertEquals("Ring twice", saved("Note")); // nothing sent before Save

        edit.findViewById(R.id.btnSave).performClick();
        waitFor(edit::isFinishing);
        assertEquals("Ring the bell", saved("Note"));
        assertEquals("true", saved("Signed"));
        assertEquals("Small", saved("Size"));
        assertEquals("OC-9", saved("Office_code"));
        assertEquals("", saved("Meter_reading"));
        assertTrue(saved("Steps").contains("\"value\":\"Power off\",\"check\":\"true\""));

        shadowOf(details).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Ring the bell", ((EditText) fieldView(details, "Note").findViewById(R.id.etCustomFieldValue)).getText().toString());
    }

    @Test
    public void saveRefusesAnInvalidValueAndBackDiscards() {
        TaskDetailsActivity details = openTask();
        EditTaskActivity edit = edit(details);
        type(fieldView(edit, "Contact_email"), "ravi@example.com");
        fieldView(edit, "Contact_email").findViewById(R.id.llEditSave).performClick();
        type(fieldView(edit, "Meter_reading"), "4,5");

        edit.findViewById(R.id.btnSave).performClick();
        assertEquals(edit.getString(R.string.enter_numeric_values_only), snackbar(edit));
        assertFalse(edit.isFinishing());

        edit.onBackPressed();
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        assertEquals("", saved("Contact_email"));
        assertEquals("", saved("Meter_reading"));
    }
}
