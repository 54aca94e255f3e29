/*
 * Builds each ViewPager page in code as a padded vertical LinearLayout of TextViews, one page per
 * EpgDetailRVItem, and adds it to the container. The page view itself is the key the pager passes
 * back to isViewFromObject and destroyItem.
 */
package tv.melnolia.android.ui.epg

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import tv.melnolia.android.R
import tv.melnolia.android.util.EpgDetailRVItem

/** The EPG detail pages: title, day and time, and description of each programme; gap pages stay empty. */
class EpgDetailPagerAdapter(private val items: List<EpgDetailRVItem>) : PagerAdapter() {

    override fun getCount() = items.size

    override fun isViewFromObject(view: View, item: Any) = view === item

    /**
     * POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, since pages are
     * not matched back to items.
     */
    override fun getItemPosition(item: Any) = POSITION_NONE

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val epg = items[position].epg
        val resources = container.resources
        val padding = resources.getDimensionPixelSize(R.dimen.margin_generic)
        val page = LinearLayout(container.context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        // Gap items still get a page, padded but empty, so pager positions stay equal to list
        // indices.
        if (!epg.isGap) {
            // Local helper: color is a resource id resolved for each view, and size goes to
            // TextView.textSize, which is in sp.
            fun line(text: CharSequence, color: Int, size: Float) = page.addView(TextView(container.context).apply {
                this.text = text
                setTextColor(context.getColor(color))
                textSize = size
            })
            line(epg.title, R.color.colorWhite, 18f)
            // The day name or date and the channel subtitle, joined by one space.
            line("${epg.getRelativeDayNameOrDate(resources)} ${epg.channelsSubtitle}", R.color.colorTextInactive, 14f)
            line(epg.epgDetailSubtitle(resources), R.color.colorTextInactive, 14f)
            line(epg.epgDetailText, R.color.colorWhite, 14f)
        }
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
}
