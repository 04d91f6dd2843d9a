/*
 * Callbacks by which custom field views hand work to their host: captions, deleting documents or
 * images, barcode scanning, stopping playback, hit counts, task deletion, and a nullable current
 * task.
 */
package obvalin.listener

import android.view.View
import obvalin.model.CustomField
import obvalin.model.Task

interface CustomViewListener {
    fun openAddCaptionsActivity(image: String, requestCode: Int)
    fun deleteCustomFieldDocument(position: Int)
    fun deleteCustomFieldImage(position: Int)
    fun setBarcodeView(view: View)
    fun setBarcodeRequestCode(barcodeRequestCode: Int)
    fun scanBarcodePopup(message: String)
    fun setCustomFieldPosition(customFieldViewPosition: CustomField)
    fun stopPlayer()
    val currentTask:Task?
    fun increaseHitCount(message: String, uniqueId: String, fieldType: Int)
    fun decreaseHitCount(uniqueId: String)
    fun onTaskDeleted(message:String)
}
