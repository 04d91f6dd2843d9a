/*
 * Limits height by measuring under an AT_MOST spec of 240dp converted to pixels, which replaces
 * the parent's height spec so content up to that size wraps.
 */
package obvalin.plugin

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.Nullable
import androidx.recyclerview.widget.RecyclerView
import obvalin.utility.Utils

/* Recycler view whose height can be only max 240dp
*/
class MaxRecycleView : RecyclerView {

    /**
     * Set by every constructor, so onMeasure can convert dp to pixels.
     */
    private lateinit var mContext: Context

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        val heightSpec1 = MeasureSpec.makeMeasureSpec(Utils.dpToPx(mContext, 240f),
                MeasureSpec.AT_MOST)
        super.onMeasure(widthSpec, heightSpec1)
    }

    constructor(context: Context) : super(context) {
        mContext = context
    }

    constructor(context: Context, @Nullable attrs: AttributeSet) : super(context, attrs) {
        mContext = context
    }

    constructor(context: Context, @Nullable attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        mContext = context
    }
}
