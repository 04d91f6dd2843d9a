/*
 * Holds a response that adds a "data" JSON field, which Gson maps into a Data object, on top of
 * what BaseResponse carries. It also takes part in Android parceling through CREATOR.
 */
package obvalin.model.payoutModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import obvalin.retrofit2.BaseResponse;

public class PayoutModel extends BaseResponse implements Parcelable {
    /**
     * Gson fills this from the JSON key "data", and getData returns it as read.
     */
    @SerializedName("data")
    private Data data;

    public Data getData(){
        return data;
    }


    protected PayoutModel(Parcel in) {
    }

    public static final Creator<PayoutModel> CREATOR = new Creator<PayoutModel>() {
        @Override
        public PayoutModel createFromParcel(Parcel in) {
            return new PayoutModel(in);
        }

        @Override
        public PayoutModel[] newArray(int size) {
            return new PayoutModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }
}
