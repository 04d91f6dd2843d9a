/*
 * Holds one action type's permission flags, which Gson fills from JSON ints and which are also
 * passed through Android parcels. Each boolean getter reports true only when its int equals
 * exactly 1, so 0, 2 or -1 all read as false. Setters take raw ints, so the same rule applies to
 * values set in code. The parcel layout is a fixed sequence of eleven ints shared by the
 * constructor and writeToParcel.
 */
package obvalin.model.userdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class RuleDefinition implements Parcelable{
    @SerializedName("action_type")
    @Expose
    private int actionType;
    @SerializedName("read")    @Expose
    private int read;
    @SerializedName("create")    @Expose
    private int create;
    @SerializedName("update")    @Expose
    private int update;
    @SerializedName("delete")    @Expose
    private int delete;
    @SerializedName("is_added")
    @Expose
    private int isAdded;

    @SerializedName("read_unassigned_task")
    @Expose
    private int isReadUnassignedTask;

    @SerializedName("change_job_status")
    @Expose
    private int changeJobStatus;

    @SerializedName("update_profile_pic")
    @Expose
    private int updateProfilePic;

    @SerializedName("update_custom_field")
    @Expose
    private int isUpdateCustomField;

    @SerializedName("create_unassigned_task")
    @Expose
    private int isCreateUnassignedTask;

    /**
     * The reads follow writeToParcel's order (actionType, isAdded, create, read and so on), not
     * the order the fields are declared in. Because all eleven values are ints, a mismatch would
     * not fail; it would give flags to the wrong permissions.
     */
    protected RuleDefinition(Parcel in) {
        actionType = in.readInt();
        isAdded = in.readInt();
        create = in.readInt();
        read = in.readInt();
        update = in.readInt();
        delete = in.readInt();
        isReadUnassignedTask = in.readInt();
        changeJobStatus = in.readInt();
        updateProfilePic = in.readInt();
        isUpdateCustomField = in.readInt();
        isCreateUnassignedTask = in.readInt();
    }

    public int getActionType() {
        return actionType;
    }

    /**
     * This is true only for exactly 1. For example, a server value of 2 gives false.
     */
    public boolean isCreate() {
        return create==1;
    }

    public void setCreate(int create) {
        this.create = create;
    }

    public boolean isUpdate() {
        return update==1;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    public boolean isDelete() {
        return delete==1;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    public boolean isRead() {
        return read==1;
    }

    public void setRead(int read) {
        this.read = read;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // isAdded is written second, right after actionType and ahead of create, to match the
        // constructor's read sequence.
        dest.writeInt(actionType);
        dest.writeInt(isAdded);
        dest.writeInt(create);
        dest.writeInt(read);
        dest.writeInt(update);
        dest.writeInt(delete);
        dest.writeInt(isReadUnassignedTask);
        dest.writeInt(changeJobStatus);
        dest.writeInt(updateProfilePic);
        dest.writeInt(isUpdateCustomField);
        dest.writeInt(isCreateUnassignedTask);
    }

    public static final Creator<RuleDefinition> CREATOR = new Creator<RuleDefinition>() {
        @Override
        public RuleDefinition createFromParcel(Parcel in) {
            return new RuleDefinition(in);
        }

        @Override
        public RuleDefinition[] newArray(int size) {
            return new RuleDefinition[size];
        }
    };

    public boolean isChangeJobStatus() {
        return changeJobStatus == 1;
    }

    public void setChangeJobStatus(int changeJobStatus) {
        this.changeJobStatus = changeJobStatus;
    }

    public boolean isUpdateProfilePic() {
        return updateProfilePic == 1;
    }

    public void setUpdateProfilePic(int updateProfilePic) {
        this.updateProfilePic = updateProfilePic;
    }

    public boolean isUpdateCustomField() {
        return isUpdateCustomField == 1;
    }

    public void setIsUpdateCustomField(int isUpdateCustomField) {
        this.isUpdateCustomField = isUpdateCustomField;
    }

    /**
     * This follows the same exactly-1 rule as the other flag getters.
     */
    public boolean issCreateUnassignedTask() {
        return isCreateUnassignedTask == 1;
    }

    public void setIsCreateUnassignedTask(int isCreateUnassignedTask) {
        this.isCreateUnassignedTask = isCreateUnassignedTask;
    }
}
