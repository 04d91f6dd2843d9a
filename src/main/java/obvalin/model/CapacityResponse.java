/*
 * Server reply whose "data" array Gson maps to a list of CapacityDataItem, on top of the shared
 * fields inherited from BaseResponse.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import obvalin.retrofit2.BaseResponse;

public class CapacityResponse extends BaseResponse implements Parcelable {

    @SerializedName("data")
    private List<CapacityDataItem> data;

    protected CapacityResponse(Parcel in) {

    }

    public static final Creator<CapacityResponse> CREATOR = new Creator<CapacityResponse>() {
        @Override
        public CapacityResponse createFromParcel(Parcel in) {
            return new CapacityResponse(in);
        }

        @Override
        public CapacityResponse[] newArray(int size) {
            return new CapacityResponse[size];
        }
    };

    /**
     * Returns the list itself. It is null when the reply has no "data" key, because nothing here
     * assigns the field.
     */
    public List<CapacityDataItem> getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }
}
