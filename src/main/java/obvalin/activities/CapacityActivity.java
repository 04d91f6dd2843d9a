/*
 * Shows a fleet's total and available capacity. onCreate binds the two text views and the back
 * row, then sends a capacity request with the current access token. The success callback writes
 * both numbers from the first data item. onRefresh repeats the same request. Back sets RESULT_OK
 * before leaving.
 */
package obvalin.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import obvalin.agent.sdk.R;
import obvalin.appdata.Dependencies;
import obvalin.model.CapacityDataItem;
import obvalin.model.CapacityResponse;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

public class CapacityActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private TextView tvTotalCapacity, tvAvailableCapacity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_capacity);

        tvTotalCapacity = findViewById(R.id.tvTotalCapacityText);
        tvAvailableCapacity = findViewById(R.id.tvAvailableCapacityText);
        final LinearLayout llBack = findViewById(R.id.llBack);
        Utils.setOnClickListener(this,llBack);

        getFleetCapacityData();
    }
    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.llBack) {
            performBackAction();
        }
    }

    private void performBackAction() {
        // The caller receives RESULT_OK each time this screen is closed through the back row.
        setResult(RESULT_OK);
        Transition.exit(CapacityActivity.this);
    }
    @Override
    public void onRefresh() {
        getFleetCapacityData();
    }

    private void getFleetCapacityData() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this)).build();
        RestClient.getApiInterface(this).getFleetCapacity(commonParams.getMap()).enqueue(new ResponseResolver<CapacityResponse>(this,true,true) {
            @Override
            public void success(CapacityResponse capacityResponse) {
                // An empty list returns early, so get(0) below never runs on it and the previous
                // text stays.
                if (capacityResponse.getData().isEmpty()) {
                    return;
                }
                // Only the first item is shown; String.valueOf is needed because setText with a
                // bare int is read as a string resource id.
                tvAvailableCapacity.setText(String.valueOf(capacityResponse.getData().get(0).getAvailableCapacity()));
                tvTotalCapacity.setText(String.valueOf(capacityResponse.getData().get(0).getTotalCapacity()));
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }


}
