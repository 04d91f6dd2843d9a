package obvalin.listener

/**
 * Callbacks for recording start, finish, too-short and cancel events.
 */
interface OnRecordListener {
    /**
     * Callback when recording starts.
     */
    fun onStart()

    /**
     * Callback when recording ends.
     * @param recordTime recorded duration
     */
    fun onFinish(recordTime: Long)

    /**
     * Callback when recording is less than second.
     */
    fun onLessThanSecond()

    /**
     * Callback when recording is cancelled.
     */
    fun onCancel()
}
