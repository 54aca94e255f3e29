/*
 * Holds typed references to the EPG grid's header, timeline, channel column and programme grid
 * views, together with an inflate helper shaped like a generated binding's. Nothing is observed or
 * rebound.
 */
package tv.melnolia.android.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import tv.melnolia.android.R
import tv.melnolia.common.view.epg.EpgGridView
import tv.melnolia.common.view.epg.EpgHorizontalScrollView
import tv.melnolia.common.view.epg.EpgVerticalScrollView
import tv.melnolia.common.view.epg.GridView

/** Binding of layout `view_epg` (written by hand: the layout has no variables). */
class ViewEpgBinding(root: View) : BaseBinding(root) {

    val epgViewSelectedDay: TextView = ViewCompat.requireViewById(root, R.id.epg_view_selected_day)

    val epgViewTimelineScrollview: EpgHorizontalScrollView = ViewCompat.requireViewById(root, R.id.epg_view_timeline_scrollview)

    val epgViewTimelineGrid: EpgGridView = ViewCompat.requireViewById(root, R.id.epg_view_timeline_grid)

    val epgViewChannelScrollview: EpgVerticalScrollView = ViewCompat.requireViewById(root, R.id.epg_view_channel_scrollview)

    val epgViewChannelGrid: GridView = ViewCompat.requireViewById(root, R.id.epg_view_channel_grid)

    val epgViewVerticalGridScrollview: EpgVerticalScrollView = ViewCompat.requireViewById(root, R.id.epg_view_vertical_grid_scrollview)

    val epgViewHorizontalGridScrollview: EpgHorizontalScrollView = ViewCompat.requireViewById(root, R.id.epg_view_horizontal_grid_scrollview)

    val epgViewGrid: EpgGridView = ViewCompat.requireViewById(root, R.id.epg_view_grid)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ViewEpgBinding {
            // The parent is passed with attachToParent false, so it is used only to build the
            // root's layout params, and attaching is decided on the next line.
            val root = inflater.inflate(R.layout.view_epg, parent, false)
            // With a null parent and attachToParent true, nothing is attached and no error is
            // raised.
            if (attachToParent) parent?.addView(root)
            // The constructor looks up all eight views and throws if the layout lacks one.
            // BaseBinding tags the root as bound.
            return ViewEpgBinding(root)
        }
    }
}
