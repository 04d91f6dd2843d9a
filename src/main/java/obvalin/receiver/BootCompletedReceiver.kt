/*
 * On broadcast, restarts location updates through AppManager only when the stored access token is
 * non-blank after trimming, so a blank token skips the restart; any exception from reading the
 * token or restarting is caught and printed rather than escaping the receiver.
 */
package obvalin.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import obvalin.appdata.AppManager
import obvalin.appdata.Dependencies
import obvalin.utility.w

/**
 * This receiver is triggered when boot is completed.
 */
class BootCompletedReceiver : BroadcastReceiver() {
    internal val TAG: String = BootCompletedReceiver::class.java.name
    override fun onReceive(context: Context, arg1: Intent) {
        w(TAG, "====starting service...")
        try {
            val accessToken: String = Dependencies.getAccessToken(context)
            if (accessToken.trim().isNotEmpty()) {
                w(TAG, "==== service started")
                AppManager.getInstance().restartLocationUpdateService(context)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
