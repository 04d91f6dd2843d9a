/*
 * Lists barcode verification results, one row per Datum, showing its display name, a verified or
 * not-verified text and a tick or cross icon. Rows are inflated from the parent's context, while
 * the status strings come from the Context given to the constructor. A separator appears under
 * every row except the last.
 */
package obvalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import obvalin.agent.sdk.R;
import obvalin.model.verifybarcode.Datum;

public class VerifyBarcodeAdapter extends RecyclerView.Adapter<VerifyBarcodeAdapter.ViewHolder> {
    private ArrayList<Datum> mArrayList;
    private Context context;

    public VerifyBarcodeAdapter(Context context, ArrayList<Datum> languages) {
        this.mArrayList = languages;
        this.context=context;
    }

    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_tkn_verify_barcode, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NotNull ViewHolder viewHolder, int position) {
        viewHolder.tvCustomFieldValue.setText(mArrayList.get(position).getDisplayName());
        // An isVerified value above zero counts as verified; 0 or any negative value gives the
        // not-verified string.
        viewHolder.verifyTV.setText(mArrayList.get(position).getIsVerified()>0?context.getString(R.string.verified):context.getString(R.string.not_verified));
        // Uses the same greater-than-zero test as the text, so the icon and the label agree for
        // every row.
        viewHolder.verifyIV.setImageResource(mArrayList.get(position).getIsVerified()>0?R.drawable.ic_barcode_tick:R.drawable.ic_barcode_cross);
        // Hides the divider on the final row. With 3 items, position 2 equals size minus 1 and
        // gets GONE, while positions 0 and 1 stay VISIBLE. Both branches set the visibility, so a
        // recycled holder never keeps a stale state.
        viewHolder.vSeparator.setVisibility(mArrayList.size()-1==position?View.GONE:View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return mArrayList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView verifyIV;
        private final TextView tvCustomFieldValue;
        private TextView  verifyTV;
        private  View vSeparator;

        ViewHolder(View view) {
            super(view);
            verifyIV=(ImageView)view.findViewById(R.id.verifyIV);
            verifyTV = (TextView)view.findViewById(R.id.verifyTV);
            tvCustomFieldValue = (TextView)view.findViewById(R.id.tvCustomFieldValue);
            vSeparator=(View) view.findViewById(R.id.vSeparator);
        }
    }

}
