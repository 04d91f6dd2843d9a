/*
 * Shows a list of CustomField entries in a RecyclerView, one text row per entry. The adapter keeps
 * the Activity and the list it was given, inflates one row layout per holder, and on bind writes
 * the label that getLabelName(activity) returns for that position. The row count is the list size,
 * so the list must be non-null.
 */
package obvalin.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obvalin.agent.sdk.R;
import obvalin.model.CustomField;

/**
 * <h1>VerificationDocumentsAdapter</h1>
 * Displays verification documents.
 *
 * @see {@link Activity}
 * @see {@link ViewHolder}
 **/
public final class VerificationDocumentsAdapter extends RecyclerView.Adapter<VerificationDocumentsAdapter.ViewHolder> {

    private final String TAG = getClass().getSimpleName();
    private Activity activity;
    private ArrayList<CustomField> customFields;

    public VerificationDocumentsAdapter(Activity activity, ArrayList<CustomField> customFields) {
        this.activity = activity;
        this.customFields = customFields;
    }

    @SuppressLint("InflateParams")
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        {
            // The inflater comes from the Activity's system service. Passing parent with
            // attachToRoot false gives the row layout params from the RecyclerView without adding
            // it, because RecyclerView attaches rows itself.
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
            View notificationView = inflater.inflate(R.layout.tkn_verification_item, parent, false);
            return new ViewHolder(notificationView);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // The label is computed again on every bind with the Activity, so a recycled holder always
        // shows the entry now at its position.
        viewHolder.tvVerificationItem.setText(customFields.get(position).getLabelName(activity));
    }

    @Override
    public int getItemCount() {
        return customFields.size();
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvVerificationItem;

        ViewHolder(View itemView) {
            super(itemView);

            tvVerificationItem = (TextView) itemView.findViewById(R.id.tvVerificationItem);
        }
    }

}
