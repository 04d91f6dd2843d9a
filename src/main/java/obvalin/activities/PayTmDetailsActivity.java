/*
 * Lets the user enter beneficiary details for one of three payout modes (1, 2 or 3, read from the
 * "payout_mode" extra), prefilled from a PayoutDetails parcel under "payment_details_data".
 * onCreate reads the extras, binds views and hints, then shows the section for the mode and fills
 * fields from the saved details. Saving runs validate, then builds request params that also copy
 * the entered values into payoutDetails, and posts them. On success, and on back or close,
 * performBackAction rebuilds payoutDetails from the selected mode's fields and returns it with an
 * "is_data_updated" flag. selectedMode and payoutDetails are the shared state that steers every
 * switch.
 */
package obvalin.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import obvalin.agent.sdk.R;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.model.PayoutDetails;
import obvalin.plugin.MaterialEditText;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

public class PayTmDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * setData makes at most one of these sections visible (mode 1 vUpiDetails, 2 vBankDetails, 3
     * vPaytmDetails) and never hides any.
     */
    private View vPaytmDetails, vUpiDetails, vBankDetails;
    /**
     * Stays -1 when the intent has no extras; a bundle without the key yields 0 from getInt.
     * Either value matches no case, so no section is shown, validate passes, and the request
     * carries only the token and mode.
     */
    private int selectedMode = -1;
    /**
     * Null when the caller passed no parcel. getRequestParams creates it on demand, and
     * performBackAction only rewrites it when it exists, so the result can carry null.
     */
    private PayoutDetails payoutDetails;
    private Button btnSave;
    private LinearLayout llCloseMenu;
    private MaterialEditText metName;
    private MaterialEditText metUpiPhoneNumber;
    private MaterialEditText metAccountNumber;
    private MaterialEditText metVPA;
    private MaterialEditText metPaytmNumber;
    private MaterialEditText metPaytmEmail;
    private MaterialEditText metIfsc;
    private MaterialEditText metBankPhoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_paytm_details);

        // Extras are read before the views are bound, so setData, which runs last, already knows
        // the mode and the saved details. setStrings must follow initViews because it writes to
        // the bound fields.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            selectedMode = bundle.getInt("payout_mode");
            payoutDetails = bundle.getParcelable("payment_details_data");
        }
        initViews();
        setStrings();
        setData();
    }

    private void initViews() {
        vPaytmDetails = findViewById(R.id.vPaytmDetails);
        vUpiDetails = findViewById(R.id.vUpiDetails);
        vBankDetails = findViewById(R.id.vBankDetails);
        btnSave = findViewById(R.id.btnSavePaymentDetails);

        metName = findViewById(R.id.metPaytmFirstName);
        metUpiPhoneNumber = findViewById(R.id.metUpiPhoneNumber);
        metAccountNumber = findViewById(R.id.metBankDetailsAccountNumber);
        metVPA = findViewById(R.id.metUpiVpa);
        metPaytmNumber = findViewById(R.id.metPaytmPhoneNumber);
        metPaytmEmail = findViewById(R.id.metPaytmEmail);
        metIfsc = findViewById(R.id.metBankDetailsIfsc);
        metBankPhoneNumber = findViewById(R.id.metBankDetailPhone);
        LinearLayout ivPaymentPayoutBack = findViewById(R.id.llCloseMenu);
        // Only the save button and the close row get click handling; onClick tells them apart by
        // view id.
        Utils.setOnClickListener(this, btnSave, ivPaymentPayoutBack);
    }

    private void setData() {
        // A mode outside 1 to 3 falls through every case and leaves all sections untouched.
        switch (selectedMode) {
            case 1:
                vUpiDetails.setVisibility(View.VISIBLE);
                break;
            case 2:
                vBankDetails.setVisibility(View.VISIBLE);
                break;
            case 3:
                vPaytmDetails.setVisibility(View.VISIBLE);
                break;
        }
       // When the saved details belong to another mode, the fields of the newly selected mode are
       // emptied before the saved values are written into their own mode's fields.
       if (payoutDetails != null && selectedMode != payoutDetails.getTransferMode()) {
            clearPreviousData(selectedMode);
        }

        if (payoutDetails != null) {
            // Fields are filled by the saved mode, not by selectedMode. With saved mode 2 and
            // selected mode 1, the bank fields get the saved values while the visible mode 1
            // fields stay empty.
            switch (payoutDetails.getTransferMode()) {
                case 1:
                    metUpiPhoneNumber.setText(payoutDetails.getBeneficiaryPhoneNo());
                    metVPA.setText(payoutDetails.getBeneficiaryVPA());
                    break;
                case 2:
                    metAccountNumber.setText(payoutDetails.getBeneficiaryAccount());
                    metBankPhoneNumber.setText(payoutDetails.getBeneficiaryPhoneNo());
                    metIfsc.setText(payoutDetails.getBeneficiaryIFSC());
                    break;
                case 3:
                    // A saved e-mail takes precedence: when it is non-empty, only metPaytmEmail is
                    // filled and the name and phone fields are left as they were.
                    if(!Utils.isEmpty(payoutDetails.getBeneficiaryEmail())){
                        metPaytmEmail.setText(payoutDetails.getBeneficiaryEmail());
                        break;
                    }
                    metName.setText(payoutDetails.getBeneficiaryName());
                    metPaytmNumber.setText(payoutDetails.getBeneficiaryPhoneNo());
                    break;
            }
        }
    }

    private void setStrings() {
        // Each hint is the label plus Utils.getAsterisk() passed through Html.fromHtml, so the
        // combined string is rendered as HTML. The floating label shows the plain label without
        // it.
        metName.setHint(Html.fromHtml(Restring.getString(this, R.string.name) + Utils.getAsterisk()));
        metName.setFloatingLabelText(Restring.getString(this, R.string.name));

        metAccountNumber.setHint(Html.fromHtml(Restring.getString(this, R.string.account_number) + Utils.getAsterisk()));
        metAccountNumber.setFloatingLabelText(Restring.getString(this, R.string.account_number));

        metIfsc.setHint(Html.fromHtml(Restring.getString(this, R.string.ifsc) + Utils.getAsterisk()));
        metIfsc.setFloatingLabelText(Restring.getString(this, R.string.ifsc));

        metBankPhoneNumber.setHint(Html.fromHtml(Restring.getString(this, R.string.phone) + Utils.getAsterisk()));
        metBankPhoneNumber.setFloatingLabelText(Restring.getString(this, R.string.phone));

        metUpiPhoneNumber.setHint(Html.fromHtml(Restring.getString(this, R.string.phone) + Utils.getAsterisk()));
        metUpiPhoneNumber.setFloatingLabelText(Restring.getString(this, R.string.phone));

        metPaytmNumber.setHint(Html.fromHtml(Restring.getString(this, R.string.phone) + Utils.getAsterisk()));
        metPaytmNumber.setFloatingLabelText(Restring.getString(this, R.string.phone));

        metPaytmEmail.setHint(Html.fromHtml(Restring.getString(this, R.string.email) + Utils.getAsterisk()));
        metPaytmEmail.setFloatingLabelText(Restring.getString(this, R.string.email));

        metVPA.setHint(Html.fromHtml(Restring.getString(this, R.string.vpa) + Utils.getAsterisk()));
        metVPA.setFloatingLabelText(Restring.getString(this, R.string.vpa));


    }

    private void registerPaymentMethod() {
        // Nothing is sent when validation fails; validate has already shown a snackbar.
        if (!validate()) {
            return;
        }

        // getRequestParams also writes the entered values into payoutDetails, so the object is
        // changed before the call completes, whatever its outcome.
        RestClient.getApiInterface(this)
                .registerPaytmAccount(getRequestParams().build().getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // Only a successful call returns is_data_updated true to the caller. On failure
                // the handler does nothing and the screen stays open.
                performBackAction(true);
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    private CommonParams.Builder getRequestParams() {
        // Created on demand so the values below have an object to land in when the caller passed
        // no saved details.
        if(payoutDetails == null) payoutDetails = new PayoutDetails();
        CommonParams.Builder builder = new CommonParams.Builder();
        builder.add("access_token", Dependencies.getAccessToken(this));
        // The mode is always sent, even when it is none of 1 to 3; only the matching case adds
        // beneficiary fields.
        builder.add("transferMode", selectedMode);
        switch (selectedMode) {
            case 1:
                builder.add("beneficiaryPhoneNo", Utils.get(metUpiPhoneNumber));
                builder.add("beneficiaryVPA", Utils.get(metVPA));
                payoutDetails.setTransferMode(1);
                payoutDetails.setBeneficiaryPhoneNo(Utils.get(metUpiPhoneNumber));
                payoutDetails.setBeneficiaryVPA(Utils.get(metVPA));
                break;
            case 2:
                builder.add("beneficiaryPhoneNo", Utils.get(metBankPhoneNumber));
                builder.add("beneficiaryAccount", Utils.get(metAccountNumber));
                builder.add("beneficiaryIFSC", Utils.get(metIfsc));
                payoutDetails.setTransferMode(2);
                payoutDetails.setBeneficiaryAccount(Utils.get(metAccountNumber));
                payoutDetails.setBeneficiaryPhoneNo(Utils.get(metBankPhoneNumber));
                payoutDetails.setBeneficiaryIFSC(Utils.get(metIfsc));
                break;
            case 3:
                payoutDetails.setTransferMode(3);
                // Mode 3 sends either the e-mail alone or name plus phone, never both. With an
                // empty e-mail, name "A" and phone "9", the request gets beneficiaryName and
                // beneficiaryPhoneNo; any non-empty e-mail sends only beneficiaryEmail and ignores
                // name and phone.
                if(Utils.isEmpty(Utils.get(metPaytmEmail))){
                    builder.add("beneficiaryName", Utils.get(metName));
                    builder.add("beneficiaryPhoneNo", Utils.get(metPaytmNumber));
                    payoutDetails.setBeneficiaryName(Utils.get(metName));
                    payoutDetails.setBeneficiaryPhoneNo(Utils.get(metPaytmNumber));
                    break;
                }
                builder.add("beneficiaryEmail", Utils.get(metPaytmEmail));
                payoutDetails.setBeneficiaryEmail(Utils.get(metPaytmEmail));
                break;
        }
        return builder;
    }

    private boolean validate() {
        // Returns true for any mode outside 1 to 3, since no case checks it.
        switch (selectedMode) {
            case 1:
                if (Utils.isEmpty(Utils.get(metUpiPhoneNumber)) || Utils.isEmpty(Utils.get(metVPA))) {
                    Utils.snackBar(this, Restring.getString(this, R.string.please_enter_required_fields));
                    return false;
                }
                break;
            case 2:
                if (Utils.isEmpty(Utils.get(metAccountNumber)) || Utils.isEmpty(Utils.get(metBankPhoneNumber))
                        || Utils.isEmpty(Utils.get(metIfsc))) {
                    Utils.snackBar(this, Restring.getString(this, R.string.please_enter_required_fields));
                    return false;
                }
                break;
            case 3:
                // Paytm needs either an e-mail or both name and phone number
                if ((Utils.isEmpty(Utils.get(metName)) || Utils.isEmpty(Utils.get(metPaytmNumber)))
                        && Utils.isEmpty(Utils.get(metPaytmEmail))) {
                    Utils.snackBar(this, Restring.getString(this, R.string.please_enter_required_fields));
                    return false;
                }else if(!Utils.isEmpty(Utils.get(metPaytmEmail)) && !Utils.isEmailValid(Utils.get(metPaytmEmail))){
                    Utils.snackBar(this, Restring.getString(this, R.string.invalid_email));
                    return false;
                }
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // A back press also returns RESULT_OK, but with is_data_updated false.
        performBackAction(false);
    }

    private void performBackAction(Boolean isUpdated) {
        if (payoutDetails != null) {
            // All six beneficiary fields are blanked first so that only the selected mode's values
            // survive. For example, switching from mode 2 to mode 1 drops the saved account and
            // IFSC, and mode 3 with an e-mail leaves name and phone empty.
            payoutDetails.setBeneficiaryEmail("");
            payoutDetails.setBeneficiaryPhoneNo("");
            payoutDetails.setBeneficiaryName("");
            payoutDetails.setBeneficiaryIFSC("");
            payoutDetails.setBeneficiaryAccount("");
            payoutDetails.setBeneficiaryVPA("");
            switch (selectedMode) {
                case 1:
                    payoutDetails.setTransferMode(1);
                    payoutDetails.setBeneficiaryPhoneNo(Utils.get(metUpiPhoneNumber));
                    payoutDetails.setBeneficiaryVPA(Utils.get(metVPA));
                    break;
                case 2:
                    payoutDetails.setTransferMode(2);
                    payoutDetails.setBeneficiaryAccount(Utils.get(metAccountNumber));
                    payoutDetails.setBeneficiaryPhoneNo(Utils.get(metBankPhoneNumber));
                    payoutDetails.setBeneficiaryIFSC(Utils.get(metIfsc));
                    break;
                case 3:
                    payoutDetails.setTransferMode(3);
                    if(Utils.isEmpty(Utils.get(metPaytmEmail))){
                        payoutDetails.setBeneficiaryName(Utils.get(metName));
                        payoutDetails.setBeneficiaryPhoneNo(Utils.get(metPaytmNumber));
                        break;
                    }
                    payoutDetails.setBeneficiaryEmail(Utils.get(metPaytmEmail));
                    break;
            }
        }
        // The keyboard is hidden before the activity exits.
        Utils.hideSoftKeyboard(this);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_data_updated", isUpdated);
        // The PayoutDetails parcel is returned under "payout_mode", the same key the launching
        // intent uses for an int. The receiver reads it back as a parcel together with
        // is_data_updated.
        bundle.putParcelable("payout_mode", payoutDetails);
        setResult(Activity.RESULT_OK, new Intent().putExtras(bundle));
        Transition.exit(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSavePaymentDetails) {
            registerPaymentMethod();
        } else if (id == R.id.llCloseMenu) {
            performBackAction(false);
        }
    }

    /**
     * Empties only the fields of the given mode; the parameter shadows the selectedMode field.
     */
    private void clearPreviousData(int selectedMode){
        switch (selectedMode) {
            case 1:
                metUpiPhoneNumber.setText("");
                metVPA.setText("");
                break;
            case 2:
                metAccountNumber.setText("");
                metBankPhoneNumber.setText("");
                metIfsc.setText("");
                break;
            case 3:
                    metPaytmEmail.setText("");
                    metName.setText("");
                    metPaytmNumber.setText("");
                 break;
        }
    }
}
