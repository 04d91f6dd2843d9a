package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import obvalin.agent.sdk.R;
import obvalin.customview.CustomFieldsTestCase;

public class CheckListActivityTest extends CustomFieldsTestCase {

    @Test
    public void ticksAnItemAndHandsTheListBack() {
        TaskDetailsActivity details = openTask();
        View steps = fieldView(details, "Steps");
        assertEquals(View.VISIBLE, steps.findViewById(R.id.tvRequired).getVisibility());

        steps.findViewById(R.id.rlCheckList).performClick();
        Intent intent = nextStartedActivity(details);
        assertEquals(CheckListActivity.class.getName(), intent.getComponent().getClassName());
        CheckListActivity checkList = Robolectric.buildActivity(CheckListActivity.class, intent).setup().get();
        RecyclerView items = checkList.findViewById(R.id.rvCheckList);
        waitFor(() -> items.getChildCount() == 2);
        CheckBox sealMeter = items.getChildAt(1).findViewById(R.id.cbCheckListItem);
        assertEquals("Seal meter", sealMeter.getText().toString());

        sealMeter.performClick();
        waitFor(sealMeter::isEnabled); // the reply is in
        assertTrue(saved("Steps").contains("\"value\":\"Seal meter\",\"check\":\"true\""));
        checkList.onBackPressed();

        shadowOf(details).receiveResult(intent, shadowOf(checkList).getResultCode(), shadowOf(checkList).getResultIntent());
        assertEquals(View.GONE, fieldView(details, "Steps").findViewById(R.id.tvRequired).getVisibility());
    }
}
