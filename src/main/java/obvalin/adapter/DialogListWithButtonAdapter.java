/*
 * Renders a list of task statuses as rows, each showing the status's passive label and a checked
 * or unchecked icon depending on whether its index equals the stored selected position. Tapping a
 * row reports the position and the status value to the supplied listener. The adapter does not
 * change the selection itself, so the caller must call setSelectedPosition and then notify the
 * adapter for the check mark to move.
 */
package obvalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.listener.OnListItemClickListener;

public final class DialogListWithButtonAdapter extends RecyclerView.Adapter<DialogListWithButtonAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Index of the checked row; a value outside 0 to size minus 1, such as -1, leaves every row
     * unchecked.
     */
    private int mSelectedPos;
    private OnListItemClickListener mListItemClickListener;
    private ArrayList<Constants.TaskStatus> taskStatusArrayList;

    public DialogListWithButtonAdapter(Context context, OnListItemClickListener listItemClickListener,
                                       ArrayList<Constants.TaskStatus> taskStatuses,
                                       int selectedPos) {
        mContext = context;
        mListItemClickListener = listItemClickListener;
        this.taskStatusArrayList = taskStatuses;
        mSelectedPos = selectedPos;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(mContext).inflate(R.layout.item_tkn_dialog_list_with_buttons, parent, false);
        return new ViewHolder(listItem);
    }

    @Override
    public int getItemCount() {
        return taskStatusArrayList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {
        viewHolder.tvItemName.setText(taskStatusArrayList.get(position).getPassive(mContext));
        if (mSelectedPos == position) {
            viewHolder.ivSelected.setBackgroundResource(R.drawable.ic_icon_filter_check);
        } else {
            viewHolder.ivSelected.setBackgroundResource(R.drawable.ic_icon_filter_uncheck);
        }
        // The lambda captures the position given at bind time, so it matches the row only while
        // rows are not inserted or moved without a rebind.
        viewHolder.itemView.setOnClickListener(v -> mListItemClickListener.onListItemSelected(position, taskStatusArrayList.get(position).value));
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvItemName;
        private ImageView ivSelected;

        ViewHolder(View itemView) {
            super(itemView);
            tvItemName = itemView.findViewById(R.id.dialog_list_button_tv_name);
            ivSelected = itemView.findViewById(R.id.dialog_list_button_iv_selected);
        }
    }

    /**
     * Only stores the index and notifies nothing, so visible rows keep their old icon until the
     * caller refreshes the adapter.
     */
    public void setSelectedPosition(int selectedPos) {
        this.mSelectedPos = selectedPos;
    }

}
