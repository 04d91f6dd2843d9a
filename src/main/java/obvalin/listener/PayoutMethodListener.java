/*
 * Callback that delivers one PayoutDetails value to its receiver.
 */
package obvalin.listener;

import obvalin.model.PayoutDetails;

public interface PayoutMethodListener {
    void payoutMethod(PayoutDetails data);
}
