package obvalin.utility.placeapi;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obvalin.agent.sdk.R;
import obvalin.utility.Utils;

public class PlaceSearchAdapter extends RecyclerView.Adapter<PlaceSearchAdapter.ViewHolder> {
    private final OnItemListener onItemListener;
    private ArrayList<Predictions> predictionList;

    public PlaceSearchAdapter(OnItemListener onItemListener, ArrayList<Predictions> predictionList) {
        this.onItemListener = onItemListener;
        this.predictionList = predictionList;
    }

    public void refreshAdapterDataSet(ArrayList<Predictions> predictionList) {
        this.predictionList = predictionList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View placeItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tkn_place_search, parent, false);
        return new ViewHolder(placeItem);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        Predictions prediction = predictionList.get(position);
        holder.tvPlaceName.setText(Utils.assign(prediction.getName()));
        holder.tvPlaceAddress.setText(Utils.assign(prediction.getAddress()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    onItemListener.onAddressSelected(predictionList.get(adapterPosition));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return predictionList == null ? 0 : predictionList.size();
    }

    public interface OnItemListener {
        void onAddressSelected(Predictions prediction);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvPlaceName;
        private final TextView tvPlaceAddress;

        ViewHolder(View itemView) {
            super(itemView);
            tvPlaceName = itemView.findViewById(R.id.tvPlaceName);
            tvPlaceAddress = itemView.findViewById(R.id.tvPlaceAddress);
        }
    }
}
