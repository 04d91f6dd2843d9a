package obvalin.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import obvalin.activities.CustomScannerActivity;
import obvalin.activities.TaskDetailsActivity;
import obvalin.agent.sdk.R;

public class CustomFieldVerifyBarcodeViewTest extends CustomFieldsTestCase {

    private static void scan(TaskDetailsActivity details, Intent scanner, String code) {
        shadowOf(details).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
    }

    @Test
    public void verifiesTheTasksBarcodesOneByOne() {
        TaskDetailsActivity details = openTask();
        View seals = fieldView(details, "Seals");
        assertEquals(View.VISIBLE, seals.findViewById(R.id.tvRequired).getVisibility());

        seals.findViewById(R.id.scanBarCodeIV).performClick();
        Intent scanner = nextStartedActivity(details);
        assertEquals(CustomScannerActivity.class.getName(), scanner.getComponent().getClassName());

        scan(details, scanner, "SEAL-9");
        assertEquals(details.getString(R.string.could_not_read_barcode), snackbar(details));
        scan(details, scanner, "SEAL-1");
        Dialog loader = ShadowDialog.getLatestDialog();
        waitFor(() -> !loader.isShowing()); // the reply is in
        assertTrue(saved("Seals").contains("\"data\":\"SEAL-1\",\"display_name\":\"Seal 1\",\"is_verified\":1"));
        scan(details, scanner, "SEAL-1");
        assertEquals(details.getString(R.string.already_verified), snackbar(details));
        assertEquals(View.VISIBLE, seals.findViewById(R.id.tvRequired).getVisibility());

        scan(details, scanner, "SEAL-2");
        waitFor(() -> seals.findViewById(R.id.tvRequired).getVisibility() == View.GONE);
        assertFalse(saved("Seals").contains("\"is_verified\":0"));
    }
}
