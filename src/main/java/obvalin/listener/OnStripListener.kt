/*
 * Callbacks for a document path, additional-document selection, and keyed custom field values.
 */
package obvalin.listener

interface OnStripListener {
    fun updateDocument(path: String, isAdditionalDoc: Boolean)
    fun isAdditionalDocSelected(isAdditionalDoc: Boolean)
    fun onCustomFieldUpdated(stripeKey: String, value: String)
}
