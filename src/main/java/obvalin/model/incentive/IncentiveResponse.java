/*
 * Wraps the list of IncentiveData found under the JSON key data on top of the BaseResponse type,
 * and can be sent as a Parcelable.
 */
package obvalin.model.incentive;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import obvalin.retrofit2.BaseResponse;

public class IncentiveResponse extends BaseResponse implements Parcelable {

    @SerializedName("data")
    @Expose
    private List<IncentiveData> data = null;

    /**
     * Fills a fresh list from the Parcel, so a rebuilt response always has a non-null data list;
     * only this list is read, matching writeToParcel.
     */
    protected IncentiveResponse(Parcel in) {
        this.data = new ArrayList<>();
        in.readList(this.data, IncentiveData.class.getClassLoader());
    }

    public static final Creator<IncentiveResponse> CREATOR = new Creator<IncentiveResponse>() {
        @Override
        public IncentiveResponse createFromParcel(Parcel in) {
            return new IncentiveResponse(in);
        }

        @Override
        public IncentiveResponse[] newArray(int size) {
            return new IncentiveResponse[size];
        }
    };

    public IncentiveResponse() {
    }

    public List<IncentiveData> getData() {
        return data;
    }

    public void setData(List<IncentiveData> data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the data list, with each IncentiveData using its own parceling; nothing from
        // BaseResponse is written here.
        dest.writeList(this.data);
    }
}
