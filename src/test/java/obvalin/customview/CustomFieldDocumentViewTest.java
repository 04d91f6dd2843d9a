package obvalin.customview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import obvalin.activities.TaskDetailsActivity;
import obvalin.agent.sdk.R;

public class CustomFieldDocumentViewTest extends CustomFieldsTestCase {

    private static Intent pick(TaskDetailsActivity details, View report) {
        report.findViewById(R.id.rlAddImages).performClick();
        Intent picker = nextStartedActivity(details);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        return picker;
    }

    @Test
    public void uploadsADocumentButNotATooLargeOneAndDeletesIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TaskDetailsActivity details = openTask();
        View report = fieldView(details, "Report");

        File large = new File(app.getCacheDir(), "scan.pdf");
        try (RandomAccessFile file = new RandomAccessFile(large, "rw")) {
            file.setLength(6000 * 1024);
        }
        shadowOf(details).receiveResult(pick(details, report), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(large)));
        assertEquals(details.getString(R.string.file_size_is_too_large), snackbar(details));

        File pdf = new File(app.getCacheDir(), "report.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 meter report".getBytes(StandardCharsets.UTF_8));
        shadowOf(details).receiveResult(pick(details, report), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));

        String prefix = "[\"" + backend.url() + "obvalin/task_docs/";
        waitFor(() -> !saved("Report").isEmpty());
        String saved = saved("Report");
        assertEquals(prefix, saved.substring(0, prefix.length()));
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), backend.object(saved.substring(2, saved.length() - 2)));
        assertEquals(pdf.getPath() + "&&report.pdf&&application/pdf", find(fetchTask(), "Report").getCaption().get(0).getCaption_data());

        RecyclerView documents = report.findViewById(R.id.rvImages);
        waitFor(() -> documents.getChildCount() == 1);
        documents.getChildAt(0).findViewById(R.id.llDeleteImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> saved("Report").isEmpty());
    }
}
