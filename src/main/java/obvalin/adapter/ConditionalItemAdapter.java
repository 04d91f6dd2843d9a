/*
 * Builds rows for a list of custom fields, choosing a widget class by each field's data type.
 * getItemViewType maps the data type string to an integer code, and onCreateViewHolder maps the
 * code back to a widget built with the CustomViewListener that supplies its own item view.
 * Text-like types share the barcode verification view, every date and date-time type shares the
 * calendar view, and Checklist and Table share the checklist view. Unknown types get code -1 and
 * an empty View.
 */
package obvalin.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obvalin.customview.CustomFieldAudioView;
import obvalin.customview.CustomFieldCalendarView;
import obvalin.customview.CustomFieldCheckBox;
import obvalin.customview.CustomFieldCheckList;
import obvalin.customview.CustomFieldDocumentView;
import obvalin.customview.CustomFieldDropDownView;
import obvalin.customview.CustomFieldImageView;
import obvalin.customview.CustomFieldVerifyBarcodeView;
import obvalin.listener.CustomViewListener;
import obvalin.model.CustomField;

public class ConditionalItemAdapter extends RecyclerView.Adapter<ConditionalItemAdapter.CustomItemHolder> {

    /**
     * Passed to each widget's constructor when its row view is created.
     */
    private CustomViewListener customViewListener;
    /**
     * Same list object the constructor received; clearAllItems and updateAdapter empty it in
     * place, which the caller also sees.
     */
    private ArrayList<CustomField> fieldList;

    /**
     * this adapter will act as the holder for the adapter and help in updating the adapter values dynamically
     *
     * @param customViewListener
     * @param fieldList
     */
    public ConditionalItemAdapter(CustomViewListener customViewListener, ArrayList<CustomField> fieldList) {
        this.fieldList = fieldList;
        this.customViewListener = customViewListener;
    }

    public void clearAllItems() {
        this.fieldList.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CustomItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = null;
        // view types are the codes returned by getItemViewType
        switch (viewType) {
            // Number, Text, Telephone, Email, URL, Barcode and BarcodeVerification.
            case 0:
            case 1:
            case 6:
            case 7:
            case 8:
            case 17:
            case 20:
                itemView = new CustomFieldVerifyBarcodeView(customViewListener).getItemView();
                break;
            case 5:
                itemView = new CustomFieldCheckBox(customViewListener).getItemView();
                break;
            case 2:
                itemView = new CustomFieldImageView(customViewListener).getItemView();
                break;
            case 4:
                itemView = new CustomFieldDropDownView(customViewListener).getItemView();
                break;
            // Date, Date-Future, Date-Past, Datetime-Past, Datetime-Future, Date-Time and
            // Date-Today.
            case 3:
            case 9:
            case 10:
            case 16:
            case 15:
            case 14:
            case 11:
                itemView = new CustomFieldCalendarView(customViewListener).getItemView();
                break;
            // Checklist and Table.
            case 12:
            case 13:
                itemView = new CustomFieldCheckList(customViewListener).getItemView();
                break;
            case 18:
                itemView = new CustomFieldAudioView(customViewListener).getItemView();
                break;
            case 19:
                itemView = new CustomFieldDocumentView(customViewListener).getItemView();
                break;
            // Code -1 and any unmapped code produce a blank View from the parent's context.
            default:
                itemView = new View(parent.getContext());
                break;


        }
        return new CustomItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomItemHolder holder, int position) {
        final CustomField field = fieldList.get(holder.getAdapterPosition());


    }


    @Override
    public int getItemViewType(int position) {
        CustomField customField = fieldList.get(position);
        // A string switch throws NullPointerException on a null data type, and matching is exact
        // and case-sensitive, so "date" returns -1.
        switch (customField.getData_type()) {
            case "Text":
                return 1;
            case "Number":
                return 0;
            case "Image":
                return 2;
            case "Checkbox":
                return 5;
            case "Checklist":
                return 12;
            case "Table":
                return 13;
            case "Barcode":
                return 17;
            case "BarcodeVerification":
                return 20;
            case "Telephone":
                return 6;
            case "Email":
                return 7;
            case "URL":
                return 8;
            case "Dropdown":
                return 4;
            case "Date":
                return 3;
            case "Date-Today":
                return 11;
            case "Date-Future":
                return 9;
            case "Date-Past":
                return 10;
            case "Date-Time":
                return 14;
            case "Datetime-Future":
                return 15;
            case "Datetime-Past":
                return 16;
            case "Audio":
                return 18;
            case "Document":
                return 19;

            default:
                return -1;
        }
    }

    @Override
    public int getItemCount() {
        return fieldList.size();
    }

    class CustomItemHolder extends RecyclerView.ViewHolder {
        private View itemView;

        CustomItemHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

        }
    }

    /**
     * Empties the previous list object before switching to the new one.
     */
    public void updateAdapter(ArrayList<CustomField> list) {
        fieldList.clear();
        this.fieldList = list;

        notifyDataSetChanged();
    }


}
