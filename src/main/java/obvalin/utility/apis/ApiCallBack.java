/*
 * Callback contract that delivers either a typed result or an error message string.
 */
package obvalin.utility.apis;

public interface ApiCallBack<T> {
    void onDataObtained(T data);

    void onFailure(String errorMsg);
}
