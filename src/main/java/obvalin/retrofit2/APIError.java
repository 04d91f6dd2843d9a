package obvalin.retrofit2;

import com.google.gson.JsonParseException;

import obvalin.model.UniversalPojo;

/**
 * Failure handed to ResponseResolver.failure(); body is the server reply when there was one.
 */
public class APIError<T> {

    private final int statusCode;
    private final String message;
    private final T body;

    public APIError(int statusCode, String message) {
        this(statusCode, message, null);
    }

    public APIError(int statusCode, String message, T body) {
        this.statusCode = statusCode;
        this.message = message;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Not generic on purpose: callers use APIError raw, and a raw type erases a generic
     * method's result to Object. Returns null when there is no reply data of that shape.
     */
    public UniversalPojo toResponseModel(Class<UniversalPojo> classRef) {
        if (!(body instanceof CommonResponse)) {
            return null;
        }
        try {
            return ((CommonResponse) body).toResponseModel(classRef);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String getAppId() {
        return body instanceof CommonResponse ? ((CommonResponse) body).getAppId() : "";
    }
}
