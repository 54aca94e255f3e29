/*
 * Forces every child to a fixed fraction of the list's inner width. It rewrites the layout params
 * that RecyclerView generates, and fails any params whose width differs, so they get generated
 * again.
 */
package tv.melnolia.android.view.base

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** A horizontal list whose items each take [percentage] of the list's width. */
class PercentageLinearLayoutManager(context: Context, private val percentage: Float = 0.3f) :
    LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams = sized(super.generateDefaultLayoutParams())

    override fun generateLayoutParams(lp: android.view.ViewGroup.LayoutParams?): RecyclerView.LayoutParams =
        sized(super.generateLayoutParams(lp))

    /**
     * After a width change, old params fail this check and are resized. For example, 1000 px wide
     * with 20 px padding on each side at 0.3 gives 288 px per item.
     */
    override fun checkLayoutParams(lp: RecyclerView.LayoutParams?): Boolean =
        super.checkLayoutParams(lp) && lp?.width == itemWidth()

    private fun itemWidth() = ((width - paddingStart - paddingEnd) * percentage).toInt()

    private fun sized(lp: RecyclerView.LayoutParams) = lp.apply { width = itemWidth() }
}
