/*
 * Callback pair reporting OTP success with a Task, or failure without data.
 */
package obvalin.listener;

import obvalin.model.Task;

public interface OtpListener {
    void onOtpSuccess(Task data);

    void onOtpFailure();
}
