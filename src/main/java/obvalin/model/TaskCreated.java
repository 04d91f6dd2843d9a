package obvalin.model;

import com.google.android.gms.maps.model.LatLng;

import obvalin.appdata.Constants;

/** A task point (pickup, delivery, appointment ...) added on the create-task screen before it is sent. */
public final class TaskCreated {

    private String name;
    private String phone;
    private String email;
    private String address;
    private String description;
    private String date;
    private String endDate;
    private String template_name;
    private LatLng latlng;
    private Constants.TaskType taskType = Constants.TaskType.NONE;
    private int linkedStatus;

    public TaskCreated() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date == null ? "" : date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getEndDate() {
        return endDate == null ? "" : endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getTemplate_name() {
        return template_name;
    }

    public void setTemplate_name(String template_name) {
        this.template_name = template_name;
    }

    public LatLng getLatlng() {
        return latlng;
    }

    public void setLatlng(LatLng latlng) {
        this.latlng = latlng;
    }

    public Constants.TaskType getTaskType() {
        return taskType;
    }

    /**
     * @param layoutType the fleet's layout type: 1 appointment, 2 mobile workforce,
     *                   3 pickup point, 4 delivery point
     */
    public void setTaskType(int layoutType) {
        switch (layoutType) {
            case 1:
                taskType = Constants.TaskType.APPOINTMENT;
                break;
            case 2:
                taskType = Constants.TaskType.MOBILE_WORKFORCE;
                break;
            case 4:
                taskType = Constants.TaskType.DELIVERY;
                break;
            default:
                taskType = Constants.TaskType.PICK_UP;
                break;
        }
    }

    public int getLinkedStatus() {
        return linkedStatus;
    }

    public void setLinkedLineStatus(int linkedStatus) {
        this.linkedStatus = linkedStatus;
    }
}
