/*
 * Shows a pageable list of transfers as RecyclerView rows, each with job id, amount and currency,
 * local creation time, a success or failure badge and, for failures, a reason. Each row's view
 * type comes from its Transfer's itemType, so paging works by appending a blank Transfer marked
 * PROGRESS to the shared list. showLoading adds that row and calls onLoadMore, removeLoading drops
 * it, and setMore re-arms showLoading for the next page.
 */
package obvalin.adapter

import android.app.Activity
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import obvalin.agent.sdk.R
import obvalin.appdata.Dependencies
import obvalin.appdata.Restring
import obvalin.model.kycdetails.Transfer
import obvalin.utility.DateUtils
import obvalin.utility.Utils

class StripeHistoryAdapter
(private var onLoadMoreListener: OnLoadMoreListener, private val activity: Activity, private var transferList: ArrayList<Transfer>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	private var DATA = 0
	private val PROGRESS = 1
	// While true, the next showLoading adds one progress row and requests more; showLoading clears
	// it and only setMore sets it again, so repeated triggers make one request per page.
	private var isMoreLoading = true

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		var view: View? = null
		// Any view type other than DATA gets the progress layout.
		if (viewType == DATA) {
			view = LayoutInflater.from(parent.context)
				.inflate(R.layout.item_tkn_stripe, parent, false)
			return StripeViewHolder(view)
		} else {
			view = LayoutInflater.from(parent.context)
				.inflate(R.layout.item_tkn_progress_stripe, parent, false)
			return ProgressViewHolder(view)
		}

	}

	// Swaps the list reference and redraws every row; isMoreLoading is left as it is.
	fun updateHistory(transferList: ArrayList<Transfer>) {
		this.transferList = transferList
		notifyDataSetChanged()
	}

	fun showLoading() {
		if (isMoreLoading) {
			isMoreLoading = false
			// The Handler uses the calling thread's looper, so the insert and onLoadMore run on a
			// later pass of that loop rather than inside showLoading.
			Handler().post(object : Runnable {
				override fun run() {
					// Placeholder entry rendered as the progress row
					transferList.add(Transfer())
					transferList.get(transferList.size - 1).itemType = PROGRESS
					notifyItemInserted(transferList.size - 1)
					onLoadMoreListener.onLoadMore()
				}
			})
		}
	}

	// Only a trailing progress row is removed; an empty list or one ending in data is left
	// unchanged.
	fun removeLoading() {
		if (transferList.size > 0)
			if (transferList.get(transferList.size - 1).itemType == PROGRESS) {
				transferList.removeAt(transferList.size - 1)
				// After removal the size equals the removed index: with progress at index 5 of six
				// rows, size becomes 5.
				notifyItemRemoved(transferList.size)

			}
	}

	override fun getItemViewType(position: Int): Int {
		return transferList.get(position).itemType
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

		// Progress rows have nothing to bind.
		if (holder is StripeViewHolder) {
			val transfer = transferList.get(position)
			holder.tvJobId.setText("#" + transfer.jobId.toString())
			holder.tvAmount.setText(Restring.getString(activity, R.string.amount) +
				" : " + Utils.convertToTwoDecimal(transfer.amount.toString()) + " " + transfer.currency)

			// Shifts the creation time by the configured timezone offset in minutes, then formats
			// it with the app's date pattern and locale.
			holder.tvTimeAndType.setText(DateUtils.getInstance().getFormattedDate(DateUtils.getInstance()
					.convertTimeIntoTimezone(transfer.creationDatetime, Dependencies.getTimeZoneInMinutes(),activity), Dependencies.getDateAndTimeFormat(activity), Dependencies.getLocale(activity)))

			if (transfer.isTransfered) {
				holder.tvJobStatus.setText(Restring.getString(activity, R.string.successful_text))
				holder.tvJobStatus.setBackgroundResource(R.color.snackbar_bg_color_success)
			} else {
				holder.tvJobStatus.setText(Restring.getString(activity, R.string.failed_text))
				holder.tvJobStatus.setBackgroundResource(R.color.snackbar_bg_color_error)
			}

			// Both branches set visibility because recycled holders keep the last row's state.
			if (transfer.isTransfered) {
				holder.tvReason.visibility = View.GONE
			} else {
				holder.tvReason.visibility = View.VISIBLE
				holder.tvReason.setText(Restring.getString(activity, R.string.reason) + ": " + transfer.stripeResponse)
			}
		}
	}

	fun getColoredString(mString: String, colorId: Int): Spannable {
		val spannable = SpannableString(mString)
		spannable.setSpan(ForegroundColorSpan(colorId), 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
		return spannable
	}

	override fun getItemCount(): Int {
		return transferList.size
	}

	class StripeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		val tvJobId: TextView = itemView.findViewById(R.id.tvJobId)
		val tvTimeAndType: TextView = itemView.findViewById(R.id.tvTimeAndType)
		val tvAmount: TextView = itemView.findViewById(R.id.tvAmount)
		val tvJobStatus: TextView = itemView.findViewById(R.id.tvJobStatus)
		val tvReason:TextView = itemView.findViewById(R.id.tvReason)
	}

	class ProgressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

	interface OnLoadMoreListener {
		fun onLoadMore()
	}

	// To be called when another page may be fetched, allowing showLoading to fire again.
	fun setMore() {
		isMoreLoading = true
	}

}
