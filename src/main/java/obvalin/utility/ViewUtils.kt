@file:JvmName("ViewUtils")
@file:JvmMultifileClass

package obvalin.utility

import android.content.Context
import android.os.Build
import android.view.View
import android.widget.EditText

/**
 * Check if View is visible
 */
fun isVisible(view: View): Boolean = view.visibility == View.VISIBLE

/**
 * Check if view is gone
 */
fun isGone(view: View): Boolean = view.visibility == View.GONE

/**
 * Check if view is invisible
 */
fun isInVisible(view: View): Boolean = view.visibility == View.INVISIBLE

/**
 * Set visibility as visible
 * @param views
 */
fun show(vararg views: View) {
    views.forEach {
        it.visibility = View.VISIBLE
    }
}

/**
 * Set visibility as GONE
 * @param views
 */
fun hide(vararg views: View) {
    for (view in views) {
        view.visibility = View.GONE
    }
}

/**
 * RTL or Right to left is a system which is used in Arabic, which goes right to left.
 * This method checks whether the current layout direction is RTL.
 * @return true if RTL
 */
fun isRTL(context: Context): Boolean {
    // Layout direction exists from API 17 on. Older devices are always reported as left-to-right.
    return if (Build.VERSION.SDK_INT >= 17) {
        val config = context.resources.configuration
        config.layoutDirection == View.LAYOUT_DIRECTION_RTL
    } else {
        false
    }
}

/**
 * This function set compound drawables programmatically

 * @param start   Drawable to be set at the start of each EditText
 * *
 * @param top    Drawable to be set at the top of each EditText
 * *
 * @param end  Drawable to be set at the end of each EditText
 * *
 * @param bottom Drawable to be set at the bottom of each EditText
 * *
 * @param mViews          EditTexts in which drawables have to set
 */
fun setCompoundDrawables(start: Int, top: Int, end: Int, bottom: Int, vararg mViews: EditText) {
    // Relative drawables follow RTL from API 17. Earlier versions place start on the left and end
    // on the right.
    if (Build.VERSION.SDK_INT >= 17) {
        mViews.forEach {
            it.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom)
        }
    } else {
        mViews.forEach {
            it.setCompoundDrawablesWithIntrinsicBounds(start, top, end, bottom)
        }
    }
}

fun setInputType(inputType: Int, vararg views: EditText) {
    views.forEach {
        it.inputType = inputType
    }
}

/**
 * Utility method for setting focusable in touch mode.
 *
 * @param isFocusable
 * *
 */
fun setFocusableInTouchMode(isFocusable: Boolean, vararg views: View) {
    views.forEach {
        it.isFocusableInTouchMode = isFocusable
    }
}

/**
 * set Padding
 */
fun setPadding(mView: View, left: Int, top: Int, right: Int, bottom: Int) {
    // The arguments are in dp and are converted to pixels with the view's own context.
    val context = mView.context

    mView.setPadding(Utils.dpToPx(context, left), Utils.dpToPx(context, top),
            Utils.dpToPx(context, right), Utils.dpToPx(context, bottom))
}
