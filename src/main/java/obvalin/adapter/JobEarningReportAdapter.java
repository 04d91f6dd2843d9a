/*
 * Shows a list of FormulaField entries as RecyclerView rows, each with the field's display name as
 * a label and its sum as the value. The adapter keeps the caller's list and the Activity whose
 * inflater builds each row. onCreateViewHolder inflates a row and ViewHolder looks up its two
 * TextViews once. onBindViewHolder then fills them for a position, and getItemCount sizes the
 * list.
 */
package obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obvalin.agent.sdk.R;
import obvalin.model.FormulaField;

public final class JobEarningReportAdapter extends RecyclerView.Adapter<JobEarningReportAdapter.ViewHolder>{

    private Activity activity;
    /**
     * Holds the caller's list reference rather than a copy, so changes the caller makes appear
     * only after the adapter is notified.
     */
    private ArrayList<FormulaField> formulaFieldList ;

    public JobEarningReportAdapter(Activity activity, ArrayList<FormulaField> jobDetailTasks) {
        this.activity = activity;
        formulaFieldList = jobDetailTasks;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent supplies layout params, while attachToRoot false leaves attaching the row
        // to RecyclerView.
        View taskItem = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.layout_job_earning_report_item,parent,false);
        return new ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only reached for positions below getItemCount, so the list is non-null here.
        FormulaField formulaField = formulaFieldList.get(position);
        holder.tvLabel.setText(formulaField.getDisplay_name());
        holder.tvValue.setText(formulaField.getSum());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        if(formulaFieldList!= null)
            return formulaFieldList.size();
        else
            return 0;
    }

    public final class ViewHolder extends RecyclerView.ViewHolder{
        private final TextView tvLabel ;
        private final TextView tvValue ;
        ViewHolder(View itemView) {
            super(itemView);
            tvLabel = (TextView)itemView.findViewById(R.id.tvLabel);
            tvValue = (TextView)itemView.findViewById(R.id.tvValue);
        }

    }
}
