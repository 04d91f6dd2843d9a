// Part of the stand-in for the agent's backend, written for this project: the arguments of one call to AgentBackend.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Query string, form fields, multipart parts (a file part gives its file name, its bytes are in files) or a JSON object body,
 * all readable as text through get().
 */
final class Request {

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final Map<String, String> params = new HashMap<>();
    /** the bytes of each file part, by its name */
    final Map<String, byte[]> files = new HashMap<>();
    final JsonObject json;

    Request(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        addForm(exchange.getRequestURI().getRawQuery());
        if (type.startsWith("application/json")) {
            json = JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                JsonElement v = e.getValue();
                if (!v.isJsonNull()) params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
            return;
        }
        json = new JsonObject();
        if (type.startsWith("multipart/form-data")) {
            addMultipart(new String(body, ISO_8859_1), type.substring(type.indexOf("boundary=") + 9));
        } else {
            addForm(new String(body, UTF_8));
        }
    }

    /** @return the argument, or null when it is missing or was sent as the text "null" */
    String get(String key) {
        String value = params.get(key);
        return "null".equals(value) ? null : value;
    }

    String opt(String key) {
        String value = get(key);
        return value == null ? "" : value;
    }

    private void addForm(String text) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            params.put(URLDecoder.decode(key, UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    // body is the raw bytes as ISO-8859-1 text, so that text parts can be decoded as UTF-8 afterwards
    private void addMultipart(String body, String boundary) {
        for (String part : body.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = NAME.matcher(headers);
            if (!name.find()) continue;
            Matcher file = FILE_NAME.matcher(headers);
            boolean isFile = file.find();
            if (isFile) files.put(name.group(1), content.getBytes(ISO_8859_1));
            params.put(name.group(1), isFile ? file.group(1) : new String(content.getBytes(ISO_8859_1), UTF_8));
        }
    }
}
