/*
 * Persists one subtask cell in Realm as string fields: row, col, jobId, value, label and
 * timestamp. Realm requires the public no-argument constructor. jobId can only be written through
 * this class, not read back.
 */
package obvalin.model.subtask;

import io.realm.RealmObject;

public class RealmSubTasks extends RealmObject {
     private String row, col, jobId, value, label,timestamp;

     public RealmSubTasks() {
     }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timeStamp) {
        this.timestamp = timeStamp;
    }

    public String getRow() {
        return row;
    }

    public void setRow(String row) {
        this.row = row;
    }

    public String getCol() {
        return col;
    }

    public void setCol(String col) {
        this.col = col;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
