/*
 * Shows a modal picker of cancel reasons. show() appends an extra "other" entry to the caller's
 * list and builds a dimmed dialog that can't be cancelled, with a RecyclerView of radio rows and
 * this object as both the row listener and the button listener. Each row tap arrives in
 * onItemChecked, which enables submit, updates the checked flags, records the choice and shows the
 * free-text field only for the last entry. Submit passes the choice, or the typed text for the
 * last entry, to the caller's listener and closes the dialog. Discard closes it and calls
 * onCancel. show() must run first, because it sets mDialog and the lateinit fields.
 */
package obvalin.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import obvalin.adapter.DialogListWithRadioButtonAdapter
import obvalin.agent.sdk.R
import obvalin.appdata.Restring
import obvalin.listener.OnItemCheckedListener
import obvalin.model.CancelReason
import obvalin.plugin.LinearLayoutManagerWithSmoothScroller
import obvalin.utility.Utils

class DialogWithListAndRadioButton(context: Context) : OnItemCheckedListener,View.OnClickListener,TextWatcher {

    private val dimAmount = 0.6f

    private lateinit var listItems: ArrayList<CancelReason>

    private var mContext: Context = context
    private var mDialog: Dialog? = null
    private lateinit var mDialogWithListAndRadioButtonAdapter: DialogListWithRadioButtonAdapter
    /**
     * -1 means nothing is chosen yet; submit stays unclickable until onItemChecked stores a real
     * index here.
     */
    private var mSelectedPos = - 1
    private var mSelectedText= ""

    private lateinit var etOther: EditText
    private lateinit var scrollView: NestedScrollView
    private lateinit var onItemCheckedListener: OnItemCheckedListener

    companion object {
        /**
         * Builds a fresh instance, so each dialog keeps its own selection state.
         */
        fun with(context: Context): DialogWithListAndRadioButton {
            return DialogWithListAndRadioButton(context)
        }
    }

    fun show(header: String, listItems: ArrayList<CancelReason>, onItemCheckedListener: OnItemCheckedListener) {
        try {
            this.onItemCheckedListener = onItemCheckedListener
            val other = CancelReason()
            other.setChecked(false)
            other.setReason(Restring.getString(mContext, R.string.other_new))
            // The caller's list is changed in place, and every call to show appends another entry.
            // Index size - 1 always marks this "other" entry.
            listItems.add(other)
            this.listItems = listItems
            mDialog = Dialog(mContext)
            mDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            mDialog!!.setContentView(R.layout.dialog_tkn_with_list_and_radio_buttons)
            mDialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            val params = mDialog!!.window!!.attributes
            params.dimAmount = dimAmount
            mDialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // Back presses and outside taps cannot close the dialog; only the two buttons dismiss
            // it.
            mDialog!!.setCancelable(false)
            mDialog!!.setCanceledOnTouchOutside(false)
            val tvHeader = mDialog!!.findViewById<TextView>(R.id.dialog_radio_buttons_tv_header)
            val btnCancel = mDialog!!.findViewById<Button>(R.id.dialog_radio_buttons_btn_cancel)
            val btnOk = mDialog!!.findViewById<Button>(R.id.dialog_radio_buttons_btn_ok)
            btnOk.text = Restring.getString(mContext, R.string.submit)
            btnCancel.text = Restring.getString(mContext, R.string.discard)
            etOther = mDialog!!.findViewById<EditText>(R.id.etOther)
            scrollView = mDialog!!.findViewById<NestedScrollView>(R.id.scrollView)
            btnOk.setOnClickListener(this)
            btnCancel.setOnClickListener(this)
            // Submit starts faded and disabled, so nothing can be submitted before a row is
            // picked.
            btnOk.isClickable =  false
            btnOk.alpha = 0.6f
            etOther.addTextChangedListener(this)
            // Keeps the parent from stealing touches while the text field is being touched
            etOther.setOnTouchListener { view: View, event: MotionEvent ->
                if ((view.id == R.id.etOther)) {
                    view.parent.requestDisallowInterceptTouchEvent(true)
                    when (event.action and MotionEvent.ACTION_MASK) {
                        // On finger lift the parent may intercept touches again, so scrolling the
                        // surrounding view works once the field is released.
                        MotionEvent.ACTION_UP -> view.parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
                // Returning false lets the EditText still handle the touch itself, for cursor
                // placement and focus.
                false
            }
            val rvListItems = mDialog!!.findViewById<RecyclerView>(R.id.dialog_radio_buttons_rv_list)
            rvListItems.itemAnimator = DefaultItemAnimator()
            rvListItems.layoutManager = LinearLayoutManagerWithSmoothScroller(mContext)
            // An empty header hides the title view instead of leaving a blank row.
            if (header.isEmpty()) {
                tvHeader.visibility = View.GONE
            } else {
                tvHeader.text = header
            }
            mDialogWithListAndRadioButtonAdapter = DialogListWithRadioButtonAdapter(mContext, this, listItems)
            mDialogWithListAndRadioButtonAdapter.notifyDataSetChanged()
            rvListItems.adapter = mDialogWithListAndRadioButtonAdapter
            mDialog!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onItemChecked(checkedItemPosition: Int, checkedItemText: String) {
        val btnOk = mDialog!!.findViewById<Button>(R.id.dialog_radio_buttons_btn_ok)
        btnOk.alpha = 1f
        btnOk.isClickable=true
        // For example, three reasons plus "other" give size 4, and only position 3 reveals the
        // text field.
        if(checkedItemPosition == (listItems.size - 1)){
            etOther.visibility = View.VISIBLE
        } else {
            etOther.visibility = View.GONE
            // The context must be an Activity here, or the cast throws.
            Utils.hideSoftKeyboard(mContext as Activity, etOther)
            // Posted so the scroll runs after the layout change from hiding the field.
            scrollView.post { scrollView.fullScroll(View.FOCUS_DOWN) }
        }
        // Tapping an already checked row leaves all flags as they are; otherwise every other row
        // is unchecked, so at most one stays checked.
        if (listItems[checkedItemPosition].isChecked) {
            // do nothing
        } else {
            listItems[checkedItemPosition].isChecked = true
            for (i in 0 until listItems.size) {
                if (i != checkedItemPosition) listItems[i].isChecked = false
            }
        }
        mSelectedPos = checkedItemPosition
        mSelectedText = checkedItemText
        // The adapter gets the updated flags, so the radio buttons redraw to match.
        mDialogWithListAndRadioButtonAdapter.updateAdapter(listItems)
    }

    override fun onCancel() {

    }

    override fun onClick(view: View?) {
        when(view!!.id){
            R.id.dialog_radio_buttons_btn_ok -> {
                // The last entry needs typed text. If it is empty, the field gets a red border and
                // the dialog stays open.
                if(mSelectedPos == listItems.size - 1) {
                    if (Utils.isEmpty(etOther)) {
                        etOther.setBackgroundResource(R.drawable.edit_box_red)
                    } else {
                        // The typed text replaces the row label as the value reported to the
                        // caller.
                        mSelectedText = etOther.text.toString()
                        onItemCheckedListener.onItemChecked(mSelectedPos, mSelectedText)
                        mDialog!!.dismiss()
                    }
                } else {
                    onItemCheckedListener.onItemChecked(mSelectedPos, mSelectedText)
                    mDialog!!.dismiss()
                }
            }
            R.id.dialog_radio_buttons_btn_cancel -> {
                // The dialog is dismissed before the caller hears about the cancel.
                mDialog!!.dismiss()
                onItemCheckedListener.onCancel()
            }
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // Once any text is typed, the red error border goes back to normal. Clearing the text does
        // not bring the red back until the next failed submit.
        if (!s.isNullOrEmpty()) {
            etOther.setBackgroundResource(R.drawable.edit_box)
        }
    }
}
