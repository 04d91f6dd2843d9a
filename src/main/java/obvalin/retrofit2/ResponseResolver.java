/*
 * Turns Retrofit's Callback into two abstract hooks, success and failure, that each request's
 * subclass fills in. onResponse dismisses the optional progress dialog and passes the response to
 * resolve. resolve maps the body's own status to a Codes.StatusCode: only four codes reach
 * success, and every other outcome goes through fireError, which dismisses the dialog, may show a
 * snackbar and then calls failure. onFailure sends transport exceptions through resolveError,
 * which picks a status code and a localized description. The activity is held weakly, so a pending
 * call does not keep it alive.
 */
package obvalin.retrofit2;

import android.app.Activity;
import android.widget.Toast;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import org.apache.http.conn.ConnectTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.dialog.ProgressDialog;
import obvalin.utility.Log;
import obvalin.utility.Toaster;
import obvalin.utility.Utils;

public abstract class ResponseResolver<T extends BaseResponse> implements Callback<T> {

    private static final String TAG = ResponseResolver.class.getSimpleName();

    /**
     * get() returns null once the activity is collected; that null is passed on to getMessage and
     * invalidateSession, and only the snackbar step checks for it.
     */
    private WeakReference<Activity> weakActivity;
    /**
     * Only the three-argument constructor sets this; when true, fireError shows the error text in
     * a snackbar.
     */
    private Boolean showError = false;
    /**
     * Only onResponse consults this before dismissing; fireError and onFailure dismiss the dialog
     * whether or not it was shown.
     */
    private boolean showLoader = false;
    public static final String UNEXPECTED_ERROR_OCCURRED = "Something went wrong. Please try again later";

    public ResponseResolver(Activity activity) {
        weakActivity = new WeakReference<>(activity);
    }

    /**
     * The dialog appears during construction, so build the resolver right before enqueueing the
     * call.
     */
    public ResponseResolver(Activity activity, Boolean showLoading) {
        weakActivity = new WeakReference<>(activity);
        showLoader = showLoading;
        if (showLoading)
            ProgressDialog.show(activity);
    }

    public ResponseResolver(Activity activity, Boolean showLoading, Boolean showError) {
        weakActivity = new WeakReference<>(activity);
        this.showError = showError;
        showLoader = showLoading;
        if (showLoading)
            ProgressDialog.show(activity);
    }

    /**
     * Receives the non-null body, and only for the four completion status codes listed in resolve.
     */
    protected abstract void success(T t);

    /**
     * Runs after the dialog is dismissed and after any snackbar has been posted.
     */
    protected abstract void failure(APIError error);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        Log.e(TAG, "success: \t" + response.code() + " ");
        if (showLoader) {
            ProgressDialog.dismiss();
        }
        // Anything thrown here, including from a subclass's success, becomes a PARSING_ERROR
        // APIError sent to fireError, so failure can run after success has already started.
        try {
            resolve(call, response);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(TAG, "success: " + e.getMessage() + "\t" + response.code());
            APIError error = new APIError(Codes.StatusCode.PARSING_ERROR.getStatusCode(),
                    Constants.StatusDescription.PARSING_ERROR.getMessage(weakActivity.get()));
            fireError(call, error);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
        Log.e(TAG, "failure: \t" + throwable.getCause());
        ProgressDialog.dismiss();
        resolveError(call, throwable);
    }

    private void resolve(Call<T> call, Response<T> response) {
        // A 2xx reply with an empty body takes the else branch and is reported with the HTTP code
        // and message, like a non-2xx reply.
        if (response.isSuccessful() && response.body() != null) {
            BaseResponse baseModel = response.body();
            // The HTTP layer succeeded, but the body's status decides the outcome: a body carrying
            // ACTION_COMPLETE's code goes to success, while INVALID_ACCESS_TOKEN fails and then
            // ends the session.
            Codes.StatusCode status = Codes.StatusCode.get(baseModel.getStatus());
            // Built before the switch, with the body attached, so failure handlers can read the
            // server payload.
            APIError error = new APIError(baseModel.getStatus(),
                    baseModel.getMessage(),
                    response.body());

            switch (status) {

                case ACTION_COMPLETE:
                case AVAIBALITY_STATUS_CHANGED:
                case PICK_UP_INCOMPLETE:
                case TASK_DELETED:
                    Toaster.success(call.request().url().toString());
                    success(response.body());
                    break;

                case INVALID_ACCESS_TOKEN:
                    // fireError runs before invalidateSession, so the caller's failure hook fires
                    // first; checkAuthorizationError keeps the snackbar from showing for this
                    // code.
                    fireError(call, error);
                    AppManager.getInstance().invalidateSession(weakActivity.get(), true);
                    break;

                default:
                    fireError(call, error);
                    break;
            }
        } else {
            APIError error = new APIError(response.code(), response.message());
            fireError(call, error);
        }
    }

    private void fireError(Call<T> call, APIError error) {
        ProgressDialog.dismiss();
        Toaster.error(call.request().url().toString());
        // Needs all three: showError requested, the activity still alive, and a code other than
        // INVALID_ACCESS_TOKEN. runOnUiThread makes the snackbar run on the UI thread whichever
        // thread delivered the callback.
        if (showError && weakActivity.get() != null && checkAuthorizationError(error)) {
            weakActivity.get().runOnUiThread(() -> Utils.snackBar(weakActivity.get(), error.getMessage(), Toast.LENGTH_SHORT));
        }
        failure(error);
    }

    private Boolean checkAuthorizationError(APIError error) {
        // True for every status except the invalid-access-token code.
        return error.getStatusCode() != Codes.StatusCode.INVALID_ACCESS_TOKEN.getStatusCode();
    }

    /**
     * Two separate classifications: the status code is coarse (network, parsing or NONE), while
     * the message comes from resolveNetworkError. For example, SocketTimeoutException gives
     * NETWORK_ERROR with SOCKET_TIMED_OUT text, and SSLHandshakeException gives NONE with
     * SSL_HANDSHAKE_FAILED text.
     */
    private void resolveError(Call<T> call, Throwable throwable) {
        Codes.StatusCode errorCode = Codes.StatusCode.NONE;
        Log.e("resolveNetworkError =", String.valueOf(throwable.toString()));
        if (throwable instanceof UnknownHostException || throwable instanceof SocketTimeoutException || throwable instanceof ConnectException) {
            errorCode = Codes.StatusCode.NETWORK_ERROR;
        } else if (throwable instanceof IllegalStateException) {
            errorCode = Codes.StatusCode.PARSING_ERROR;
        }
        fireError(call, new APIError(errorCode.getStatusCode(), resolveNetworkError(throwable).getMessage(weakActivity.get())));
    }

    /**
     * Branch order matters because most of these are IOException subclasses and
     * SSLHandshakeException extends SSLException. Moving the IOException or SSLException test
     * higher would capture the more specific cases below it.
     */
    private Constants.StatusDescription resolveNetworkError(Throwable throwable) {
        Constants.StatusDescription statusDescription;
        if (throwable instanceof UnknownHostException) {
            statusDescription = Constants.StatusDescription.NO_INTERNET;
        } else if (throwable instanceof SocketTimeoutException) {
            statusDescription = Constants.StatusDescription.SOCKET_TIMED_OUT;
        } else if (throwable instanceof ConnectTimeoutException) {
            statusDescription = Constants.StatusDescription.CONNECTION_TIMED_OUT;
        } else if (throwable instanceof SSLHandshakeException) {
            statusDescription = Constants.StatusDescription.SSL_HANDSHAKE_FAILED;
        } else if (throwable instanceof ConnectException) {
            statusDescription = Constants.StatusDescription.CONNECTION_REFUSED;
        } else if (throwable instanceof SSLException) {
            statusDescription = Constants.StatusDescription.CONNECTION_RESET_BY_PEER;
        } else if (throwable instanceof IOException) {
            statusDescription = Constants.StatusDescription.UNEXPECTED_END_OF_STREAM;
        } else if (throwable instanceof IllegalStateException) {
            statusDescription = Constants.StatusDescription.PARSING_ERROR;
        } else {
            Log.e(TAG, "resolveNetworkError: " + throwable.getMessage());
            Log.e(TAG, "resolveNetworkError: " + throwable);
            statusDescription = Constants.StatusDescription.UNKNOWN_ERROR_OCCURRED;
        }
        return statusDescription;
    }
}
