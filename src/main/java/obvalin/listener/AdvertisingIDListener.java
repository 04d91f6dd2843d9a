/*
 * Callback that hands over a CommonParams builder on success.
 */
package obvalin.listener;

import obvalin.retrofit2.CommonParams;

public interface AdvertisingIDListener {
    void onSuccess(CommonParams.Builder builder);
}
