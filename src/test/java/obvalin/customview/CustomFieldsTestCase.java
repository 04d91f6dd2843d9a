package obvalin.customview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.IOException;

import obvalin.activities.TaskDetailsActivity;
import obvalin.appdata.AppManager;
import obvalin.appdata.Dependencies;
import obvalin.example.ExampleHostActivity;
import obvalin.model.CustomField;
import obvalin.model.Task;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.RestClient;
import obvalin.testing.BackendTestCase;

/**
 * A logged-in agent on the details of task 5005 (template "Inspection": one custom field of each kind, status Arrived,
 * so its fields can be changed), opened as TasksAsListAdapter opens it.
 */
public abstract class CustomFieldsTestCase extends BackendTestCase {

    protected static final String JOB = "5005";

    /** The provider the manifest declares for Picasso (Robolectric installs no providers by itself). */
    @Before
    public void installPicassoProvider() {
        Robolectric.setupContentProvider(PicassoProvider.class, "obvalin.agent.sdk.com.squareup.picasso");
    }

    protected TaskDetailsActivity openTask() {
        nextStartedActivity(Robolectric.buildActivity(ExampleHostActivity.class).setup().get());
        AppManager.getInstance().setCurrentTask(fetchTask());
        Bundle extras = new Bundle();
        extras.putString("job_id", JOB);
        extras.putBoolean("isFromHistory", false);
        Intent intent = new Intent(app, TaskDetailsActivity.class).putExtras(extras);
        return Robolectric.buildActivity(TaskDetailsActivity.class, intent).setup().get();
    }

    /** @return the task as the backend now has it (view_task_via_id) */
    protected Task fetchTask() {
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(app)).add("job_id", JOB).build();
        try {
            CommonResponse response = RestClient.getApiInterface(app).viewTaskViaId(params.getMap()).execute().body();
            return response.toResponseModel(Task[].class)[0];
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** @return the field's value as the backend now has it */
    protected String saved(String label) {
        return find(fetchTask(), label).getFleet_data();
    }

    protected static CustomField find(Task task, String label) {
        for (CustomField field : task.getFields().getCustom_field()) {
            if (field.getLabel().equals(label)) return field;
        }
        throw new AssertionError("no field " + label);
    }

    /** @return the view of the field shown on the screen */
    protected static View fieldView(Activity activity, String label) {
        return ((CustomField.Listener) find(((obvalin.listener.CustomViewListener) activity).getCurrentTask(), label)
                .getListener()).getItemView();
    }

    protected static String snackbar(Activity activity) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
