/*
 * Wraps a map from an int key to RuleDefinition. The setter stores the given map itself, so later
 * changes to it show through.
 */
package obvalin.model.userdata;

import java.util.HashMap;

public final class RuleDefinationLocal {
    private HashMap<Integer,RuleDefinition> mapActionType;

    public HashMap<Integer, RuleDefinition> getMapActionType() {
        return mapActionType;
    }

    public void setMapActionType(HashMap<Integer, RuleDefinition> ruleDefinitionsListLocal) {
        this.mapActionType = ruleDefinitionsListLocal;
    }
}
