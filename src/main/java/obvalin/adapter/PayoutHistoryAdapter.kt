/*
 * Shows a paged list of payout transactions with an optional trailing progress row for loading
 * more. Each item's itemType feeds getItemViewType, where 0 inflates a transfer row and any other
 * value inflates the progress row. The isMoreLoading flag keeps this cycle in order: showLoading
 * appends a placeholder and calls onLoadMore, then blocks further calls. The caller then uses
 * removeLoading to drop the placeholder, updateHistory to show the new list, and setMore to allow
 * the next load.
 */
package obvalin.adapter

import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import obvalin.agent.sdk.R
import obvalin.appdata.Dependencies
import obvalin.appdata.Restring
import obvalin.model.payoutModel.TransactionHistoryItem
import obvalin.utility.DateUtils
import obvalin.utility.Utils

class PayoutHistoryAdapter(private var onLoadMoreListener: OnLoadMoreListener, activity: FragmentActivity?, private var transferList: ArrayList<TransactionHistoryItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private lateinit var activity: FragmentActivity
    /**
     * ACCEPTED and SUCCESS are compared with a transfer's status, while DATA and PROGRESS are view
     * types compared with itemType, so SUCCESS and PROGRESS sharing the value 1 do not clash.
     */
    private val ACCEPTED = 2
    private val SUCCESS = 1
    private var DATA = 0
    private val PROGRESS = 1

    /**
     * activity is assigned only when non-null, so a non-null activity is required before any
     * transfer row is bound, since binding reads it.
     */
    init {
        if (activity != null) {
            this.activity = activity
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView: View
        return if (viewType == DATA) {
            itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_tkn_stripe, parent, false)
            PayoutViewHolder(itemView)
        } else {
            itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_tkn_progress_stripe, parent, false)
            ProgressViewHolder(itemView)
        }
    }

    fun updateHistory(transferList: ArrayList<TransactionHistoryItem>) {
        this.transferList = transferList
        notifyDataSetChanged()
    }

    private var isMoreLoading = true

    /**
     * Does nothing until setMore re-arms the flag. Posting to a Handler defers the insert and the
     * listener call to a later message on the current thread's looper, outside whatever
     * RecyclerView callback called this.
     */
    fun showLoading() {
        if (isMoreLoading) {
            isMoreLoading = false
            Handler().post(object : Runnable {
                override fun run() {
                    transferList.add(TransactionHistoryItem())
                    transferList[transferList.size - 1].itemType = PROGRESS
                    notifyItemInserted(transferList.size - 1)
                    onLoadMoreListener.onLoadMore()
                }
            })
        }
    }

    /**
     * Removes only a trailing progress item. For example, with 11 items the placeholder sits at
     * index 10, and after removal the size of 10 is that same index passed to notifyItemRemoved.
     */
    fun removeLoading() {
        if (transferList.size > 0) {
            if (transferList[transferList.size - 1].itemType == PROGRESS) {
                transferList.removeAt(transferList.size - 1)
                notifyItemRemoved(transferList.size)
            }
        }
    }

    /**
     * Progress rows bind nothing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PayoutViewHolder) {
            // Hidden first because a recycled holder may still show the reason of an earlier
            // failed transfer.
            holder.tvReason.visibility = View.GONE
            val transfer = transferList[position]
            holder.tvJobId.text = "#" + transfer.jobId.toString()
            holder.tvAmount.text = (Restring.getString(activity, R.string.amount) + " : "
                    + Utils.convertToTwoDecimal(transfer.amount.toString()))
            // The creation time is shifted into the configured timezone offset before being
            // formatted with the configured date-time pattern and locale.
            holder.tvTimeAndType.text = DateUtils.getInstance().getFormattedDate(DateUtils.getInstance().convertTimeIntoTimezone(transfer.creationDatetime, Dependencies.getTimeZoneInMinutes(), activity), Dependencies.getDateAndTimeFormat(activity), Dependencies.getLocale(activity))
            if (transfer.status == SUCCESS) {
                holder.tvJobStatus.text = Restring.getString(activity, R.string.successful_text)
                holder.tvJobStatus.setBackgroundResource(R.color.snackbar_bg_color_success)
            } else if (transfer.status == ACCEPTED) {
                holder.tvJobStatus.text = Restring.getString(activity, R.string.payout_pending)
                holder.tvJobStatus.setBackgroundResource(R.color.app_button_normal_color)
            } else {
                if (!Utils.isEmpty(transfer.statusMessage)) {
                    holder.tvReason.visibility = View.VISIBLE
                    holder.tvReason.text = (activity.getString(R.string.reason) + ": "
                            + transfer.statusMessage)
                }
                holder.tvJobStatus.text = Restring.getString(activity, R.string.failed_text)
                holder.tvJobStatus.setBackgroundResource(R.color.snackbar_bg_color_error)
            }
        }
    }

    /**
     * colorId goes straight into ForegroundColorSpan as a color value, so a color resource id must
     * be resolved first. The span covers the whole string.
     */
    fun getColoredString(mString: String, colorId: Int): Spannable {
        val spannable: Spannable = SpannableString(mString)
        spannable.setSpan(
                ForegroundColorSpan(colorId), 0, spannable.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    override fun getItemCount(): Int {
        return transferList.size
    }

    class PayoutViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvJobId: TextView = itemView.findViewById(R.id.tvJobId)
        val tvTimeAndType: TextView = itemView.findViewById(R.id.tvTimeAndType)
        val tvAmount: TextView = itemView.findViewById(R.id.tvAmount)
        val tvJobStatus: TextView = itemView.findViewById(R.id.tvJobStatus)
        val tvReason: TextView = itemView.findViewById(R.id.tvReason)
    }


    override fun getItemViewType(position: Int): Int {
        return transferList[position].itemType
    }

    interface OnLoadMoreListener {
        fun onLoadMore()
    }

    class ProgressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    /**
     * Re-enables showLoading after a page has been handled.
     */
    fun setMore() {
        this.isMoreLoading = true
    }

}
