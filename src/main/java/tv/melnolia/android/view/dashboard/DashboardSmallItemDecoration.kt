/*
 * Puts space pixels on the left of every item except the first, so gaps fall only between items.
 */
package tv.melnolia.android.view.dashboard

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** [space] pixels between neighbouring items of a horizontal list. */
class DashboardSmallItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // NO_POSITION (-1), for example for a view being removed, also gets no gap.
        if (parent.getChildAdapterPosition(view) > 0) outRect.left = space
    }
}
