/*
 * Shows an earnings or pricing breakdown for one task, in a mode chosen by how the screen was
 * started. When started for result by EarningsActivity, it fills a header from a WeekTask extra
 * and fetches the job's earnings report from the server. Otherwise it hides that header and shows
 * a JobEarningsReport passed in the extras. It uses customer formula fields when "show_details" is
 * "pricing", and formula fields otherwise. A shimmer placeholder runs from the start, and each
 * path hides it once it shows a list or a no-details message.
 */
package obvalin.activities;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;

import obvalin.adapter.JobEarningReportAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.model.JobEarningsReport;
import obvalin.model.earnings.WeekTask;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.Utils;

public final class EarningDetailsActivity extends BaseActivity implements View.OnClickListener {
    private final int iBack = R.id.llBack;// back
    private String taskId;
    private TextView tvNoTaskDetails;
    private RecyclerView recyclerView;
    private ShimmerFrameLayout shimmerFrameLayout;// it has a loader view
    /**
     * Rebuilt with each new list source, either the extras report or the fetched report.
     */
    private JobEarningReportAdapter jobEarningReportAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_earning_details);
        TextView tvTaskId = findViewById(R.id.tvTaskId);
        TextView tvDetails = findViewById(R.id.tvDetails);
        shimmerFrameLayout = findViewById(R.id.shimmer_view_container);
        shimmerFrameLayout.setAutoStart(false);
        tvNoTaskDetails = findViewById(R.id.tvNoTaskDetails);
        tvNoTaskDetails.setVisibility(View.GONE);
        shimmerFrameLayout.setDuration(1000);
        shimmerFrameLayout.setRepeatCount(ValueAnimator.INFINITE);
        shimmerFrameLayout.setRepeatDelay(0);
        shimmerFrameLayout.setRepeatMode(ValueAnimator.RESTART);
        shimmerFrameLayout.setBaseAlpha(0.1f);
        // Started at once because both branches below end by hiding it, either directly or in the
        // network callbacks.
        shimmerFrameLayout.startShimmerAnimation();

        recyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager =new LinearLayoutManager(this);
        linearLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        // getCallingActivity is non-null only when this screen was started for a result. The class
        // name is then compared case-insensitively with EarningsActivity.
        if (getCallingActivity()!=null && getCallingActivity().getClassName().equalsIgnoreCase(EarningsActivity.class.getName())) {
            // This branch assumes extras are present and reads the WeekTask stored under its class
            // name.
            WeekTask weekTask = getIntent().getExtras().getParcelable(WeekTask.class.getName());
            TextView tvTaskTimeAndType = findViewById(R.id.tvTimeAndType);
            TextView tvShowTaskId = findViewById(R.id.tvShowTaskId);
            TextView tvShowOrderId = findViewById(R.id.tvShowOrderId);
            TextView tvtaskDistanceTime = findViewById(R.id.tvtaskDistanceTime);
            TextView tvMoneyEarned = findViewById(R.id.tvMoneyEarned);

            if (weekTask != null) {
                // Header reads "<time> - <job type>", then two spaces and the status description.
                // getColoredString colors the status with the color resource of its task status.
                tvTaskTimeAndType.setText(weekTask.getTime() + " - " + weekTask.getJob_type());
                tvTaskTimeAndType.append("  ");
                tvTaskTimeAndType.append(getColoredString(Restring.getString(EarningDetailsActivity.this,weekTask.getTaskStatusDescription()), ContextCompat.getColor(this, weekTask.getTaskStatus().colorResourceId)));
                tvMoneyEarned.setText(weekTask.getTotal());
                tvtaskDistanceTime.setText(weekTask.getDistance() + " - " + weekTask.getDuration());
                // Prefixing "" turns the job id into text. If weekTask is null, taskId stays null
                // and the request below sends that.
                taskId = "" + weekTask.getJob_id();
                tvShowTaskId.setText(Restring.getString(this, R.string.id) + " " + taskId);
                // The order-id row is shown only when an order id is present.
                if (!Utils.isEmpty(weekTask.getOrder_id())) {
                    tvShowOrderId.setVisibility(View.VISIBLE);
                    tvShowOrderId.setText(Restring.getString(this, R.string.order_ID) + ": " + weekTask.getOrder_id());
                } else
                    tvShowOrderId.setVisibility(View.GONE);
            }
            tvTaskId.setText(""+taskId);
            tvDetails.setText(Restring.getString(this, R.string.earning_details));
            // Needs taskId set above, because it becomes the job_id parameter.
            fetchJobReport();
        } else {
            LinearLayout llTaskDetails = findViewById(R.id.llBottom);
            llTaskDetails.setVisibility(View.GONE);
            // In this mode no request is made; the report and task id come straight from the
            // extras.
            JobEarningsReport earningsReport = getIntent().getExtras().getParcelable(JobEarningsReport.class.getName());
            taskId = getIntent().getExtras().getString("task_id");
            String showOnlyDetails = getIntent().getExtras().getString("show_details");
            // Only the exact value "pricing" selects pricing details; a missing or different value
            // shows earnings details.
            if (showOnlyDetails!=null &&  showOnlyDetails.equals("pricing")) {
                // A null report or one without customer formula fields shows the "no pricing
                // details" message instead of a list.
                if (earningsReport != null && earningsReport.hasCustomerFormulaFields()) {
                    jobEarningReportAdapter = new JobEarningReportAdapter(this, earningsReport.getCustomer_formula_fields());
                    recyclerView.setAdapter(jobEarningReportAdapter);
                    shimmerFrameLayout.setVisibility(View.GONE);
                    tvNoTaskDetails.setVisibility(View.GONE);
                    tvDetails.setText(Restring.getString(this, R.string.pricing_details));
                } else {
                    tvNoTaskDetails.setText(Restring.getString(this, R.string.no_pricing_details_found));
                    tvDetails.setText(Restring.getString(this, R.string.pricing_details));
                    shimmerFrameLayout.setVisibility(View.GONE);
                    tvNoTaskDetails.setVisibility(View.VISIBLE);
                }

            } else {
                if (earningsReport != null && earningsReport.hasFormulaFields()) {
                    jobEarningReportAdapter = new JobEarningReportAdapter(this, earningsReport.getFormula_fields());
                    recyclerView.setAdapter(jobEarningReportAdapter);
                    shimmerFrameLayout.setVisibility(View.GONE);
                    tvNoTaskDetails.setVisibility(View.GONE);
                    tvDetails.setText(Restring.getString(this, R.string.earning_details));
                } else {
                    tvNoTaskDetails.setText(Restring.getString(this, R.string.no_earning_details_found));
                    shimmerFrameLayout.setVisibility(View.GONE);
                    tvNoTaskDetails.setVisibility(View.VISIBLE);
                    tvDetails.setText(Restring.getString(this, R.string.earning_details));
                }
            }


        }
        // Applies in both modes, so the title row shows the task id whichever branch ran.
        tvTaskId.setText(taskId);

        Utils.setOnClickListener(this, findViewById(iBack));

    }

    private void fetchJobReport() {
        CommonParams commonParams = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(this)).add("job_id", taskId).build();
        RestClient.getApiInterface(this).fetchJobReport(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // Converts the generic response into the report model before reading its formula
                // fields.
                JobEarningsReport earningsReport = commonResponse.toResponseModel(JobEarningsReport.class);
                jobEarningReportAdapter = new JobEarningReportAdapter(EarningDetailsActivity.this, earningsReport.getFormula_fields());
                recyclerView.setAdapter(jobEarningReportAdapter);
                shimmerFrameLayout.setVisibility(View.GONE);
                // The adapter is set even when the list is empty; the no-details text is shown
                // only when there are no formula fields.
                tvNoTaskDetails.setVisibility(earningsReport.hasFormulaFields() ? View.GONE : View.VISIBLE);
            }


            @Override
            public void failure(APIError error) {
                // On failure the list and shimmer are both hidden and only the no-details view
                // stays, with its layout's default text.
                shimmerFrameLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                tvNoTaskDetails.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    private void performBackAction() {
        // Finishes with any shared-element transition, then plays a slide-out animation. Unlike
        // the other back paths here, no result is set.
        supportFinishAfterTransition();
        overridePendingTransition(R.anim.tkn_left_in, R.anim.tkn_right_out);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == iBack) {
            performBackAction();
        }
    }

    private Spannable getColoredString(String text, int color) {
        Spannable spannable = new SpannableString(text);
        // The span covers the whole text, from 0 to its length. SPAN_EXCLUSIVE_EXCLUSIVE keeps the
        // color from spreading to text inserted at either edge.
        spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }
}
