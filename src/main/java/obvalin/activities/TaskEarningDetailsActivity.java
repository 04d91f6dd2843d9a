/*
 * Shows the summary screen after a task is completed: distance, duration, links to earning and
 * pricing details, and an optional customer rating, and then hands a result back to the caller.
 * Intent extras supply the earnings report, the task id and the flags that control rating. When no
 * report arrives and earnings are enabled for the fleet, the report is fetched from the API
 * instead. checkMoneyDetails runs once a report is settled and decides which detail links appear.
 * Continue either uploads the rating first or refreshes home data, and both routes end in
 * performBackAction, which builds the result extras and picks the exit path.
 */
package obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.model.FleetInfo;
import obvalin.model.JobEarningsReport;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.Log;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

public final class TaskEarningDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * View ids are held in fields so onClick can compare the clicked view's id against them in an
     * if/else chain.
     */
    private final int iBack = R.id.llBack, iContinue = R.id.btnContinue, iShowEarningDetails = R.id.tvShowEarningDetails, iShowPricingDetails = R.id.tvShowPricingDetails;
    private RatingBar rbUserRating;
    private JobEarningsReport jobEarningsReport;
    private TextView tvTotalDistance, tvTotalDuration, tvShowEarningDetails, tvShowPricingDetails;
    /**
     * Set true in onContinueBtnClicked before an upload starts and cleared on every outcome of
     * uploadUserRating; while it is true, further Continue taps only show a wait message.
     */
    private Boolean isRefreshing = false;
    private Button btnContinue;
    private boolean isTaxiTask = false;
    private FleetInfo fleetInfo;
    private TextView tvRateCustomer;
    private String jobId;
    private boolean isRatingAndCommentEnable;
    private float customerRating;
    private boolean isAdminTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_task_earnigs_details);


        // Every flag below keeps its default (false, null or 0) when the activity is started
        // without extras, and only then is fleet info taken from AppManager.
        Bundle extra = getIntent().getExtras();
        // Local value, used only to decide below whether the report must be fetched.
        FleetInfo fleetInfo;
        if (null != extra) {
            jobEarningsReport = extra.getParcelable(JobEarningsReport.class.getName());
            fleetInfo = extra.getParcelable(FleetInfo.class.getName());
            isTaxiTask = extra.getBoolean("is_taxi_task");
            jobId = extra.getString("job_id");
            isRatingAndCommentEnable = extra.getBoolean("is_rating_and_comment_enable");
            isAdminTask = extra.getBoolean("is_admin_task");
            customerRating = extra.getFloat("customer_rating");
        } else {
            fleetInfo = AppManager.getInstance().getFleetInfo();
        }

        ScrollView scrollView = findViewById(R.id.scrollView);
        // Starts the summary scrolled to its bottom.
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        btnContinue = findViewById(iContinue);
        rbUserRating = findViewById(R.id.rbUserRating);
        tvTotalDistance = findViewById(R.id.tvTotalDistance);
        tvTotalDuration = findViewById(R.id.tvTotalDuration);
        tvShowEarningDetails = findViewById(iShowEarningDetails);
        tvShowPricingDetails = findViewById(iShowPricingDetails);
        tvRateCustomer = findViewById(R.id.tvRateCustomer);


        TextView tvTaskId = findViewById(R.id.tvTaskId);
        TextView tvTasksCompleted = findViewById(R.id.tvTasksCompleted);

        String callTask = (getAppManager().isEnglishLanguage(this)) ? getAppManager().callTaskas(this) + " " + Restring.getString(this, R.string.completed) : Restring.getString(this, R.string.task_completed);
        tvTasksCompleted.setText(callTask);

        // A report passed in is shown at once; otherwise it is fetched only when the fleet has
        // earnings enabled, and with a null report checkMoneyDetails changes nothing.
        if (jobEarningsReport != null) {
            tvTotalDistance.setText(jobEarningsReport.getTotal_distance());
            tvTotalDuration.setText(jobEarningsReport.getTotal_duration());
            checkMoneyDetails();
        } else {
            if (fleetInfo != null && fleetInfo.isEarningsEnable()) {
                fetchJobReport();
            } else {
                checkMoneyDetails();
            }
        }

        Utils.setOnClickListener(this, findViewById(iBack), btnContinue, tvShowEarningDetails, tvShowPricingDetails);

        callTask = (getAppManager().isEnglishLanguage(this)) ? Restring.getString(this, R.string.you_have_completed) + " " + getAppManager().callTaskas(this).toLowerCase(new Locale(AppManager.getInstance().getLanguage(this))) : Restring.getString(this, R.string.you_have_completed_task);
        tvTaskId.setText(callTask);

        // Replaces the label set just above with one that ends in the job id; for an English
        // locale where callTaskas gives "Task" and the job id is 42, the text is the
        // you_have_completed string followed by " Task 42".
        callTask = (getAppManager().isEnglishLanguage(this)) ? Restring.getString(this, R.string.you_have_completed) + " " + getAppManager().callTaskas(this) + " " + jobId : Restring.getString(this, R.string.you_have_completed_task) + " " + jobId;
        tvTaskId.setText(callTask);

        // The rating bar is shown only when rating is enabled and the task is an admin task, and
        // it is prefilled with the rating passed in.
        if (isRatingAndCommentEnable && isAdminTask) {
            rbUserRating.setVisibility(View.VISIBLE);
            rbUserRating.setRating(customerRating);
            tvRateCustomer.setVisibility(View.VISIBLE);
        }

        // Without a true change_rating extra the bar is read-only and the rating prompt is hidden,
        // even if the block above made it visible.
        if (extra == null || !extra.getBoolean("change_rating")) {
            rbUserRating.setIsIndicator(true);
            tvRateCustomer.setVisibility(View.GONE);
        } else {
            rbUserRating.setIsIndicator(false);
        }
        setStrings();
    }

    private void setStrings() {
        ((TextView) findViewById(R.id.tvDistanceLabel)).setText(Restring.getString(this, R.string.distance_text));
        ((TextView) findViewById(R.id.tvDurationLabel)).setText(Restring.getString(this, R.string.duration));
        ((TextView) findViewById(R.id.tvDistanceLabel)).setText(Restring.getString(this, R.string.distance_text));
        tvRateCustomer.setText(Restring.getString(this, R.string.rate_the_customer));
        btnContinue.setText(Restring.getString(this, R.string.continue_text));
        tvShowEarningDetails.setText(Restring.getString(this, R.string.earning_details));
        tvShowPricingDetails.setText(Restring.getString(this, R.string.pricing_details));

    }

    /**
     * method to check whether to show earning and pricing details of task or not
     */
    private void checkMoneyDetails() {
        // A null report leaves both links as they are; each link is shown independently of the
        // other.
        if (jobEarningsReport != null) {
            if (jobEarningsReport.hasFormulaFields()) {
                tvShowEarningDetails.setVisibility(View.VISIBLE);
            }
            if (jobEarningsReport.hasCustomerFormulaFields()) {
                tvShowPricingDetails.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        performBackAction(false);
    }

    /**
     * The result always carries the bar's current rating. The next-task flag is true only when
     * Continue led here and the caller reported a next task. For example, a back press with a next
     * task available returns false and exits with isOpenHome true. Taxi tasks skip Transition.exit
     * and go straight to HomeActivity.
     */
    private void performBackAction(boolean isContinueBtnClicked) {
        Bundle extras = new Bundle();
        Intent intent = new Intent();
        boolean isNextTaskAvailable = false;
        if (getIntent().getExtras() != null)
            isNextTaskAvailable = getIntent().getExtras().getBoolean("is_next_task_available");
        extras.putFloat("customer_rating", rbUserRating.getRating());
        extras.putBoolean("is_next_task_available", isContinueBtnClicked && isNextTaskAvailable);
        intent.putExtras(extras);
        setResult(RESULT_OK, intent);

        if (isTaxiTask) {
            Transition.transit(this, HomeActivity.class, true);
        } else {
            boolean isOpenHome = !isContinueBtnClicked || !isNextTaskAvailable;
            Transition.exit(this, isOpenHome);
        }


    }

    private void uploadUserRating() {
        // A rating of zero blocks the upload, and isRefreshing is reset so the user can rate and
        // tap Continue again.
        if (rbUserRating.getRating() == 0) {
            Utils.snackBar(this, R.string.please_rate_to_continue);
            isRefreshing = false;
            return;
        }

        // The button text and the read-only bar lock the screen during the request, and failure
        // restores both so the user can retry.
        btnContinue.setText(Restring.getString(this, R.string.please_wait_text));
        rbUserRating.setIsIndicator(true);

        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("rating", rbUserRating.getRating())
                .add("comment", "")
                .add("job_id", jobId)
                .build();

        RestClient.getApiInterface(this).uploadUserRating(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                Log.e("user rating", "success: ");
                // Leaves only after the server accepts, so the returned rating matches the
                // uploaded one.
                performBackAction(true);
                isRefreshing = false;
            }

            @Override
            public void failure(APIError error) {
                isRefreshing = false;
                btnContinue.setText(Restring.getString(TaskEarningDetailsActivity.this, R.string.continue_text));
                rbUserRating.setIsIndicator(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == iContinue) {
            onContinueBtnClicked();
        } else if (id == iBack) {
            performBackAction(false);
        } else if (id == iShowEarningDetails) {
            openEarningDetails();
        } else if (id == iShowPricingDetails) {
            openPricingDetails();
        }
    }

    private void onContinueBtnClicked() {
        // The upload route needs all of these: rating enabled, a change_rating extra set to true
        // and an admin task. Any other case refreshes home data and leaves without uploading.
        if (isRatingAndCommentEnable && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("change_rating") && isAdminTask) {
            if (!isRefreshing) {
                isRefreshing = true;
                uploadUserRating();
            } else {
                Utils.snackBar(TaskEarningDetailsActivity.this, Restring.getString(TaskEarningDetailsActivity.this, R.string.please_wait_while_updating_data_text), btnContinue, 0);
            }
        } else {
            getAppManager().refreshHomeData(TaskEarningDetailsActivity.this, "home_refresh_task_earning_btn_continue");
            performBackAction(true);
        }
    }

    /**
     * method to open pricing details of a task
     */
    private void openPricingDetails() {
        // Pricing and earning details share EarningDetailsActivity; the show_details value and the
        // request code tell the two apart.
        Bundle bundle = new Bundle();
        bundle.putParcelable(JobEarningsReport.class.getName(), jobEarningsReport);
        bundle.putString("task_id", jobId);
        bundle.putString("show_details", "pricing");
        Transition.transitForResult(this, EarningDetailsActivity.class, Codes.Request.OPEN_PRICING_DETAILS_ACTIVITY, bundle);
    }

    /**
     * method to open Earning details
     */
    private void openEarningDetails() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(JobEarningsReport.class.getName(), jobEarningsReport);
        bundle.putString("task_id", jobId);
        bundle.putString("show_details", "earning");
        Transition.transitForResult(this, EarningDetailsActivity.class, Codes.Request.OPEN_EARNINGS_DETAILS_ACTIVITY, bundle);
    }

    /**
     * method to fetch pricing and earning details of specified task
     */
    private void fetchJobReport() {
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_id", jobId)
                .build();
        // On success the fetched report replaces the field and fills the distance and duration
        // views. Failure still calls checkMoneyDetails, which with the report still null leaves
        // both links unchanged.
        RestClient.getApiInterface(this).fetchJobReport(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                jobEarningsReport = commonResponse.toResponseModel(JobEarningsReport.class);
                tvTotalDistance.setText(jobEarningsReport.getTotal_distance());
                tvTotalDuration.setText(jobEarningsReport.getTotal_duration());
                checkMoneyDetails();
            }

            @Override
            public void failure(APIError error) {
                checkMoneyDetails();
            }
        });
    }
}
