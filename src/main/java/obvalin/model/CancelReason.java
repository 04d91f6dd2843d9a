package obvalin.model;

/** A row of the radio-button reason list. */
public final class CancelReason {

    private String reason;
    private boolean isChecked;

    public CancelReason() {
    }

    public String getReason() {
        return reason == null ? "" : reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
