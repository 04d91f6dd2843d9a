/*
 * Package-private holder of an id, head, val and extra properties.
 */
package obvalin.model.subtask;

import java.util.HashMap;
import java.util.Map;

class SubHead {
    private Integer id;
    private String head, val;
    private Map<String, Object> additionalProperties = new HashMap<>();
}
