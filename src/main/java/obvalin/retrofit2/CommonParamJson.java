package obvalin.retrofit2;

import java.util.HashMap;
import java.util.Map;

/**
 * JSON body for a @Body request; values keep their type, and a map value nests as an object.
 */
public class CommonParamJson {

    private final Map<String, Object> map;

    private CommonParamJson(Builder builder) {
        map = builder.map;
    }

    public Map<String, Object> getMap() {
        return map;
    }

    public static class Builder {

        private final Map<String, Object> map = new HashMap<>();

        public Builder add(String key, Object value) {
            map.put(key, value);
            return this;
        }

        public CommonParamJson build() {
            return new CommonParamJson(this);
        }
    }
}
