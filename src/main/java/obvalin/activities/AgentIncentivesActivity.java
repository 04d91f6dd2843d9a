/*
 * Shows an agent's incentive total over a recent window in a tabbed pager. onCreate attaches
 * IncentiveTabAdapter to the ViewPager, links the tabs, builds a start/end date range ending now
 * and requests the fleet incentive report. The asynchronous success callback takes the first data
 * item, shows amount plus per-task amount with its currency, and passes the same item to the
 * adapter. The back row leaves through Transition.exit.
 */
package obvalin.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.Calendar;
import java.util.Date;

import obvalin.adapter.IncentiveTabAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.Dependencies;
import obvalin.model.incentive.IncentiveData;
import obvalin.model.incentive.IncentiveResponse;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.DateUtils;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

public class AgentIncentivesActivity extends BaseActivity implements View.OnClickListener {

    private IncentiveTabAdapter adapter;
    private TextView tvTotalIncentives;
    /**
     * Days subtracted from now to get the start date; with 6, a request at noon on day D spans day
     * D-6 noon to day D noon.
     */
    private int numberOfDays = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_agent_incentives);

        ViewPager viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tvTotalIncentives = findViewById(R.id.tvTotalIncentives);
        final LinearLayout llBack = findViewById(R.id.llBack);
        adapter = new IncentiveTabAdapter(getSupportFragmentManager());

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // endDay must be read before cal.add, because add changes the same Calendar in place and a
        // later read would return the start date.
        Calendar cal = Calendar.getInstance();
        Date endDay = cal.getTime();
        cal.add(Calendar.DATE, -numberOfDays);
        Date startDay = cal.getTime();
        // Both bounds use the same "yyyy-MM-dd HH:mm:ss" text form that is sent as start_date and
        // end_date.
        String startDate = DateUtils.getInstance().getFormattedDate(startDay, "yyyy-MM-dd HH:mm:ss");
        String endDate = DateUtils.getInstance().getFormattedDate(endDay, "yyyy-MM-dd HH:mm:ss");
        getIncentiveReport(startDate, endDate);
        Utils.setOnClickListener(this, llBack);
    }

    public void getIncentiveReport(String startDate, String endDate) {

        // Parameters are rebuilt on each call so the current access token and fleet id from
        // Dependencies are used.
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("start_date", startDate)
                .add("end_date", endDate)
                .add("fleet_id", Dependencies.getFleetInfo(this).getFleet_id())
                .build();

        RestClient.getApiInterface(this).getIncentiveFleetReport(commonParams.getMap())
                .enqueue(new ResponseResolver<IncentiveResponse>(this, true, true) {
                    @Override
                    protected void success(IncentiveResponse commonResponse) {
                        // Only the first data item is used; an empty list falls back to a new
                        // IncentiveData so the rest of the method still runs.
                        IncentiveData IncentiveData = !Utils.isEmpty(commonResponse.getData()) ? commonResponse.getData().get(0) : new IncentiveData();
                        // Total is the sum of both amounts, e.g. amount 50 and per-task amount 20
                        // give 70, shown as the currency text followed by "70".
                        int totalIncentive = IncentiveData.getAmount() + IncentiveData.getPerTaskAmount();
                        tvTotalIncentives.setText(IncentiveData.getCurrency().concat(String.valueOf(totalIncentive)));
                        adapter.notifyDataSetChanged(IncentiveData);
                    }

                    @Override
                    protected void failure(APIError error) {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llBack) {
            Transition.exit(this);
        }
    }
}
