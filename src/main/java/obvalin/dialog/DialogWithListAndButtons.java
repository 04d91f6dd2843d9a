/*
 * Shows a dialog listing task statuses, from which the user picks one either with a single tap or
 * by selecting a row and then pressing submit. show() inflates the layout, finds the row whose
 * status value matches the preselected one, and passes the list and that position to the adapter.
 * It also passes itself to the adapter, so row clicks can come back through onListItemSelected().
 * In button mode that method records the choice and redraws the highlight; otherwise it closes the
 * dialog and forwards the click. The selected position, text and status are state shared by row
 * clicks and the submit button.
 */
package obvalin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obvalin.adapter.DialogListWithButtonAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.listener.OnListItemClickListener;

/**
 * Purpose - Class to display dialog
 */
public class DialogWithListAndButtons implements OnListItemClickListener {
    /**
     * Fraction of darkening applied behind the dialog; 0.6 darkens the screen behind it by 60%.
     */
    private static final float DIM_AMOUNT = 0.6f;
    private Dialog mDialog;
    private Context mContext;
    private OnListItemClickListener mListItemClickListener;
    private boolean mIsButtonsRequired = false;
    /**
     * -1 means no row is selected, and submit ignores presses while it holds that value.
     */
    private int mSelectedPos = -1;
    private DialogListWithButtonAdapter mDialogListAdapter;
    private String mSelectedText = "";
    private int selectedStatus;
    private ArrayList<Constants.TaskStatus> taskStatusArrayList;
    private RecyclerView rvListItems;

    private DialogWithListAndButtons(Context context) {
        mContext = context;
    }

    /**
     * Static factory; show() then sets all display state on the new instance.
     */
    public static DialogWithListAndButtons with(Context context) {
        return new DialogWithListAndButtons(context);
    }

    /**
     * Function to evaluate the data to be processed and then display the dialog
     *
     * @param header              Header text; hidden when null or empty
     * @param taskStatusArrayList list of task status to be displayed
     * @param isButtonsRequired   Should show buttons(OK/Submit, Cancel)?
     * @param listener            Listener to be invoked for further process
     */
    public void show(String header, ArrayList<Constants.TaskStatus> taskStatusArrayList, boolean isButtonsRequired, OnListItemClickListener listener, int preSelectedStatus) {
        // Any failure while building or showing is printed and swallowed, so no dialog appears.
        try {
            mListItemClickListener = listener;
            mIsButtonsRequired = isButtonsRequired;
            this.taskStatusArrayList = taskStatusArrayList;
            this.selectedStatus = preSelectedStatus;
            mDialog = new Dialog(mContext);
            // The transparent window background lets only the inflated layout's own drawing show.
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.setContentView(R.layout.dialog_tkn_with_list_and_buttons);
            WindowManager.LayoutParams wlp = mDialog.getWindow().getAttributes();
            wlp.dimAmount = DIM_AMOUNT;
            mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Back and outside touches close the dialog without calling the listener.
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(true);
            TextView tvHeader = (TextView) mDialog.findViewById(R.id.dialog_buttons_tv_header);
            LinearLayout llButtons = (LinearLayout) mDialog.findViewById(R.id.dialog_buttons_ll_buttons);
            Button btnCancel = (Button) mDialog.findViewById(R.id.dialog_buttons_btn_cancel);
            Button btnOk = (Button) mDialog.findViewById(R.id.dialog_buttons_btn_ok);
            btnOk.setText(Restring.getString(mContext, R.string.submit));
            RecyclerView rvListItems = (RecyclerView) mDialog.findViewById(R.id.dialog_buttons_rv_list);
            rvListItems.setItemAnimator(new DefaultItemAnimator());
            rvListItems.setLayoutManager(new LinearLayoutManager(mContext));
            if (header != null && !header.isEmpty()) {
                tvHeader.setText(header);
            } else {
                tvHeader.setVisibility(View.GONE);
            }
            if (isButtonsRequired) {
                llButtons.setVisibility(View.VISIBLE);
            } else {
                llButtons.setVisibility(View.GONE);
            }
            // The first entry whose value matches wins. For example, values [1, 3, 5] with
            // preSelectedStatus 3 give mSelectedPos 1.
            for (Constants.TaskStatus status : taskStatusArrayList) {
                if (status.value == preSelectedStatus) {
                    mSelectedPos = taskStatusArrayList.indexOf(status);
                    break;
                }
            }
            // No preselection when the given status is not in the list
            mSelectedText = mSelectedPos != -1 ? taskStatusArrayList.get(mSelectedPos).getPassive(mContext) : "";
            // Cancel closes the dialog without notifying the caller.
            btnCancel.setOnClickListener(view -> mDialog.dismiss());
            // With nothing selected, submit leaves the dialog open. Otherwise it dismisses first
            // and then reports the position and selectedStatus, which is still the preselected
            // status if the user changed nothing.
            btnOk.setOnClickListener(view -> {
                if (mSelectedPos != -1) {
                    mDialog.dismiss();
                    mListItemClickListener.onListItemSelected(mSelectedPos, selectedStatus);
                }
            });
            // The adapter gets the starting position both in its constructor and through
            // setSelectedPosition before it is attached to the list.
            mDialogListAdapter = new DialogListWithButtonAdapter(mContext, this, taskStatusArrayList, mSelectedPos);
            mDialogListAdapter.setSelectedPosition(mSelectedPos);
            mDialogListAdapter.notifyDataSetChanged();
            rvListItems.setAdapter(mDialogListAdapter);
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onListItemSelected(int clickedPosition, int status) {
        if (mIsButtonsRequired) {
            mSelectedPos = clickedPosition;
            for (Constants.TaskStatus taskStatus : taskStatusArrayList) {
                if (taskStatus.value == status) {
                    mSelectedText = taskStatus.getPassive(mContext);
                    this.selectedStatus = status;
                    break;
                }
            }
            mDialogListAdapter.setSelectedPosition(clickedPosition);
            mDialogListAdapter.notifyDataSetChanged();
        } else {
            // Without buttons a tap is final: the dialog closes and then the caller's listener
            // receives the position and status.
            mDialog.dismiss();
            mListItemClickListener.onListItemSelected(clickedPosition, status);
        }
    }
}
