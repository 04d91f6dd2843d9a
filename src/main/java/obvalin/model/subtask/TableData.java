package obvalin.model.subtask;

import java.util.ArrayList;
import java.util.List;

import obvalin.model.BodyList;

/** Data of a "Table" custom field: the column heads and the rows of cells. */
public final class TableData {
    private List<Head> head = new ArrayList<>();
    private List<BodyList> body = new ArrayList<>();

    public List<Head> getHead() {
        return head;
    }

    public List<BodyList> getBody() {
        return body;
    }
}
