/*
 * Holds an earnings breakdown: two FormulaField lists, each with a total string, plus distance,
 * duration, a rating-comment flag and a rating. Instances come from a Parcel via CREATOR. Callers
 * can check hasFormulaFields or hasCustomerFormulaFields before reading the lists.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class JobEarningsReport implements Parcelable {
    private ArrayList<FormulaField> formula_fields;
    private ArrayList<FormulaField> customer_formula_fields;
    private String total_fields;
    private String customer_total_fields;
    private String total_distance;
    private String total_duration;
    /**
     * The 0 default is overwritten whenever an instance is read through the Parcel constructor.
     */
    private int is_rating_comment_enabled = 0;
    private float rating;



    /**
     * Parcel order is formula_fields, customer_formula_fields, distance, duration, total_fields,
     * customer_total_fields, flag, rating. This differs from the declaration order, and
     * writeToParcel must match it field for field.
     */
    protected JobEarningsReport(Parcel in) {
        // Each list is rebuilt with FormulaField.CREATOR, so a null list written by writeTypedList
        // comes back null rather than empty.
        formula_fields = in.createTypedArrayList(FormulaField.CREATOR);
        customer_formula_fields = in.createTypedArrayList(FormulaField.CREATOR);
        total_distance = in.readString();
        total_duration = in.readString();
        total_fields = in.readString();
        customer_total_fields = in.readString();
        is_rating_comment_enabled = in.readInt();
        rating= in.readFloat();
        
    }

    public static final Creator<JobEarningsReport> CREATOR = new Creator<JobEarningsReport>() {
        @Override
        public JobEarningsReport createFromParcel(Parcel in) {
            return new JobEarningsReport(in);
        }

        @Override
        public JobEarningsReport[] newArray(int size) {
            return new JobEarningsReport[size];
        }
    };

    public ArrayList<FormulaField> getFormula_fields() {
        return formula_fields;
    }

    /**
     * Treats null and empty alike; for example, a list of 0 items gives false, just as a null list
     * does.
     */
    public boolean hasFormulaFields() {
        return formula_fields != null && !formula_fields.isEmpty();
    }

    public boolean hasCustomerFormulaFields() {
        return customer_formula_fields != null && !customer_formula_fields.isEmpty();
    }

    public ArrayList<FormulaField> getCustomer_formula_fields() {
        return customer_formula_fields;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(formula_fields);
        dest.writeTypedList(customer_formula_fields);
        dest.writeString(total_distance);
        dest.writeString(total_duration);
        dest.writeString(total_fields);
        dest.writeString(customer_total_fields);
        dest.writeInt(is_rating_comment_enabled);
        dest.writeFloat(rating);

    }

    public String getTotal_distance() {
        return total_distance;
    }

    public String getTotal_duration() {
        return total_duration;
    }

    public String getTotal_fields() {
        return total_fields;
    }

}
