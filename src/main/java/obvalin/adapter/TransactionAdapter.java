package obvalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;

import obvalin.agent.sdk.R;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.model.Transaction;
import obvalin.utility.DateUtils;
import obvalin.utility.Utils;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.ViewHolder> {
    private ArrayList<Transaction> transactionList;
    private Context mContext;
    private String mString;

    public TransactionAdapter(Context context, ArrayList<Transaction> transactionList) {
        this.transactionList = transactionList;
        mContext = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvWalletValue, tvOrderId, tvDate, tvDescriptionValue, tvRemarksValue;

        ViewHolder(View itemView) {
            super(itemView);
            tvWalletValue = itemView.findViewById(R.id.tvWalletValue);
            tvOrderId = itemView.findViewById(R.id.tvOrderId);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvDescriptionValue = itemView.findViewById(R.id.tvDescriptionValue);
            tvRemarksValue = itemView.findViewById(R.id.tvRemarksValue);

        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tkn_transaction, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int pos) {

        int position = holder.getAdapterPosition();
        Transaction transaction = transactionList.get(position);
        if (transaction.getReferenceId() != null && !transaction.getReferenceId().isEmpty()) {
            mString = Restring.getString(mContext, R.string.order_id) + " - " + transaction.getReferenceId();
        } else {
            mString = Restring.getString(mContext, R.string.order_id) + " - " + mContext.getString(R.string.n_a);
        }
        holder.tvOrderId.setText(mString);

        if (transaction.getDescription() != null && !transaction.getDescription().isEmpty()) {
            holder.tvDescriptionValue.setVisibility(View.VISIBLE);
            holder.tvDescriptionValue.setText(mContext.getString(R.string.description) + ": " + transaction.getDescription());
        } else {
            holder.tvDescriptionValue.setVisibility(View.GONE);
        }

        if (transaction.getRemarks() != null && !transaction.getRemarks().isEmpty()) {
            holder.tvRemarksValue.setText(mContext.getString(R.string.remark) + ": " + transaction.getRemarks());
            holder.tvRemarksValue.setVisibility(View.VISIBLE);
        } else {
            holder.tvRemarksValue.setVisibility(View.GONE);
        }

        if (transaction.getTransactionType() == 1) {
            mString = Restring.getString(mContext, R.string.debit).toUpperCase(Dependencies.getLocale(mContext)) + " - " + Utils.convertToTwoDecimal(transaction.getAmount(), Dependencies.getLocale(mContext));
        } else {
            mString = Restring.getString(mContext, R.string.credit).toUpperCase(Dependencies.getLocale(mContext)) + " - " + Utils.convertToTwoDecimal(transaction.getAmount(), Dependencies.getLocale(mContext));
        }
        holder.tvWalletValue.setText(mString);

        Date date = DateUtils.getInstance().convertTimeIntoTimezone(transaction.getCreationDatetime(), Dependencies.getTimeZoneInMinutes(), mContext);
        holder.tvDate.setText(DateUtils.getInstance().getFormattedDate(date, Dependencies.getDateAndTimeFormat(mContext), Dependencies.getLocale(mContext)));
    }

    @Override
    public int getItemCount() {
        return transactionList.size();
    }

    public void refreshAdapterDataSet(ArrayList<Transaction> transactionList) {
        this.transactionList.clear();
        this.transactionList.addAll(transactionList);
        notifyDataSetChanged();
    }
}
