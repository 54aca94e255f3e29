/*
 * Connects the obsolete EPG screen's presenter to its views. setVariable wires the observers, the
 * pager adapter, the page listener and the button clicks for the given presenter. bind then pushes
 * the view model's detail visibility and page index into the views whenever BaseBinding rebinds.
 * The page index flows both ways: a swipe writes currentItem, and bind moves the pager only when
 * the two differ.
 */
package tv.melnolia.android.databinding

import android.view.View
import android.widget.ImageView
import androidx.databinding.ObservableList
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import tv.melnolia.android.BR
import tv.melnolia.android.R
import tv.melnolia.android.ui.epg.EpgDetailPagerAdapter
import tv.melnolia.android.ui.epg.ObsoleteEpgPresenter
import tv.melnolia.android.util.EpgDetailRVItem
import tv.melnolia.common.view.epg.EpgView

/**
 * Binding of fragment_epg_obsolete: the detail (overlay, buttons, pager pages and position) follows
 * the presenter's view model, and the buttons reach the presenter.
 */
class FragmentEpgObsoleteBinding(root: View) : BaseBinding(root) {
    /**
     * All views are looked up at construction, and requireViewById throws if the inflated layout
     * lacks any of these ids.
     */
    val epgCalendarScrollview: RecyclerView = ViewCompat.requireViewById(root, R.id.epg_calendar_scrollview)
    val epgView: EpgView = ViewCompat.requireViewById(root, R.id.epg_view)
    val epgDetailOverlay: View = ViewCompat.requireViewById(root, R.id.epg_detail_overlay)
    val epgDetailViewpager: ViewPager = ViewCompat.requireViewById(root, R.id.epg_detail_viewpager)
    val epgDetailButtons: View = ViewCompat.requireViewById(root, R.id.epg_detail_buttons)
    val epgPlayButtonArrow: ImageView = ViewCompat.requireViewById(root, R.id.epg_play_button_arrow)
    val epgRecordButtonDetail: ImageView = ViewCompat.requireViewById(root, R.id.epg_record_button_detail)

    /**
     * This is null until setVariable runs, and bind does nothing while it is null.
     */
    private var boundPresenter: ObsoleteEpgPresenter? = null

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        // Any other variable id is refused with false, so the caller can tell it was not handled.
        if (variableId != BR.presenter) return false
        // The value must be an ObsoleteEpgPresenter: anything else, including null, makes the cast
        // throw.
        val presenter = value as ObsoleteEpgPresenter
        boundPresenter = presenter
        val viewModel = presenter.viewModel
        // A change to either observable calls invalidateAll, so bind runs on the next frame.
        observe(viewModel.isDetailVisible, viewModel.currentItem)
        // The adapter reads detailItems directly, so the list callback below must report every
        // change to it.
        val adapter = EpgDetailPagerAdapter(viewModel.detailItems)
        epgDetailViewpager.adapter = adapter
        // Every kind of list change collapses into one full notifyDataSetChanged, because
        // PagerAdapter offers no range notifications.
        viewModel.detailItems.addOnListChangedCallback(object : ObservableList.OnListChangedCallback<ObservableList<EpgDetailRVItem>>() {
            override fun onChanged(sender: ObservableList<EpgDetailRVItem>) = adapter.notifyDataSetChanged()
            override fun onItemRangeChanged(sender: ObservableList<EpgDetailRVItem>, start: Int, count: Int) = onChanged(sender)
            override fun onItemRangeInserted(sender: ObservableList<EpgDetailRVItem>, start: Int, count: Int) = onChanged(sender)
            override fun onItemRangeMoved(sender: ObservableList<EpgDetailRVItem>, from: Int, to: Int, count: Int) = onChanged(sender)
            override fun onItemRangeRemoved(sender: ObservableList<EpgDetailRVItem>, start: Int, count: Int) = onChanged(sender)
        })
        epgDetailViewpager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // A swipe writes back into currentItem, which triggers a rebind. bind then finds the
            // pager already on that page and leaves it alone, so the update does not loop.
            override fun onPageSelected(position: Int) = viewModel.currentItem.set(position)
        })
        epgPlayButtonArrow.setOnClickListener { presenter.onPlayClicked() }
        epgRecordButtonDetail.setOnClickListener { presenter.onRecordClicked() }
        // Schedules the first bind, so the views show the current state before anything changes.
        invalidateAll()
        return true
    }

    override fun bind() {
        val viewModel = boundPresenter?.viewModel ?: return
        val visible = viewModel.isDetailVisible.get()
        // The overlay becomes INVISIBLE and keeps its space, while the buttons become GONE and
        // collapse out of the layout.
        epgDetailOverlay.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        epgDetailButtons.visibility = if (visible) View.VISIBLE else View.GONE
        // The guard avoids resetting a page the pager already shows, for example right after the
        // user swiped to it.
        if (epgDetailViewpager.currentItem != viewModel.currentItem.get()) epgDetailViewpager.currentItem = viewModel.currentItem.get()
    }
}
