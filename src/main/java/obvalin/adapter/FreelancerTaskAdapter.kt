/*
 * Adapts a list of freelancer tasks into RecyclerView rows of three kinds: pickup only, delivery
 * only, or pickup plus delivery. getItemViewType picks the kind from the task's flags,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it from the first
 * pickup and/or first delivery through the shared helpers setTaskData, setPickUpKeyValue,
 * setDeliveryKeyValue and setButtonText. Accept and decline taps are passed on to
 * OnJobStatusChangedListener with a true or false flag, the task and the row position. The context
 * field is captured in onCreateViewHolder, so a holder must be created before any helper that
 * reads it runs. updateList swaps the backing list and rebinds every row.
 */
package obvalin.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.text.DecimalFormat
import java.text.NumberFormat

import obvalin.agent.sdk.R
import obvalin.appdata.AppManager
import obvalin.appdata.Constants
import obvalin.appdata.Dependencies
import obvalin.appdata.Restring
import obvalin.listener.OnJobStatusChangedListener
import obvalin.location.LocationUtils
import obvalin.metering.utils.MapUtils
import obvalin.model.FreeLancerTaskModel.FreelancerTask
import obvalin.model.NewTask
import obvalin.utility.Utils

/**
 * The list is held by reference, so items added to it elsewhere only show after updateList or a
 * notify call.
 */
class FreelancerTaskAdapter(
    private val onJobStatusChangedListener: OnJobStatusChangedListener,
    private val activity: Activity,
    private var allFreelancerTaskList: ArrayList<FreelancerTask>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type codes returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder; the three values must stay distinct.
     */
    private var singlePickUp: Int = 0
    private val singleDelivery: Int = 1
    private val bothPickupAndDelivery: Int = 2

    /**
     * Taken from the parent in onCreateViewHolder and used for dp conversion, TextView creation
     * and button labels; it stays null until the first holder is created.
     */
    private var context: Context? = null
    /**
     * Reused across rows; each key/value entry overwrites it with a fresh builder before it is
     * used.
     */
    private lateinit var spannableString: SpannableStringBuilder

    /**
     * Any view type other than the two single kinds falls through to the combined
     * pickup-and-delivery layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        return if (viewType == singlePickUp) {
            SinglePickUp(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.layout_pickup_task_item,
                    parent,
                    false
                )
            )
        } else if (viewType == singleDelivery) {
            SingleDelivery(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.layout_tkn_delivery_task_item,
                    parent,
                    false
                )
            )
        } else {
            BothPickUpAndDelivery(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.layout_freelancer_task_item,
                    parent,
                    false
                )
            )
        }
    }

    /**
     * The branch is chosen by the holder's stored view type, which matches getItemViewType for
     * this position, so the pickups or deliveries list indexed here is expected to have at least
     * one entry.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val viewType = viewHolder.itemViewType
        when (viewType) {
            singlePickUp -> {
                // Only the first pickup is shown; the count line in setTaskData reports how many
                // more there are.
                val pickUpTask = allFreelancerTaskList[position].pickups[0]

                if (viewHolder is SinglePickUp) {
                    setTaskData(pickUpTask, viewHolder.tvPickUpTimeAndType, viewHolder.tvPickUpAddress, viewHolder.tvPickUpTaskDistance, viewHolder.tvPickupCount)
                }
                // setPickUpKeyValue and setButtonText check the holder type themselves, so they
                // run outside the type check above.
                setPickUpKeyValue(allFreelancerTaskList[position], viewHolder)
                setButtonText(viewHolder, pickUpTask)
                // Listeners are set again on every bind and capture this bind's position and task,
                // so a recycled row reports the task it currently shows.
                viewHolder.itemView.findViewById<LinearLayout>(R.id.llAcceptPickUp).setOnClickListener {
                    apiChangeJobStatus(pickUpTask, position)
                }
                viewHolder.itemView.findViewById<LinearLayout>(R.id.llDeclinePickUp).setOnClickListener {
                    //LL Decline
                    apiDeclineJob(pickUpTask, position)
                }
            }
            singleDelivery -> {
                val deliveryTask = allFreelancerTaskList[position].deliveries[0]

                if (viewHolder is SingleDelivery) {
                    setTaskData(deliveryTask, viewHolder.tvDeliveryTimeAndType, viewHolder.tvDeliveryAddress, viewHolder.tvDeliveryTaskDistance, viewHolder.tvDeliveryCount)
                }
                // The singleDelivery view type is only ever given to a SingleDelivery holder by
                // onCreateViewHolder, which is what this cast depends on.
                setDeliveryKeyValue(allFreelancerTaskList[position], viewHolder as SingleDelivery)
                setButtonText(viewHolder, deliveryTask)
                viewHolder.itemView.findViewById<LinearLayout>(R.id.llAcceptDelivery).setOnClickListener {
                    //LL Accept
                    apiChangeJobStatus(deliveryTask, position)
                }
                viewHolder.itemView.findViewById<LinearLayout>(R.id.llDeclineDelivery).setOnClickListener {
                    //LL Decline
                    apiDeclineJob(deliveryTask, position)
                }
            }
            // A combined row has one pair of buttons, and both of them act on the first pickup
            // task, not on the delivery.
            bothPickupAndDelivery -> {
                val pickUpTask = allFreelancerTaskList[position].pickups[0]
                val deliveryTask = allFreelancerTaskList[position].deliveries[0]

                if (viewHolder is BothPickUpAndDelivery) {
                    setTaskData(pickUpTask, viewHolder.tvPickUpTimeAndType, viewHolder.tvPickUpAddress, viewHolder.tvPickUpTaskDistance, viewHolder.tvPickupCount)
                    setTaskData(deliveryTask, viewHolder.tvDeliveryTimeAndType, viewHolder.tvDeliveryAddress, viewHolder.tvDeliveryTaskDistance, viewHolder.tvDeliveryCount)
                }
                setPickUpKeyValue(allFreelancerTaskList[position], viewHolder)
                setDeliveryKeyValue(allFreelancerTaskList[position], viewHolder)
                // The button label and the decline visibility for a combined row follow the
                // pickup's accept_button code.
                setButtonText(viewHolder, pickUpTask)
                viewHolder.itemView.findViewById<LinearLayout>(R.id.llAcceptPickAndDel).setOnClickListener {
                    apiChangeJobStatus(pickUpTask, position)
                }
                viewHolder.itemView.findViewById<LinearLayout>(R.id.llDeclinePickAndDel).setOnClickListener {
                    apiDeclineJob(pickUpTask, position)
                }
            }
        }
    }

    /**
     * Swaps in a new list and rebinds all rows; no item-level change animations run.
     */
    fun updateList(allFreelancerTaskList: ArrayList<FreelancerTask>) {
        this.allFreelancerTaskList = allFreelancerTaskList
        notifyDataSetChanged()
    }

    override fun getItemCount() = allFreelancerTaskList.size

    /**
     * isPickUpOnly is checked first, so a task with both flags set is shown as pickup only; with
     * neither set it gets the combined layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            allFreelancerTaskList[position].isPickUpOnly -> singlePickUp
            allFreelancerTaskList[position].isDeliveryOnly -> singleDelivery
            else -> bothPickupAndDelivery
        }
    }

    /**
     * Sets the accept label from the task's accept_button code and shows the decline button only
     * when that code is 1. A null task throws on the non-null assertion, and the catch leaves the
     * buttons as they were.
     */
    private fun setButtonText(
        viewHolder: RecyclerView.ViewHolder,
        task: NewTask?
    ) {
        try {
            val ackCode = task!!.accept_button
            when (viewHolder) {
                is SinglePickUp -> {
                    viewHolder.tvAccept.text = getPositiveButtonText(ackCode)
                    viewHolder.tvDecline.text = Restring.getString(activity, R.string.decline_text)
                    // For example, code 1 gives the ACCEPTED label with decline shown, while codes
                    // 0 and 2 hide decline.
                    viewHolder.llDecline.visibility = if (ackCode == 1) View.VISIBLE else View.GONE
                }
                is SingleDelivery -> {
                    viewHolder.tvAccept.text = getPositiveButtonText(ackCode)
                    viewHolder.tvDecline.text = Restring.getString(activity, R.string.decline_text)
                    viewHolder.llDecline.visibility = if (ackCode == 1) View.VISIBLE else View.GONE
                }
                is BothPickUpAndDelivery -> {
                    viewHolder.tvAccept.text = getPositiveButtonText(ackCode)
                    viewHolder.tvDecline.text = Restring.getString(activity, R.string.decline_text)
                    viewHolder.llDecline.visibility = if (ackCode == 1) View.VISIBLE else View.GONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Rebuilds the pickup key/value lines from the first pickup's m field, a pipe-separated
     * "key|value|key|value" string, as one TextView per pair with the key in bold.
     */
    private fun setPickUpKeyValue(
        freelancerTask: FreelancerTask,
        viewHolder: RecyclerView.ViewHolder
    ) {
        // Both layout params are built from dp values converted with the adapter's context: 20dp
        // upward and 9dp downward.
        val negativeLayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(0, -Utils.dpToPx(context, 20f), 0, 0)
        }
        val positiveLayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(0, Utils.dpToPx(context, 9f), 0, 0)
        }
        // The container is cleared first, so a recycled row does not keep lines from the task it
        // showed before.
        if (viewHolder is SinglePickUp) {
            viewHolder.llKeyValuePickup.removeAllViews()
        } else if (viewHolder is BothPickUpAndDelivery) {
            viewHolder.llKeyValuePickup.removeAllViews()
        }
        // Only the first pickup's m field is read here.
        val m = (freelancerTask.pickups[0] as NewTask).m
        if (Utils.hasData(m)) {
            // "key|value|key|value..." pairs
            val strings = m.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // A string with an odd number of parts, such as "Size|L|Color", adds no lines at all.
            // Trailing empty parts are dropped before this count, so "Size|L|" splits to two parts
            // and still counts as even.
            if ((strings.size % 2) == 0) {
                var i = 0
                // For example, "Weight|5kg|Size|L" gives two lines, "Weight: 5kg" and "Size: L".
                while (i < strings.size) {
                    val textView = TextView(context)
                    // The key "t_d" is replaced by the localized description label; any other key
                    // is shown as it is.
                    spannableString = if (strings[i] == "t_d") {
                        SpannableStringBuilder(context?.getString(R.string.description) + ": ")
                    } else {
                        SpannableStringBuilder(strings[i] + ": ")
                    }
                    val boldSpan = StyleSpan(Typeface.BOLD)
                    // The span ends one character before the end, so it covers the key and colon
                    // but not the trailing space; for "Size: " (length 6) it spans indexes 0 to 5.
                    spannableString.setSpan(
                        boldSpan,
                        0,
                        spannableString.length - 1,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    textView.text = spannableString
                    // setTextAppearance(int) exists only from API 23, so older devices keep the
                    // default appearance and rely on the bold span alone.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        textView.setTextAppearance(R.style.CustomTextAppearance_Bold)
                    }
                    textView.append(strings[i + 1])
                    // The size is set after the appearance, so 14sp applies even if the style sets
                    // its own size.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    // The index moves on twice per loop, once here and once after the view is
                    // added, so each pass uses one key and its value.
                    i++
                    if (viewHolder is SinglePickUp) {
                        viewHolder.llKeyValuePickup.addView(textView)
                    } else if (viewHolder is SingleDelivery) {
                        viewHolder.llKeyValueDelivery.addView(textView)
                    } else if (viewHolder is BothPickUpAndDelivery) {
                        viewHolder.llKeyValuePickup.addView(textView)
                    }
                    i++
                }
            }
        }
    }

    /**
     * Works like setPickUpKeyValue but reads the first delivery's m field and fills the delivery
     * container, with the same even-part rule and "t_d" label swap.
     */
    private fun setDeliveryKeyValue(
        freelancerTask: FreelancerTask,
        viewHolder: RecyclerView.ViewHolder
    ) {
        val negativeLayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(0, -Utils.dpToPx(context, 20f), 0, 0)
        }
        val positiveLayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(0, Utils.dpToPx(context, 9f), 0, 0)
        }
        if (viewHolder is SingleDelivery) {
            viewHolder.llKeyValueDelivery.removeAllViews()
        } else if (viewHolder is BothPickUpAndDelivery) {
            viewHolder.llKeyValueDelivery.removeAllViews()
        }
        // Only the first delivery's m field is read here.
        val m = (freelancerTask.deliveries[0] as NewTask).m
        if (Utils.hasData(m)) {
            // "key|value|key|value..." pairs
            val strings = m.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if ((strings.size % 2) == 0) {
                var i = 0
                while (i < strings.size) {
                    val textView = TextView(context)
                    spannableString = if (strings[i] == "t_d") {
                        SpannableStringBuilder(context?.getString(R.string.description) + ": ")
                    } else {
                        SpannableStringBuilder(strings[i] + ": ")
                    }
                    val boldSpan = StyleSpan(Typeface.BOLD)
                    spannableString.setSpan(
                        boldSpan,
                        0,
                        spannableString.length - 1,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    textView.text = spannableString
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        textView.setTextAppearance(R.style.CustomTextAppearance_Bold)
                    }
                    textView.append(strings[i + 1])
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    i++
                    if (viewHolder is SingleDelivery) {
                        viewHolder.llKeyValueDelivery.addView(textView)
                    } else if (viewHolder is BothPickUpAndDelivery) {
                        viewHolder.llKeyValueDelivery.addView(textView)
                    }
                    i++
                }
            }
        }
    }

    /**
     * Fills one task's header, address, distance and count views; it is shared by all three row
     * kinds, which pass in their own views.
     */
    private fun setTaskData(currentJob: NewTask, tvTimeAndType: TextView, tvAddress: TextView, tvDistance: TextView, tvCount: TextView) {
        // Taxi tasks show only the type text. Pickups and deliveries show "time - type", and any
        // other type shows only the time.
        if (currentJob.isTaxiTask) {
            tvTimeAndType.text = currentJob.getTaskTypeText(activity)
        } else {
            if (currentJob.taskType == Constants.TaskType.DELIVERY || currentJob.taskType == Constants.TaskType.PICK_UP) {
                tvTimeAndType.text = currentJob.getTimeAndDateOfTask(activity) + " - " + currentJob.getTaskTypeText(activity)
            } else {
                tvTimeAndType.text = currentJob.getTimeAndDateOfTask(activity)
            }
        }
        // The customer name, when present, comes before the address, and newlines are removed from
        // the address so it stays on one line.
        val pickUpCustomerName = currentJob.customerName
        if (pickUpCustomerName.isNotEmpty()) {
            tvAddress.text = currentJob.customerName + ", " + currentJob.jobAddress.replace("\\n".toRegex(), "")
        } else {
            tvAddress.text = currentJob.jobAddress.replace("\\n".toRegex(), "")
        }
        // The distance is only shown for pickup and delivery tasks.
        if (isShowDistance(currentJob.taskType)) {
            tvDistance.visibility = View.VISIBLE
            val distance = calculateDistance(currentJob)

            // calculateDistance returns an empty string when it fails, which hides the distance
            // view rather than showing a blank.
            if (distance.isEmpty()) {
                tvDistance.visibility = View.GONE
            } else {
                tvDistance.visibility = View.VISIBLE
            }
            tvDistance.text = distance
        } else {
            tvDistance.visibility = View.GONE
        }
        // For appointment and mobile workforce tasks the count view's visibility is left
        // unchanged.
        if (currentJob.taskType != Constants.TaskType.APPOINTMENT && currentJob.taskType != Constants.TaskType.MOBILE_WORKFORCE) {
            if (currentJob.job_count > 1) {
                tvCount.visibility = View.VISIBLE
                val countText = if (currentJob.taskType == Constants.TaskType.PICK_UP) {
                    Restring.getString(activity, R.string.more_pickup)
                } else {
                    Restring.getString(activity, R.string.more_delivery)
                }
                // The count excludes the shown task; for example, job_count 3 on a pickup gives "2
                // " followed by the more-pickup text.
                tvCount.text = ((currentJob.job_count - 1).toString() + " " + countText)
            } else {
                tvCount.visibility = View.GONE
            }
        }
    }

    /**
     * Measures from the last known location to the task in the fleet's unit, scales the result by
     * the fleet's distance factor and formats it with two decimals plus a localized "away" label.
     * Any exception, including a missing fleetInfo, is logged as a Firebase event and gives an
     * empty string.
     */
    private fun calculateDistance(task: NewTask): String {
        var distance: Double
        try {
            // Miles are used only when isDistanceIn is exactly "MILE"; every other value gives
            // kilometres.
            distance = if (AppManager.getInstance()
                    .fleetInfo!!.isDistanceIn == "MILE"
            ) MapUtils.distanceInMiles(
                LocationUtils.getLastLatLng(activity),
                task.latLng
            ) else MapUtils.distanceInKM(LocationUtils.getLastLatLng(activity), task.latLng)
            // For example, 3.14159 km with a factor of 1.0 becomes 3.14159, which is then
            // formatted as "3.14".
            distance *= (AppManager.getInstance().fleetInfo!!.distancefactor).toDouble()
            // The cast relies on the locale's number format being a DecimalFormat; if it is not,
            // the exception is caught below.
            val numberFormat = NumberFormat.getNumberInstance(Dependencies.getLocale(activity)) as DecimalFormat
            Log.wtf("ContentValues", "Last Latlng :: " + LocationUtils.getLastLatLng(activity))
            // The pattern "0.00" keeps at least one integer digit and exactly two decimals, using
            // the locale's separator, so some locales show "3,14".
            numberFormat.applyPattern("0.00")
            val formattedNumber = "${numberFormat.format(distance)} "
            return formattedNumber + if (AppManager.getInstance()
                    .fleetInfo!!.isDistanceIn == "MILE"
            ) Restring.getString(activity, R.string.miles_away) else Restring.getString(
                activity,
                R.string.km_away
            )
        } catch (e: Exception) {
            // The exception message travels in the event bundle under the key "exception_message".
            val bundle = Bundle().apply {
                putString("exception_message", e.message)
            }
            AppManager.getInstance().logFirebaseEvent("double_distance_parse_exception", bundle)
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Accept taps go to the listener with true, and decline taps with false.
     */
    private fun apiChangeJobStatus(task: NewTask, position: Int) {
        onJobStatusChangedListener.changeJobStatus(true, task, position)
    }

    private fun apiDeclineJob(task: NewTask, position: Int) {
        onJobStatusChangedListener.changeJobStatus(false, task, position)
    }

    /**
     * Maps accept_button codes 0, 1 and 2 to the acknowledged, accepted and OK labels; any other
     * code falls back to the acknowledged label.
     */
    private fun getPositiveButtonText(value: Int): String {
        return when (value) {
            0 -> Constants.TaskStatus.ACKNOWLEDGED.getActive(context)
            1 -> Constants.TaskStatus.ACCEPTED.getActive(context)
            2 -> Constants.TaskStatus.OK.getActive(context)
            else -> Constants.TaskStatus.ACKNOWLEDGED.getActive(context)
        }
    }

    private fun isShowDistance(taskType: Constants.TaskType): Boolean {
        return taskType == Constants.TaskType.PICK_UP || taskType == Constants.TaskType.DELIVERY
    }

    /**
     * Looks up the pickup row's views once, when the holder is created, so binding does no lookups
     * for these fields.
     */
    inner class SinglePickUp(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvPickupCount: TextView = itemView.findViewById(R.id.tvCountPickUp)
        var llKeyValuePickup: LinearLayout = itemView.findViewById(R.id.llKeyValuePickup)
        var tvPickUpAddress: TextView = itemView.findViewById(R.id.tvPickUpAddress)
        var tvPickUpTimeAndType: TextView = itemView.findViewById(R.id.tvPickUpTimeAndType)
        var tvPickUpTaskDistance: TextView = itemView.findViewById(R.id.tvPickUpTaskDistance)
        var tvDecline: TextView = itemView.findViewById(R.id.tvDeclineLabel)
        var tvAccept: TextView = itemView.findViewById(R.id.tvAcceptPickup)
        var llDecline: LinearLayout = itemView.findViewById(R.id.llDeclinePickUp)
    }

    /**
     * Holds the delivery row's views, used by setTaskData, setDeliveryKeyValue and setButtonText.
     */
    inner class SingleDelivery(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvDeliveryTimeAndType: TextView = itemView.findViewById(R.id.tvDTimeAndType)
        var tvDeliveryTaskDistance: TextView = itemView.findViewById(R.id.tvDTaskDistance)
        var tvDecline: TextView = itemView.findViewById(R.id.tvDeclineLabelDelivery)
        var tvAccept: TextView = itemView.findViewById(R.id.tvAcceptDelivery)
        var tvDeliveryAddress: TextView = itemView.findViewById(R.id.tvDAddress)
        var llDecline: LinearLayout = itemView.findViewById(R.id.llDeclineDelivery)
        var llKeyValueDelivery: LinearLayout = itemView.findViewById(R.id.llKeyValueD)
        var tvDeliveryCount: TextView = itemView.findViewById(R.id.tvDeliveryCountDelivery)
    }

    /**
     * Holds both the pickup and the delivery views of a combined row, plus its single pair of
     * accept and decline buttons.
     */
    inner class BothPickUpAndDelivery(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvPickupCount: TextView = itemView.findViewById(R.id.tvCountPickUpPickAndDel)
        var llKeyValuePickup: LinearLayout = itemView.findViewById(R.id.llKeyValuePickupPickAndDel)
        var tvPickUpAddress: TextView = itemView.findViewById(R.id.tvPickUpAddressPickAndDel)
        var tvPickUpTimeAndType: TextView = itemView.findViewById(R.id.tvPickUpTimeAndTypePickAndDel)
        var tvPickUpTaskDistance: TextView = itemView.findViewById(R.id.tvPickUpTaskDistancePickAndDel)
        var tvDeliveryTimeAndType: TextView = itemView.findViewById(R.id.tvDTimeAndTypeDeliveryPickAndDel)
        var tvDeliveryTaskDistance: TextView = itemView.findViewById(R.id.tvTaskDistancePickAndDel)
        var tvDecline: TextView = itemView.findViewById(R.id.tvDeclineLabelPickAndDel)
        var tvAccept: TextView = itemView.findViewById(R.id.tvAcceptPickAndDel)
        var tvDeliveryAddress: TextView = itemView.findViewById(R.id.tvDeliveryAddressPickAndDel)
        var llDecline: LinearLayout = itemView.findViewById(R.id.llDeclinePickAndDel)
        var llKeyValueDelivery: LinearLayout = itemView.findViewById(R.id.llKeyValuePickAndDel)
        var tvDeliveryCount: TextView = itemView.findViewById(R.id.tvDCountPickAndDel)
    }
}
