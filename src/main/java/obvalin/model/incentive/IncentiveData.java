/*
 * Carries incentive totals from a JSON response: a task count, an amount, a per-task amount, a
 * currency, a nested PlanInfo and a list of WeeklyReport rows, all mapped by Gson through
 * @SerializedName. Instances also travel as a Parcelable, and the Parcel constructor reads fields
 * in exactly the order writeToParcel writes them. getCurrency substitutes "$" when no currency
 * string is present.
 */
package obvalin.model.incentive;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import obvalin.utility.Utils;

public class IncentiveData implements Parcelable {

    @SerializedName("total_tasks")
    @Expose
    private int total_tasks;
    @SerializedName("amount")
    @Expose
    private int amount;
    @SerializedName("perTaskAmount")
    @Expose
    private int perTaskAmount;
    @SerializedName("currency")
    @Expose
    private String currency;
    @SerializedName("plan_info")
    @Expose
    private PlanInfo planInfo;
    @SerializedName("weekly_report")
    @Expose
    private ArrayList<WeeklyReport> weeklyReport = null;

    /**
     * Reads amount, perTaskAmount, total_tasks, planInfo, the list and currency in write order.
     * Each int field is unboxed from the Integer that writeValue stored. The list is always
     * non-null afterwards, even if a null list was written.
     */
    protected IncentiveData(Parcel in) {
        amount = (Integer) in.readValue(Integer.class.getClassLoader());
        perTaskAmount = (Integer) in.readValue(Integer.class.getClassLoader());
        total_tasks = (Integer) in.readValue(Integer.class.getClassLoader());
        planInfo = (PlanInfo) in.readValue(PlanInfo.class.getClassLoader());
        this.weeklyReport = new ArrayList<>();
        in.readList(this.weeklyReport, WeeklyReport.class.getClassLoader());
        currency = in.readString();
    }

    public static final Creator<IncentiveData> CREATOR = new Creator<IncentiveData>() {
        @Override
        public IncentiveData createFromParcel(Parcel in) {
            return new IncentiveData(in);
        }

        @Override
        public IncentiveData[] newArray(int size) {
            return new IncentiveData[size];
        }
    };

    public IncentiveData() {
    }

    /**
     * Returns the value of the JSON key total_tasks, not a separately counted figure.
     */
    public int getCompletedTasks() {
        return total_tasks;
    }

    public int getAmount() {
        return amount;
    }

    public int getPerTaskAmount() {
        return perTaskAmount;
    }

    public PlanInfo getPlanInfo() {
        return planInfo;
    }

    public ArrayList<WeeklyReport> getWeeklyReport() {
        return weeklyReport;
    }

    /**
     * Returns "$" whenever Utils.isEmpty judges the stored currency empty, and otherwise returns
     * the stored string unchanged.
     */
    public String getCurrency() {
        return Utils.isEmpty(currency) ? "$" : currency;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(amount);
        dest.writeValue(perTaskAmount);
        dest.writeValue(total_tasks);
        dest.writeValue(planInfo);
        dest.writeList(this.weeklyReport);
        dest.writeString(currency);
    }
}
