/*
 * Single click callback that receives the View that was clicked.
 */
package obvalin.listener

import android.view.View

interface OnRecordClickListener {
    fun onClick(v: View)
}
