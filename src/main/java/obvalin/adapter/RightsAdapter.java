package obvalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obvalin.agent.sdk.R;
import obvalin.model.Rights;

/**
 * List of the data-protection rights of the fleet; a tap hands the right's value to the {@link OnItemListener}
 */
public class RightsAdapter extends RecyclerView.Adapter<RightsAdapter.ViewHolder> {

    private final ArrayList<Rights> rightsList;
    private final OnItemListener listener;

    public RightsAdapter(Context context, ArrayList<Rights> rightsList) {
        this.rightsList = rightsList;
        this.listener = (OnItemListener) context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_tkn_rights, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        viewHolder.tvRight.setText(rightsList.get(position).getLabel());
        viewHolder.tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFleetRightSelected(rightsList.get(viewHolder.getAdapterPosition()).getValue());
            }
        });
    }

    @Override
    public int getItemCount() {
        return rightsList == null ? 0 : rightsList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvRight;

        ViewHolder(View itemView) {
            super(itemView);
            tvRight = itemView.findViewById(R.id.tvRight);
        }
    }

    public interface OnItemListener {
        void onFleetRightSelected(int value);
    }
}
