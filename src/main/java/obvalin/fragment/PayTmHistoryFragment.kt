/*
 * Shows a paged list of Paytm transactions for a date window whose two ends are six days apart,
 * with arrow buttons that move the window backward or forward. onCreateView binds the views, sets
 * the window to end today, attaches the adapter and requests the first page. apiGetTransactionData
 * is the single loader: the scroll listener, the adapter's onLoadMore callback and both week
 * buttons call it. These callers share offset, skip, totalCount and isHitInProgress to decide
 * whether another page exists and whether a request is already running.
 */
package obvalin.fragment

import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import obvalin.adapter.PayoutHistoryAdapter
import obvalin.agent.sdk.R
import obvalin.appdata.Dependencies
import obvalin.appdata.Restring
import obvalin.model.payoutModel.Data
import obvalin.model.payoutModel.TransactionHistoryItem
import obvalin.retrofit2.APIError
import obvalin.retrofit2.CommonParams
import obvalin.retrofit2.CommonResponse
import obvalin.retrofit2.ResponseResolver
import obvalin.retrofit2.RestClient
import obvalin.structure.BaseFragmentX
import obvalin.utility.DateUtils
import obvalin.utility.Utils

class PayTmHistoryFragment : BaseFragmentX(), View.OnClickListener, PayoutHistoryAdapter.OnLoadMoreListener {

    /**
     * Rows shown by the adapter: the first non-empty page replaces this list and later pages are
     * appended to it.
     */
    lateinit var transferList: ArrayList<TransactionHistoryItem>
    /**
     * How many rows from the end of the list the user may scroll before the listener asks for the
     * next page.
     */
    val RECYCLER_VISIBLE_THRESH_HOLD = 3
    lateinit var transferAdapter: PayoutHistoryAdapter
    private var mContext: Context? = null
    /**
     * A value of -1 means the server total is not known yet; once set from a response, it is
     * compared with skip to stop paging.
     */
    var totalCount = -1
    /**
     * Equal to the number of rows loaded after each non-empty page; a value of 0 makes the next
     * response replace the list instead of appending to it.
     */
    var skip = 0
    /**
     * Sent to the server as the page start and raised by dataLimit on each non-empty page, so
     * after two pages it is 40.
     */
    var offset = 0
    val dataLimit = 20
    /**
     * Both dates use the "yyyy-MM-dd hh:mm aa" format from getSelectedDate, so substring(8, 10) in
     * the week label gives the day of the month.
     */
    lateinit var startDate: String
    lateinit var endDate: String
    var loading = true
    /**
     * True from the start of a request until success or failure runs; it blocks scroll-triggered
     * loads and week changes in the meantime.
     */
    var isHitInProgress = false

    lateinit var tv_frag_PaytmCurrentWeek :TextView
    lateinit var tv_frag_Paytm_NoTaskMessage :TextView
    lateinit var tv_frag_PaytmPreWeek :ImageView
    lateinit var tv_frag_PaytmNextWeek :ImageView
    lateinit var frag_shimmerFrameLayout :ShimmerFrameLayout
    lateinit var tv_frag_PaytmNoTaskView :RelativeLayout
    lateinit var rv_frag_PaytmHistory :RecyclerView


    companion object {
        @JvmStatic
        fun newInstance(): PayTmHistoryFragment {
            return PayTmHistoryFragment()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_tkn_paytm_history, container, false)
        // The order matters: initView binds the views and sets the dates, setAdapter creates
        // transferAdapter, and only then can the loader use them.
        initView(view)
        setAdapter()
        setStrings()
        apiGetTransactionData(true)
        return view
    }

    private fun setStrings() {
        tv_frag_Paytm_NoTaskMessage.text = Restring.getString(activity, R.string.no_transaction_found_for_this_day)
    }

    private fun setAdapter() {
        transferList = ArrayList()
        val mLayoutManager = LinearLayoutManager(activity)
        rv_frag_PaytmHistory.layoutManager = mLayoutManager
        transferAdapter = PayoutHistoryAdapter(this, activity, transferList)
        rv_frag_PaytmHistory.adapter = transferAdapter
        tv_frag_Paytm_NoTaskMessage.visibility = View.GONE
        rv_frag_PaytmHistory.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                var lastVisiblePosition = -1
                var pastVisibleItems: Int
                var visibleItemCount: Int
                var totalItemCount: Int
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.childCount
                    totalItemCount = mLayoutManager.itemCount
                    pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition()
                    if (visibleItemCount > 0) {
                        if (!isHitInProgress)
                            // With 20 items, 8 visible and the first visible at position 9, the
                            // check 20 - 8 <= 9 + 3 passes and the next page is requested.
                            if (lastVisiblePosition < totalItemCount - 2 && totalItemCount - visibleItemCount <= pastVisibleItems + RECYCLER_VISIBLE_THRESH_HOLD) {
                                apiGetTransactionData(false)
                            }
                    } else
                        if (!isHitInProgress && totalItemCount - visibleItemCount <= pastVisibleItems + RECYCLER_VISIBLE_THRESH_HOLD) {
                            apiGetTransactionData(false)
                        }
                }
            }
        })
    }

    /**
     * Fetches the next page of Paytm transactions for the selected week.
     */
    private fun apiGetTransactionData(isFirstTime: Boolean) {
        // If the server total is known and already loaded (for example totalCount 35 with skip
        // 40), the loader drops the loading row and sends no request.
        if (totalCount != -1 && totalCount <= skip) {
            transferAdapter.removeLoading()
            return
        }
        isHitInProgress = true
        if (isFirstTime) {
            // The shimmer placeholder appears only for first-page loads; later pages rely on the
            // adapter's loading row.
            frag_shimmerFrameLayout.setAutoStart(false)
            frag_shimmerFrameLayout.setDuration(1000)
            frag_shimmerFrameLayout.setRepeatCount(ValueAnimator.INFINITE)
            frag_shimmerFrameLayout.setRepeatDelay(0)
            frag_shimmerFrameLayout.setRepeatMode(ValueAnimator.RESTART)
            frag_shimmerFrameLayout.setBaseAlpha(0.1f)
            frag_shimmerFrameLayout.visibility = View.VISIBLE
            frag_shimmerFrameLayout.startShimmerAnimation()
        }
        val params = CommonParams.Builder()
        params.add("access_token", Dependencies.getAccessToken(activity))
        params.add("offset", offset)
        params.add("limit", dataLimit)
        params.add("starting_datetime", startDate)
        params.add("ending_datetime", endDate)
        // The server query uses offset and limit, together with the current window's start and end
        // strings.
        RestClient.getApiInterface(activity).getPaytmTransactions(params.build().map).enqueue(object : ResponseResolver<CommonResponse>(activity, false, true) {
            override fun success(commonResponse: CommonResponse) {
                val pojo = commonResponse.toResponseModel(Data::class.java)
                frag_shimmerFrameLayout.stopShimmerAnimation()
                frag_shimmerFrameLayout.visibility = View.GONE
                isHitInProgress = false
                // Only a non-empty page updates totalCount and advances offset, so an empty page
                // leaves paging where it was.
                if (pojo.transactionHistory != null && !pojo.transactionHistory.isEmpty()) {
                    rv_frag_PaytmHistory.visibility = View.VISIBLE
                    tv_frag_PaytmNoTaskView.visibility = View.GONE
                    tv_frag_Paytm_NoTaskMessage.visibility = View.GONE
                    transferAdapter.setMore()
                    totalCount = pojo.totalCount
                    offset +=  dataLimit

                    // On the first page the server list becomes transferList; otherwise the
                    // loading row is removed before the new rows are appended.
                    if (skip == 0) {
                        transferList = pojo.transactionHistory
                    } else {
                        transferAdapter.removeLoading()
                        transferList.addAll(pojo.transactionHistory)
                    }
                    transferAdapter.updateHistory(transferList)
                    // Recomputing skip from the list size keeps the guard at the top of the loader
                    // in step with what is displayed.
                    skip = transferList.size

                } else {
                    // An empty or missing page shows the no-transaction message and resets offset,
                    // so the next load starts again from 0.
                    tv_frag_PaytmNoTaskView.visibility = View.VISIBLE
                    tv_frag_Paytm_NoTaskMessage.visibility = View.VISIBLE
                    rv_frag_PaytmHistory.visibility = View.GONE
                    tv_frag_Paytm_NoTaskMessage.text = Restring.getString(this@PayTmHistoryFragment.activity, R.string.no_transaction_found_for_this_day)
                    offset = 0
                }
            }

            override fun failure(error: APIError<*>) {
                isHitInProgress = false
                frag_shimmerFrameLayout.stopShimmerAnimation()
                frag_shimmerFrameLayout.visibility = View.GONE
                // A failure shows the empty view only when nothing is loaded yet; rows already on
                // screen stay visible.
                if (transferList.isEmpty()) {
                    tv_frag_PaytmNoTaskView.visibility = View.VISIBLE
                    rv_frag_PaytmHistory.visibility = View.GONE
                }
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_frag_PaytmNextWeek -> {
                // Changing weeks during a request would mix two windows' results, so the user gets
                // a wait message instead.
                if (isHitInProgress) {
                    Utils.snackBar(activity, Restring.getString(activity, R.string.please_wait_text))
                    return
                }
                offset = 0
                totalCount = -1
                loading = true
                transferList.clear()
                rv_frag_PaytmHistory.visibility = View.GONE
                tv_frag_PaytmNoTaskView.visibility = View.GONE
                tv_frag_Paytm_NoTaskMessage.visibility = View.GONE
                // The new window starts at the old end date and ends six days later, so the two
                // windows share their boundary date.
                startDate = endDate
                endDate = getSelectedDate(startDate, 6)
                // The label joins the start and end day numbers, then adds the end date's month
                // and year.
                tv_frag_PaytmCurrentWeek.text = (startDate.substring(8, 10) + "-" + endDate.substring(8, 10)
                        + " " + DateUtils.getInstance().getMonthByDate(endDate)
                        + " " + DateUtils.getInstance().getYearByDate(endDate))
                apiGetTransactionData(true)
            }
            R.id.tv_frag_PaytmPreWeek -> {
                if (isHitInProgress) {
                    Utils.snackBar(activity, Restring.getString(activity, R.string.please_wait_text))
                    return
                }
                offset = 0
                totalCount = -1
                loading = true
                transferList.clear()
                rv_frag_PaytmHistory.visibility = View.GONE
                tv_frag_Paytm_NoTaskMessage.visibility = View.GONE
                tv_frag_PaytmNoTaskView.visibility = View.GONE
                // Moving back mirrors the forward step: the old start becomes the new end, and the
                // start moves six days earlier.
                endDate = startDate
                startDate = getSelectedDate(startDate, -6)
                tv_frag_PaytmCurrentWeek.text = (startDate.substring(8, 10) + "-" + endDate.substring(8, 10)
                        + " " + DateUtils.getInstance().getMonthByDate(endDate)
                        + " " + DateUtils.getInstance().getYearByDate(endDate))
                apiGetTransactionData(true)
            }
        }
    }

    /**
     * Called by the adapter; the loader's totalCount check decides whether a request is actually
     * sent.
     */
    override fun onLoadMore() {
        apiGetTransactionData(false)
    }

    private fun initView(viewGroup: View) {
        tv_frag_PaytmCurrentWeek = viewGroup.findViewById(R.id.tv_frag_PaytmCurrentWeek)
        tv_frag_PaytmPreWeek = viewGroup.findViewById(R.id.tv_frag_PaytmPreWeek)
        tv_frag_PaytmNextWeek = viewGroup.findViewById(R.id.tv_frag_PaytmNextWeek)
        frag_shimmerFrameLayout = viewGroup.findViewById(R.id.frag_shimmerFrameLayout)
        tv_frag_PaytmNoTaskView = viewGroup.findViewById(R.id.tv_frag_PaytmNoTaskView)
        tv_frag_Paytm_NoTaskMessage = viewGroup.findViewById(R.id.tv_frag_Paytm_NoTaskMessage)
        rv_frag_PaytmHistory = viewGroup.findViewById(R.id.rv_frag_PaytmHistory)
        // The first window ends at today's date from DateUtils and starts six days earlier.
        endDate = DateUtils.getInstance().todaysDate
        startDate = getSelectedDate(endDate, -6)
        tv_frag_PaytmCurrentWeek.text = (startDate.substring(8, 10) + "-" + endDate.substring(8, 10)
                + " " + DateUtils.getInstance().getMonthByDate(endDate)
                + " " + DateUtils.getInstance().getYearByDate(endDate))
        Utils.setOnClickListener(this, tv_frag_PaytmPreWeek, tv_frag_PaytmNextWeek)
    }

    /**
     * The method shifts a "yyyy-MM-dd hh:mm aa" string by the given number of days through
     * Calendar, which also carries the change across month and year boundaries. If the string
     * cannot be parsed, it returns today's date from DateUtils instead.
     */
    private fun getSelectedDate(date: String, value: Int): String {
        var newDate = DateUtils.getInstance().todaysDate
        try {
            val sdfPrintISODate = SimpleDateFormat("yyyy-MM-dd hh:mm aa", Locale.ENGLISH)
            val sdfParseISODate = SimpleDateFormat("yyyy-MM-dd hh:mm aa", Locale.ENGLISH)
            val d: Date? = sdfParseISODate.parse(date)
            val cal = Calendar.getInstance()
            cal.time = d
            cal.add(Calendar.DAY_OF_MONTH, value)
            // The result is formatted with the same pattern it was parsed with, so its output can
            // be passed back into this method.
            newDate = sdfPrintISODate.format(cal.time)
        } catch (p: ParseException) {
            p.printStackTrace()
        }
        return newDate
    }

}
