/*
 * Single no-argument callback for when a payout is deleted.
 */
package obvalin.listener;

public interface OnPayoutDelete {
    void onPayoutDelete();
}
