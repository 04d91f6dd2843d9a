/*
 * Shows a list of CancelReason rows, each with its reason text and a radio-button image chosen
 * from that item's isChecked flag. Tapping a row only reports its position and reason to the
 * OnItemCheckedListener. The adapter never changes isChecked itself, so to move the selection the
 * caller must update the items and pass the list to updateAdapter, which redraws every row.
 */
package obvalin.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import obvalin.agent.sdk.R
import obvalin.listener.OnItemCheckedListener
import obvalin.model.CancelReason

class DialogListWithRadioButtonAdapter(context: Context, private var itemCheckedlistener: OnItemCheckedListener, private var mArrayItems: ArrayList<CancelReason>) : RecyclerView.Adapter<DialogListWithRadioButtonAdapter.ViewHolder>() {
    private val mContext: Context = context
    /**
     * Swaps in the new list reference and rebinds all rows at once, with no per-item change
     * notifications.
     */
    fun updateAdapter(updatedList: ArrayList<CancelReason>) {
        mArrayItems = updatedList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(mContext)
        val listItem: View
        listItem = inflater.inflate(R.layout.item_tkn_dialog_with_list_and_radio_buttons, parent, false)
        return ViewHolder(listItem)
    }

    override fun getItemCount(): Int {
        return mArrayItems.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.tvItemName.text = mArrayItems[position].reason
        // Both branches set a background, so a recycled row never keeps the radio image of the row
        // it showed before.
        if (mArrayItems[position].isChecked) {
            viewHolder.ivButtonOff.setBackgroundResource(R.drawable.ic_radio_button_on)
        } else {
            viewHolder.ivButtonOff.setBackgroundResource(R.drawable.ic_radio_button_off)
        }
        // The handler reports the position this row was bound at, with the reason text read from
        // the current list when tapped.
        viewHolder.itemView.setOnClickListener {
            itemCheckedlistener.onItemChecked(position, mArrayItems[position].reason)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvItemName: TextView = itemView.findViewById(R.id.dialog_list_button_tv_name)
        var ivButtonOff: AppCompatImageView = itemView.findViewById(R.id.ivButtonOff)

    }
}
