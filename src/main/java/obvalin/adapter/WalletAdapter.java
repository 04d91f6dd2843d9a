/*
 * Shows wallets in a RecyclerView as rows of name and balance. The adapter keeps the list passed
 * to its constructor. refreshAdapterDataSet replaces that list's contents in place, which also
 * changes the caller's list object, and then redraws every row.
 */
package obvalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obvalin.agent.sdk.R;
import obvalin.model.Wallet;

public class WalletAdapter extends RecyclerView.Adapter<WalletAdapter.ViewHolder> {
    private ArrayList<Wallet> walletList;
    private String mString;
    private Context mContext;

    public WalletAdapter(Context context, ArrayList<Wallet> walletList) {
        this.walletList = walletList;
        mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tkn_wallet, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int pos) {
        // Reads the position from the holder instead of the pos argument; the two match during a
        // normal bind.
        int position = holder.getAdapterPosition();
        Wallet currentWallet = walletList.get(position);
        holder.tvWalletBalanceLabel.setText(currentWallet.getWalletName());
        // The balance goes through String.valueOf, so it is shown unformatted, with no currency or
        // rounding.
        holder.tvWalletBalanceValue.setText(String.valueOf(currentWallet.getWalletBalance()));
    }

    @Override
    public int getItemCount() {
        return walletList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvWalletBalanceLabel, tvWalletBalanceValue;

        ViewHolder(View itemView) {
            super(itemView);
            tvWalletBalanceLabel = (TextView) itemView.findViewById(R.id.tvWalletBalanceLabel);
            tvWalletBalanceValue = (TextView) itemView.findViewById(R.id.tvWalletBalanceValue);
        }
    }

    public void refreshAdapterDataSet(ArrayList<Wallet> walletList) {
        // Clearing and then adding copies the new entries into the existing list object. If the
        // argument is that same list, clear empties it first, so nothing is added back.
        this.walletList.clear();
        this.walletList.addAll(walletList);
        // Every row is rebound, since no finer-grained change events are known.
        WalletAdapter.this.notifyDataSetChanged();
    }
}
