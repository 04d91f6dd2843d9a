package obvalin.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Calls showLoading on every scroll callback while the last fully visible row is within
 * RECYCLER_VISIBLE_THRESH_HOLD of the end. For example, with 20 items and a threshold of 5, it
 * fires from position 15 on.
 */
class PayTmHistoryScrollListener(private val fragment: PayTmHistoryFragment, private val layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Show the loading footer once the list is scrolled close to its end
        if (layoutManager.findLastCompletelyVisibleItemPosition() >= fragment.transferAdapter.itemCount - fragment.RECYCLER_VISIBLE_THRESH_HOLD) {

            fragment.transferAdapter.showLoading()
        }
    }

}
