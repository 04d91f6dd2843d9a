package obvalin.customview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import obvalin.activities.EditImageActivity;
import obvalin.activities.TaskDetailsActivity;
import obvalin.agent.sdk.R;
import obvalin.model.CustomField;

public class CustomFieldImageViewTest extends CustomFieldsTestCase {

    @Test
    public void picksCaptionsUploadsAndDeletesAnImage() throws Exception {
        TaskDetailsActivity details = openTask();
        View photo = fieldView(details, "Meter_photo");

        photo.findViewById(R.id.rlAddImages).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // gallery
        Intent gallery = nextStartedActivity(details);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picked = new File(app.getCacheDir(), "meter.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picked);
        shadowOf(details).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent captionIntent = nextStartedActivity(details); // the task asks for image captions
        assertEquals(EditImageActivity.class.getName(), captionIntent.getComponent().getClassName());
        EditImageActivity captioning = Robolectric.buildActivity(EditImageActivity.class, captionIntent).setup().get();
        ((EditText) captioning.findViewById(R.id.etCaptions)).setText("Meter at 4521");
        captioning.findViewById(R.id.fabSend).performClick();
        shadowOf(details).receiveResult(captionIntent, shadowOf(captioning).getResultCode(), shadowOf(captioning).getResultIntent());

        String prefix = "[\"" + backend.url() + "obvalin/task_images/";
        waitFor(() -> !saved("Meter_photo").isEmpty());
        assertEquals(prefix, saved("Meter_photo").substring(0, prefix.length()));
        CustomField field = find(fetchTask(), "Meter_photo");
        String url = field.getFleet_data().substring(2, field.getFleet_data().length() - 2);
        assertArrayEquals(Files.readAllBytes(new File(captionIntent.getStringExtra("image")).toPath()), backend.object(url));
        assertEquals("Meter at 4521", field.getCaption().get(0).getCaption_data());

        RecyclerView images = photo.findViewById(R.id.rvImages);
        waitFor(() -> images.getChildCount() == 1 && images.getChildAt(0).findViewById(R.id.rlProgress).getVisibility() == View.GONE);
        images.getChildAt(0).findViewById(R.id.llDeleteImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> saved("Meter_photo").isEmpty());
        assertFalse(find(fetchTask(), "Meter_photo").getCaption().iterator().hasNext());
    }

    @Test
    public void aRequiredCaptionMustBeTypedBeforeSending() {
        Intent intent = new Intent(app, EditImageActivity.class).putExtra("image", "/sdcard/x.jpg").putExtra("required", true);
        EditImageActivity captioning = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
        View send = captioning.findViewById(R.id.fabSend);
        EditText caption = captioning.findViewById(R.id.etCaptions);
        assertEquals(View.GONE, send.getVisibility());

        caption.setText("Front view");
        waitFor(() -> send.getVisibility() == View.VISIBLE);
        caption.setText("  ");
        waitFor(() -> send.getVisibility() != View.VISIBLE);
    }
}
