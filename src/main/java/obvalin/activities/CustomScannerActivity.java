package obvalin.activities;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The barcode capture screen (zxing) the task screens scan with.
 */
public class CustomScannerActivity extends CaptureActivity {
}
