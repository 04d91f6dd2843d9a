/*
 * Holds one job-creation response that Gson fills from the snake_case JSON keys named in the
 * annotations, and lets that object travel between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in the same order. jobId goes
 * first as a raw long, then the five boxed fields go through writeValue and readValue, which keep
 * null. CREATOR is the entry Android uses to rebuild instances from a Parcel.
 */
package obvalin.model.taskcreate;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TaskData implements Parcelable {

    @SerializedName("job_id")
    @Expose
    private long jobId;
    @SerializedName("job_has")
    @Expose
    private String jobHas;
    @SerializedName("job_token")
    @Expose
    private String jobToken;
    @SerializedName("status")
    @Expose
    private Boolean status;
    @SerializedName("auto_assignment_data")
    @Expose
    private Double autoAssignmentData;
    @SerializedName("result_tracking_link")
    @Expose
    private String resultTrackingLink;

    /**
     * Reads in exactly the order writeToParcel writes. A new field must go at the same position in
     * both methods, or every later field is read from the wrong bytes.
     */
    protected TaskData(Parcel in) {
        jobId = in.readLong();
        jobHas = (String) in.readValue(String.class.getClassLoader());
        jobToken = (String) in.readValue(Integer.class.getClassLoader());
        status = (Boolean) in.readValue(Boolean.class.getClassLoader());
        autoAssignmentData = (Double) in.readValue(Double.class.getClassLoader());
        resultTrackingLink = (String) in.readValue(String.class.getClassLoader());
    }

    public static final Creator<TaskData> CREATOR = new Creator<TaskData>() {
        @Override
        public TaskData createFromParcel(Parcel in) {
            return new TaskData(in);
        }

        @Override
        public TaskData[] newArray(int size) {
            return new TaskData[size];
        }
    };

    public TaskData() {
    }

    public long getJobId() {
        return jobId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    public String getJobHas() {
        return jobHas;
    }

    public void setJobHas(String jobHas) {
        this.jobHas = jobHas;
    }

    public String getJobToken() {
        return jobToken;
    }

    public void setJobToken(String jobToken) {
        this.jobToken = jobToken;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public Double getAutoAssignmentData() {
        return autoAssignmentData;
    }

    public void setAutoAssignmentData(Double autoAssignmentData) {
        this.autoAssignmentData = autoAssignmentData;
    }

    public String getResultTrackingLink() {
        return resultTrackingLink;
    }

    public void setResultTrackingLink(String resultTrackingLink) {
        this.resultTrackingLink = resultTrackingLink;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // jobId uses writeLong because it is primitive. The boxed fields use writeValue, which
        // writes a type tag first, so a null field is read back as null.
        dest.writeLong(jobId);
        dest.writeValue(jobHas);
        dest.writeValue(jobToken);
        dest.writeValue(status);
        dest.writeValue(autoAssignmentData);
        dest.writeValue(resultTrackingLink);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

}
