package obvalin.retrofit2;

import java.io.File;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Parts for a @Multipart @PartMap request.
 */
public class MultipartParams {

    private static final MediaType TEXT = MediaType.parse("text/plain");
    private static final String OCTET_STREAM = "application/octet-stream";

    private final Map<String, RequestBody> map;

    private MultipartParams(Builder builder) {
        map = builder.map;
    }

    public Map<String, RequestBody> getMap() {
        return map;
    }

    public static class Builder {

        private final Map<String, RequestBody> map = new HashMap<>();

        public Builder add(String key, Object value) {
            map.put(key, RequestBody.create(String.valueOf(value), TEXT));
            return this;
        }

        public Builder addFile(String key, File file) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            // Retrofit puts the key into name="..."; this makes it name="key"; filename="file"
            map.put(key + "\"; filename=\"" + file.getName(),
                    RequestBody.create(file, MediaType.parse(type != null ? type : OCTET_STREAM)));
            return this;
        }

        public MultipartParams build() {
            return new MultipartParams(this);
        }
    }
}
