package obvalin.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obvalin.adapter.StripeHistoryAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.model.UniversalPojo;
import obvalin.model.kycdetails.Transfer;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

/**
 * Stripe Connect transfers to the agent, a page at a time; scrolling to the end loads the next page.
 */
public final class StripeHistoryActivity extends BaseActivity implements View.OnClickListener, StripeHistoryAdapter.OnLoadMoreListener {

    private static final int DATA_LIMIT = 20;
    private static final int VISIBLE_THRESHOLD = 3;
    private final ArrayList<Transfer> transferList = new ArrayList<>();
    private StripeHistoryAdapter stripeHistoryAdapter;
    private RecyclerView rvTransactionList;
    private TextView tvNoTaskMessage;
    private int offset;
    private int totalCount;
    private boolean isHitInProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_stripe_history);

        ((TextView) findViewById(R.id.tvTitle)).setText(Restring.getString(this, R.string.history));
        tvNoTaskMessage = findViewById(R.id.tvNoTaskMessage);
        tvNoTaskMessage.setText(Restring.getString(this, R.string.no_data_found));
        tvNoTaskMessage.setVisibility(View.GONE);
        rvTransactionList = findViewById(R.id.rvTransactionList);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvTransactionList.setLayoutManager(layoutManager);
        stripeHistoryAdapter = new StripeHistoryAdapter(this, this, transferList);
        rvTransactionList.setAdapter(stripeHistoryAdapter);
        rvTransactionList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // near the end with more on the server: the adapter adds its progress row and calls onLoadMore
                if (dy > 0 && !isHitInProgress && offset < totalCount
                        && layoutManager.findLastVisibleItemPosition() >= transferList.size() - VISIBLE_THRESHOLD) {
                    stripeHistoryAdapter.showLoading();
                }
            }
        });
        Utils.setOnClickListener(this, findViewById(R.id.llBack));
        getTransferHistory(true);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.llBack) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        Transition.exit(this);
    }

    @Override
    public void onLoadMore() {
        getTransferHistory(false);
    }

    private void getTransferHistory(boolean isFirstPage) {
        isHitInProgress = true;
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("offset", offset)
                .add("limit", DATA_LIMIT)
                .build();
        RestClient.getApiInterface(this).getStripeTransferHistory(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, isFirstPage, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                isHitInProgress = false;
                stripeHistoryAdapter.removeLoading();
                UniversalPojo pojo = commonResponse.toResponseModel(UniversalPojo.class);
                if (pojo.getStripeTransfers() != null) {
                    transferList.addAll(pojo.getStripeTransfers());
                    offset += pojo.getStripeTransfers().size();
                }
                totalCount = pojo.getTotalCount();
                stripeHistoryAdapter.updateHistory(transferList);
                stripeHistoryAdapter.setMore();
                rvTransactionList.setVisibility(transferList.isEmpty() ? View.GONE : View.VISIBLE);
                tvNoTaskMessage.setVisibility(transferList.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void failure(APIError error) {
                isHitInProgress = false;
                stripeHistoryAdapter.removeLoading();
                stripeHistoryAdapter.setMore();
            }
        });
    }
}
