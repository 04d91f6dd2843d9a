/*
 * Shows the user's saved payout method and lets them switch to another, edit it or delete it, with
 * modes 1, 2 and 3 as listed in the comment on setUnderLayVisibility. onCreateView binds the
 * views, registers this fragment with the host PayoutActivity as its payment-method listener and
 * starts a fetch of the saved details; success and failure both end in setData, which attaches the
 * checkbox listeners and, when details exist, shows the matching panel. Picking a different
 * checkbox or pressing a change button opens PayTmDetailsActivity for a result, passing a mode and
 * the current details. New details arrive through payoutMethod, and deleting resets payoutDetails
 * and selectedMode and then notifies the host through OnPayoutDelete.
 */
package obvalin.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import obvalin.activities.PayTmDetailsActivity
import obvalin.activities.PayoutActivity
import obvalin.agent.sdk.R
import obvalin.appdata.Codes
import obvalin.appdata.Dependencies
import obvalin.listener.OnPayoutDelete
import obvalin.listener.PayoutMethodListener
import obvalin.model.PayoutDetails
import obvalin.retrofit2.APIError
import obvalin.retrofit2.CommonParams
import obvalin.retrofit2.CommonResponse
import obvalin.retrofit2.ResponseResolver
import obvalin.retrofit2.RestClient
import obvalin.structure.BaseFragmentX
import obvalin.utility.Transition
import obvalin.utility.Utils

/**
 * Fragment to show different payment methods
 * call newInstance to get its instance
 */
class PayTmMethodsFragment : BaseFragmentX(), PayoutMethodListener {

    private var mContext: Context? = null
    /**
     * Set in onCreateView by casting the host activity, and called only after a delete request
     * succeeds.
     */
    lateinit var onPayoutDelete: OnPayoutDelete

    /**
     * One panel per mode; setUnderLayVisibility leaves at most one of the three visible.
     */
    lateinit var vUpiUnderLay: LinearLayout
    lateinit var vBankDetailsUnderLay: LinearLayout
    lateinit var vPaytmUnderLay: LinearLayout
    lateinit var tvPaytmInfo1: TextView
    lateinit var tvPaytmInfo2: TextView
    lateinit var tvUpiInfo1: TextView
    lateinit var tvUpiInfo2: TextView
    lateinit var tvBankInfo1: TextView
    lateinit var tvBankInfo2: TextView
    lateinit var tvBankInfo3: TextView
    lateinit var btnUpiChange: Button
    lateinit var btnUpiDelete: Button
    lateinit var btnPaytmChange: Button
    lateinit var btnPaytmDelete: Button
    lateinit var btnBankChange: Button
    lateinit var btnBankDelete: Button
    lateinit var cbUpi: CheckBox
    lateinit var cbBankDetails: CheckBox
    lateinit var cbPaytm: CheckBox


    /**
     * Transfer mode of the loaded details, or -1 before any are loaded and after a delete. The
     * checkbox listeners compare against it to choose between reopening the detail screen and
     * simply redisplaying the panel.
     */
    private var selectedMode = -1
    /**
     * Null until the fetch succeeds or payoutMethod supplies details, and nulled again on delete;
     * it is put in the detail screen's bundle even when null.
     */
    private var payoutDetails: PayoutDetails? = null

    /**
     * variable initialization
     *
     * @param context [Context]
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_tkn_paytm_methods, container, false)

        initView(view)

        // The host must implement both PayoutActivity's listener registration and OnPayoutDelete,
        // otherwise the casts throw ClassCastException; when activity is null neither is set.
        if (activity != null) {
            (activity as PayoutActivity?)?.OnPaymentMethodChangeListener(this)
            this.onPayoutDelete = activity as OnPayoutDelete
        }
        // The fetch starts only after initView has bound every view, so its callbacks can write to
        // the lateinit fields.
        getPaytmDetails()
        return view
    }

    private fun initView(view: View) {
        vUpiUnderLay = view.findViewById(R.id.vUpiUnderLay)
        vBankDetailsUnderLay = view.findViewById(R.id.vBankDetailsUnderLay)
        vPaytmUnderLay = view.findViewById(R.id.vPaytmUnderLay)
        tvPaytmInfo1 = view.findViewById(R.id.tvPaytmInfo1)
        tvPaytmInfo2 = view.findViewById(R.id.tvPaytmInfo2)
        tvUpiInfo1 = view.findViewById(R.id.tvUpiInfo1)
        tvUpiInfo2 = view.findViewById(R.id.tvUpiInfo2)
        tvBankInfo1 = view.findViewById(R.id.tvBankInfo1)
        tvBankInfo2 = view.findViewById(R.id.tvBankInfo2)
        tvBankInfo3 = view.findViewById(R.id.tvBankInfo3)
        btnPaytmChange = view.findViewById(R.id.btnPaytmChange)
        btnPaytmDelete = view.findViewById(R.id.btnPaytmDelete)
        btnUpiChange = view.findViewById<Button>(R.id.btnUpiChange)
        btnUpiDelete = view.findViewById(R.id.btnUpiDelete)
        btnBankChange = view.findViewById(R.id.btnBankChange)
        btnBankDelete = view.findViewById(R.id.btnBankDelete)
        cbUpi = view.findViewById(R.id.rbUpi)
        cbBankDetails = view.findViewById(R.id.rbBankDetails)
        cbPaytm = view.findViewById(R.id.rbPaytm)

        // Each change button sends its own mode number (3 here, 2 for bank, 1 for UPI) under the
        // same request code, so only the bundle's payout_mode tells the detail screen which form
        // to show.
        btnPaytmChange.setOnClickListener {
            val payoutBundle = Bundle()
            payoutBundle.putInt("payout_mode", 3)
            payoutBundle.putParcelable("payment_details_data", payoutDetails)
            Transition.transitForResult(activity, PayTmDetailsActivity::class.java, Codes.Request.OPEN_PAYTM_DETAILS, payoutBundle)
        }

        btnBankChange.setOnClickListener {
            val payoutBundle = Bundle()
            payoutBundle.putInt("payout_mode", 2)
            payoutBundle.putParcelable("payment_details_data", payoutDetails)
            Transition.transitForResult(activity, PayTmDetailsActivity::class.java, Codes.Request.OPEN_PAYTM_DETAILS, payoutBundle)
        }

        btnUpiChange.setOnClickListener {
            val payoutBundle = Bundle()
            payoutBundle.putInt("payout_mode", 1)
            payoutBundle.putParcelable("payment_details_data", payoutDetails)
            Transition.transitForResult(activity, PayTmDetailsActivity::class.java, Codes.Request.OPEN_PAYTM_DETAILS, payoutBundle)
        }

        // All three delete buttons share one request whose only parameter is the access token, so
        // the request names no mode.
        btnPaytmDelete.setOnClickListener { deletePaymentMethod() }
        btnUpiDelete.setOnClickListener { deletePaymentMethod() }
        btnBankDelete.setOnClickListener { deletePaymentMethod() }
    }

    private fun deletePaymentMethod() {
        val mCommonParams = CommonParams.Builder()
            .add("access_token", Dependencies.getAccessToken(activity))
            .build()
        val call = RestClient.getApiInterface(activity).deletePayoutAccount(mCommonParams.map)
        call.enqueue(object : ResponseResolver<CommonResponse>(activity, true, true) {
            override fun success(commonResponse: CommonResponse?) {
                // Hides every panel, clears every checkbox and resets payoutDetails and
                // selectedMode before notifying the host, so the next checkbox tap opens the
                // detail screen for any mode.
                vUpiUnderLay.visibility = View.GONE
                vBankDetailsUnderLay.visibility = View.GONE
                vPaytmUnderLay.visibility = View.GONE
                cbPaytm.isChecked = false
                cbBankDetails.isChecked = false
                cbUpi.isChecked = false
                payoutDetails = null
                selectedMode = -1
                onPayoutDelete.onPayoutDelete()
            }

            // A failed delete leaves the panels, checkboxes and stored details as they were.
            override fun failure(error: APIError<*>?) {}
        })
    }

    private fun getPaytmDetails() {
        val mCommonParams = CommonParams.Builder()
            .add("access_token", Dependencies.getAccessToken(activity))
            .build()
        val call = RestClient.getApiInterface(activity).getPaytmDetails(mCommonParams.map)
        call.enqueue(object : ResponseResolver<CommonResponse>(activity, true, false) {
            override fun success(commonResponse: CommonResponse?) {
                // Converts the response body into a PayoutDetails before redrawing.
                payoutDetails = commonResponse?.toResponseModel(PayoutDetails::class.java) as PayoutDetails
                setData()
            }

            override fun failure(error: APIError<*>?) {
                // setData still runs on failure so the checkboxes get their listeners; with
                // payoutDetails still null no panel is shown.
                setData()
            }
        })
    }

    private fun setData() {
        // setOnClickListener replaces any earlier listener, so calling setData again does not
        // stack handlers.
        setListeners()
        // With no details, selectedMode keeps its current value and the panels stay as they are.
        if (payoutDetails != null) {
            selectedMode = payoutDetails!!.transferMode
            setUnderLayVisibility(payoutDetails!!.transferMode)
        }
    }

    private fun setListeners() {


        cbUpi.setOnClickListener { v: View ->
            if ((v as CompoundButton).isChecked) {
                cbBankDetails.isChecked = false
                cbPaytm.isChecked = false
                if (selectedMode != 1) {
                    vUpiUnderLay.visibility = View.GONE
                    vBankDetailsUnderLay.visibility = View.GONE
                    vPaytmUnderLay.visibility = View.GONE
                    val payoutBundle = Bundle()
                    payoutBundle.putInt("payout_mode", 1)
                    payoutBundle.putParcelable("payment_details_data", payoutDetails)
                    Transition.transitForResult(activity, PayTmDetailsActivity::class.java, Codes.Request.OPEN_PAYTM_DETAILS, payoutBundle)
                } else {
                    setUnderLayVisibility(1)
                }
            } else {
                // A tap on an already checked box has just unchecked it; flipping it back keeps it
                // checked, so the three boxes act like radio buttons that cannot all be cleared by
                // tapping.
                cbUpi.isChecked = !cbUpi.isChecked
            }

        }

        // Same flow as the UPI checkbox, using mode 2 and the bank panel.
        cbBankDetails.setOnClickListener { v: View ->
            if ((v as CompoundButton).isChecked) {
                cbUpi.isChecked = false
                cbPaytm.isChecked = false
                if (selectedMode != 2) {
                    vUpiUnderLay.visibility = View.GONE
                    vBankDetailsUnderLay.visibility = View.GONE
                    vPaytmUnderLay.visibility = View.GONE
                    val payoutBundle = Bundle()
                    payoutBundle.putInt("payout_mode", 2)
                    payoutBundle.putParcelable("payment_details_data", payoutDetails)
                    Transition.transitForResult(activity, PayTmDetailsActivity::class.java, Codes.Request.OPEN_PAYTM_DETAILS, payoutBundle)
                } else {
                    setUnderLayVisibility(2)
                }
            } else {
                cbBankDetails.isChecked = !cbBankDetails.isChecked
            }
        }

        // Same flow as the UPI checkbox, using mode 3 and the Paytm panel.
        cbPaytm.setOnClickListener { v: View ->
            if ((v as CompoundButton).isChecked) {
                cbUpi.isChecked = false
                cbBankDetails.isChecked = false
                if (selectedMode != 3) {
                    vUpiUnderLay.visibility = View.GONE
                    vBankDetailsUnderLay.visibility = View.GONE
                    vPaytmUnderLay.visibility = View.GONE
                    val payoutBundle = Bundle()
                    payoutBundle.putInt("payout_mode", 3)
                    payoutBundle.putParcelable("payment_details_data", payoutDetails)
                    Transition.transitForResult(activity, PayTmDetailsActivity::class.java, Codes.Request.OPEN_PAYTM_DETAILS, payoutBundle)
                } else {
                    setUnderLayVisibility(3)
                }
            } else {
                cbPaytm.isChecked = !cbPaytm.isChecked
            }
        }


    }

    // transfer mode: 1 = UPI, 2 = bank details, 3 = Paytm
    private fun setUnderLayVisibility(transferMode: Int) {
        // Requires non-null payoutDetails: setData checks for null, and the listener callers reach
        // here only when selectedMode matches, which only non-null details set. Any value other
        // than 1, 2 or 3 changes nothing.
        when (transferMode) {
            1 -> {
                cbUpi.isChecked = true
                cbBankDetails.isChecked = false
                cbPaytm.isChecked = false
                vUpiUnderLay.visibility = View.VISIBLE
                vPaytmUnderLay.visibility = View.GONE
                vBankDetailsUnderLay.visibility = View.GONE
                tvUpiInfo1.text = payoutDetails!!.beneficiaryPhoneNo
                tvUpiInfo2.text = payoutDetails!!.beneficiaryVPA
            }
            2 -> {
                cbUpi.isChecked = false
                cbBankDetails.isChecked = true
                cbPaytm.isChecked = false
                vBankDetailsUnderLay.visibility = View.VISIBLE
                vUpiUnderLay.visibility = View.GONE
                vPaytmUnderLay.visibility = View.GONE
                tvBankInfo1.text = payoutDetails!!.beneficiaryAccount
                tvBankInfo2.text = payoutDetails!!.beneficiaryPhoneNo
                tvBankInfo3.text = payoutDetails!!.beneficiaryIFSC
            }
            3 -> {
                cbUpi.isChecked = false
                cbBankDetails.isChecked = false
                cbPaytm.isChecked = true
                vPaytmUnderLay.visibility = View.VISIBLE
                vBankDetailsUnderLay.visibility = View.GONE
                vUpiUnderLay.visibility = View.GONE
                // The Paytm panel shows the email alone when one is present and hides the second
                // line; otherwise it shows the name and the phone number.
                if (!Utils.isEmpty(payoutDetails!!.beneficiaryEmail)) {
                    tvPaytmInfo1.text = payoutDetails!!.beneficiaryEmail
                    tvPaytmInfo2.visibility = View.GONE
                } else {
                    tvPaytmInfo1.text = payoutDetails!!.beneficiaryName
                    tvPaytmInfo2.text = payoutDetails!!.beneficiaryPhoneNo
                }
            }
        }
    }

    /**
     * Callback registered with the host in onCreateView; it replaces the stored details, and
     * setData then updates selectedMode and the visible panel to match.
     */
    override fun payoutMethod(payout: PayoutDetails) {
        this.payoutDetails = payout
        setData()
    }

    companion object {

        /**
         *  get instance
         */
        @JvmStatic
        fun newInstance() = PayTmMethodsFragment()
    }

}
