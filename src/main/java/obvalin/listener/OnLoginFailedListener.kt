/*
 * Reports a failed login with an integer error code and a message.
 */
package obvalin.listener

interface OnLoginFailedListener {
    fun onLoginFailed(error: Int, message: String)
}
