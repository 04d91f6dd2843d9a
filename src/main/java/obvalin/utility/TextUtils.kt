/*
 * Null-tolerant emptiness checks: a null view counts as empty, and a null string is never
 * non-empty.
 */
@file:JvmName("TextUtils")
@file:JvmMultifileClass

package obvalin.utility

import android.widget.EditText
import android.widget.TextView

fun isEmpty(textView: TextView?): Boolean {
    return if (textView != null) {
        textView.text.toString().isEmpty()
    } else {
        true
    }
}

fun isEmpty(editText: EditText?): Boolean {
    return if (editText != null) {
        editText.text.toString().isEmpty()
    } else {
        true
    }
}
/**
 * The literal text "null" also counts as empty, so isNotEmpty("null") returns false.
 */
fun isNotEmpty(mString: String?): Boolean {
    return if (mString != null) {
        mString.isNotEmpty() && mString != "null"
    } else {
        false
    }
}
