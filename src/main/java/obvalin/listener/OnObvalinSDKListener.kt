/*
 * Success or failure callback, where failure carries an error string.
 */
package obvalin.listener

interface OnObvalinSDKListener {
    fun onSuccess()
    fun onFailure(error:String)
}
