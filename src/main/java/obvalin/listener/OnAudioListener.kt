/*
 * Audio callbacks reporting a boolean status, a start, and player start.
 */
package obvalin.listener

interface OnAudioListener {
    fun onStatusListener(status: Boolean)
    fun onStartListener()
    fun onMediaPlayerStarted()
}
