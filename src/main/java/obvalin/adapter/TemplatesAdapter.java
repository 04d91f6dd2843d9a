package obvalin.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obvalin.agent.sdk.R;
import obvalin.utility.Utils;

public class TemplatesAdapter extends RecyclerView.Adapter<TemplatesAdapter.ViewHolder> {
    private final ArrayList<String> templatesArray;
    private final Activity activity;

    public TemplatesAdapter(Activity activity, ArrayList<String> templatesArray) {
        this.templatesArray = templatesArray;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View taskItem = LayoutInflater.from(activity).inflate(R.layout.tkn_template_item_create_task, parent, false);
        return new ViewHolder(taskItem);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvTemplate.setText(templatesArray.get(holder.getAdapterPosition()));
        holder.rlParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                Bundle extras = new Bundle();
                extras.putString("selected_template", templatesArray.get(holder.getAdapterPosition()));
                data.putExtras(extras);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
                Utils.hideSoftKeyboard(activity, v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return templatesArray.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvTemplate;
        private final RelativeLayout rlParent;

        ViewHolder(View itemView) {
            super(itemView);
            tvTemplate = itemView.findViewById(R.id.tvTemplate);
            rlParent = itemView.findViewById(R.id.rlParent);

        }
    }

}
