/*
 * Lists languages in a settings screen and reports the tapped one back to the hosting
 * SettingsActivity. Rows are labelled from each Language's local name and name. A tap logs an
 * analytics event and then calls onLanguageSelected with the shown text and the language code. The
 * context passed to the constructor must be a SettingsActivity, because the click handler casts it
 * to that type.
 */
package obvalin.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obvalin.activities.SettingsActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.model.multilingual.Language;
import obvalin.utility.Utils;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {

    private ArrayList<Language> mArrayList;
    /**
     * Starts as the same list object as mArrayList; binding and getItemCount read this field.
     */
    private ArrayList<Language> mFilteredList;

    private Context context;

    private AppManager appManager;

    /***
     *
     * @param arrayList of language
     */
    public LanguageAdapter(Context context, ArrayList<Language> arrayList) {
        mArrayList = arrayList;
        mFilteredList = arrayList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        //Inflating the layout item
        final View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.tkn_language_row, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {

        // The label is built by Utils.assign from the local name and the plain name.
        viewHolder.tvLanguage.setText(Utils.assign(mFilteredList.get(i).getLocalName(),
                mFilteredList.get(i).getName()));
        // The listener is set again on every bind, replacing the one from the row's earlier
        // position.
        viewHolder.llLanguageRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's adapter position at tap time, not the bind index i, because
                // the holder may since have been rebound or moved.
                Language language = mArrayList.get(viewHolder.getAdapterPosition());
                Bundle bundle = new Bundle();
                bundle.putString("language_selected", "" + viewHolder.tvLanguage.getText());
                // The event is logged before the activity callback runs.
                AppManager.getInstance().logFirebaseEvent("setting_select_language_selected", bundle);
                ((SettingsActivity) context).onLanguageSelected(viewHolder.tvLanguage.getText().toString(), language.getCode());
            }
        });
    }

    @Override
    public int getItemCount() {
        // No null check here, unlike a guarded count, so a null list throws.
        return mFilteredList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout llLanguageRow;

        // init the item view's
        private TextView tvLanguage;

        ViewHolder(View iv) {
            super(iv);

            llLanguageRow = (LinearLayout) iv.findViewById(R.id.layout_language_row);

            tvLanguage = (TextView) iv.findViewById(R.id.tvLanguage);
        }
    }

    /***
     * On Language selected listener
     */
    public interface LanguageSelected {
        /**
         * Gets the row's displayed text and the language's code.
         */
        void onLanguageSelected(String languageName, String languageCode);
    }

}
