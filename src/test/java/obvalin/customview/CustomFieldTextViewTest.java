package obvalin.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import obvalin.activities.TaskDetailsActivity;
import obvalin.agent.sdk.R;

public class CustomFieldTextViewTest extends CustomFieldsTestCase {

    private static void type(View field, String text) {
        if (field.findViewById(R.id.rlEdit).getVisibility() == View.VISIBLE) field.findViewById(R.id.rlEdit).performClick();
        ((EditText) field.findViewById(R.id.etCustomFieldValue)).setText(text);
        field.findViewById(R.id.llEditSave).performClick();
    }

    @Test
    public void showsTheTasksValuesAndSendsAChange() {
        TaskDetailsActivity details = openTask();
        View note = fieldView(details, "Note"), office = fieldView(details, "Office_code"), meter = fieldView(details, "Meter_reading");

        assertEquals("Ring twice", ((EditText) note.findViewById(R.id.etCustomFieldValue)).getText().toString());
        assertEquals(View.VISIBLE, office.findViewById(R.id.imgLock).getVisibility()); // read only on the app
        assertEquals(View.GONE, office.findViewById(R.id.llEditSave).getVisibility());
        assertEquals(View.VISIBLE, meter.findViewById(R.id.tvRequired).getVisibility());

        type(meter, "42.5");
        waitFor(() -> meter.findViewById(R.id.vProgress).getVisibility() == View.GONE);

        assertEquals("42.5", saved("Meter_reading"));
        assertEquals(View.GONE, meter.findViewById(R.id.tvRequired).getVisibility());
    }

    @Test
    public void refusesValuesThatDoNotFitTheFieldsType() {
        TaskDetailsActivity details = openTask();
        String[][] refused = {{"Meter_reading", "12f", details.getString(R.string.enter_numeric_values_only)},
                {"Contact_email", "asha@", details.getString(R.string.please_enter_valid_email_text)},
                {"Site_url", "not a url", details.getString(R.string.url_is_not_valid)},
                {"Phone", "12ab", details.getString(R.string.invalid_phone_number)}};
        for (String[] value : refused) {
            View field = fieldView(details, value[0]);
            type(field, value[1]);
            assertEquals(value[0], value[2], snackbar(details));
            assertEquals(View.VISIBLE, field.findViewById(R.id.vSave).getVisibility()); // still editing
        }
        type(fieldView(details, "Contact_email"), "ravi@example.com");
        waitFor(() -> "ravi@example.com".equals(saved("Contact_email")));

        assertEquals("", saved("Meter_reading"));
        assertEquals("", saved("Site_url"));
    }
}
