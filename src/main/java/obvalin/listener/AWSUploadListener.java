/*
 * Callback pair for an upload: the resulting image URL, or an error message.
 */
package obvalin.listener;

public interface AWSUploadListener {
    void onUploaded(String imageUrl);

    void onError(String message);
}
