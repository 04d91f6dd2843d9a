/*
 * Hosts a pager with two tabs, history then payment method, and keeps the selected transfer mode
 * passed in as "transferMode". Every exit, back press or close row, returns RESULT_OK with that
 * mode as an int under "payout_mode". Results from the details screen with request code
 * OPEN_PAYTM_DETAILS update the mode and hand the returned PayoutDetails to the listener
 * registered through OnPaymentMethodChangeListener. onPayoutDelete resets the mode to -1.
 */
package obvalin.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import obvalin.adapter.PayTmPayoutAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.Codes;
import obvalin.appdata.Restring;
import obvalin.listener.OnPayoutDelete;
import obvalin.listener.PayoutMethodListener;
import obvalin.model.PayoutDetails;
import obvalin.structure.BaseActivity;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

public class PayoutActivity extends BaseActivity implements View.OnClickListener, OnPayoutDelete {

    /**
     * -1 means no method. It stays so when no extras arrive and goes back to it after
     * onPayoutDelete.
     */
    private int selectedMethod = -1;
    private ViewPager vpPaytm;
    private TabLayout tbPaytm;
    private PayTmPayoutAdapter payTmPayoutAdapter;
    private PayoutMethodListener payoutMethodListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_paytm_payout);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) selectedMethod = bundle.getInt("transferMode");

        vpPaytm = findViewById(R.id.paytm_payout_view_pager);
        tbPaytm = findViewById(R.id.tabPaytmPayout);
        LinearLayout llBack = findViewById(R.id.llCloseMenu);
        Utils.setOnClickListener(this, llBack);
        setupAdapter();
    }

    private void setupAdapter() {
        // The adapter is built only once, and the title order fixes the tab positions, history
        // first.
        if (payTmPayoutAdapter == null) {
            String[] mTabTitle = new String[]{
                    Restring.getString(this, R.string.history),
                    Restring.getString(this, R.string.payment_method)
            };
            payTmPayoutAdapter = new PayTmPayoutAdapter(mTabTitle, getSupportFragmentManager());
            vpPaytm.setAdapter(payTmPayoutAdapter);
            tbPaytm.setupWithViewPager(vpPaytm);
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.llCloseMenu) {
            performBackAction();
        }
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    private void performBackAction() {
        Bundle bundle = new Bundle();
        bundle.putInt("payout_mode", selectedMethod);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        Transition.exit(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Codes.Request.OPEN_PAYTM_DETAILS:
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        // Only results with is_data_updated true change state; a back press from
                        // the details screen sends false and is ignored here.
                        if (extras != null && extras.getBoolean("is_data_updated", false)) {
                            PayoutDetails payoutDetails = extras.getParcelable("payout_mode");
                            if (payoutDetails != null) {
                                // The mode is taken from the returned details so the next exit
                                // reports the method that was just saved.
                                selectedMethod = payoutDetails.getTransferMode();
                                // A listener must have been registered through
                                // OnPaymentMethodChangeListener before such a result arrives.
                                payoutMethodListener.payoutMethod(payoutDetails);
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void OnPaymentMethodChangeListener(PayoutMethodListener payoutMethodListener) {
        this.payoutMethodListener = payoutMethodListener;
    }

    @Override
    public void onPayoutDelete() {
        selectedMethod = -1;
    }
}
