/*
 * Runs a program-guide grid of channel lines, plus a detail pager that expands under a tapped line
 * and can be swiped to the neighbouring programmes. The view-model adapter feeds both the grid and
 * the detail list, and the detail pager is padded with an empty entry at each end. Swiping onto
 * one of those padding pages closes the detail and asks the presenter for the previous or next
 * day. openDetail and closeDetail animate the pager height and shift the lower lines. openedLine
 * and two in-progress flags keep those animations from overlapping, and onResume restores the
 * vertical scroll from the presenter's first visible line.
 */
package tv.melnolia.android.ui.epg

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import io.reactivex.Single
import java.util.ArrayList
import java.util.Calendar
import javax.inject.Inject
import kotlin.math.max
import kotlin.math.roundToInt
import nucleus5.factory.RequiresPresenter
import tv.melnolia.android.R
import tv.melnolia.android.databinding.FragmentEpgObsoleteBinding
import tv.melnolia.android.ui.base.BaseFragment
import tv.melnolia.android.util.EpgDetailRVItem
import tv.melnolia.android.util.KValueAnimator
import tv.melnolia.android.view.epg.CalendarManager
import tv.melnolia.common.data.database.RecordedDao
import tv.melnolia.common.data.repository.epg.EpgRepository
import tv.melnolia.common.model.entity.Channel
import tv.melnolia.common.model.entity.Epg
import tv.melnolia.common.util.Config
import tv.melnolia.common.util.hideKeyboard
import tv.melnolia.common.util.or
import tv.melnolia.common.util.setOnLayoutReadyListener
import tv.melnolia.common.util.subscribeSafe
import tv.melnolia.common.util.toPx
import tv.melnolia.common.view.epg.EpgView

@RequiresPresenter(ObsoleteEpgPresenter::class)
class ObsoleteEpgFragment : BaseFragment<ObsoleteEpgPresenter, FragmentEpgObsoleteBinding>() {

    @Inject lateinit var epgRepo: EpgRepository
    @Inject lateinit var config: Config
    @Inject lateinit var recordedDao: RecordedDao

    /**
     * Pixel height of one grid line; onResume multiplies it by the first visible line index, so
     * index 5 with 60 px lines scrolls to 300.
     */
    internal val lineHeight by lazy { resources.getDimensionPixelSize(R.dimen.epg_grid_height) }
    private val pagerHeight by lazy {
        resources.getDimensionPixelSize(R.dimen.epg_detail_pager_height)
    }

    /**
     * Index of the channel line whose detail is open, or -1. It is set only when the open
     * animation ends, so isDetailOpened stays false while that animation runs.
     */
    private var openedLine: Int = -1
    private var desiredScrollY: Int = -1
    private val isDetailOpened: Boolean
        get() = openedLine >= 0

    val currentItem: Int
        get() = binding.epgDetailViewpager.currentItem

    /**
     * While either flag is set, closeDetail does nothing and openDetail only moves the pager or
     * closes the detail.
     */
    private var openDetailAnimationInProgress: Boolean = false
    private var closeDetailAnimationInProgress: Boolean = false

    val date: Calendar
        get() = presenter.viewModel.adapter.date

    private val isTablet: Boolean
        get() = false

    override val FIREBASE_SCREEN_NAME = "epg"

    /**
     * Lazy, but first touched in initialize through showCalendar, so it is built once the binding
     * and presenter exist.
     */
    private val calendarManager by lazy {
        binding.run {
            CalendarManager(this@ObsoleteEpgFragment.presenter, config)
        }
    }

    override fun onCreateLayout() = R.layout.fragment_epg_obsolete

    private val epgVH: EpgView.ViewHolder get() = binding.epgView.viewHolder

    override fun FragmentEpgObsoleteBinding.initialize() {
        val presenter = presenter
        binding.run {
            // init calendar
            epgCalendarScrollview.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            // Snaps the horizontal day strip so a day item settles in place after a fling.
            val snapHelper = LinearSnapHelper()
            snapHelper.attachToRecyclerView(binding.epgCalendarScrollview)

            // The grid and openDetail share this adapter, so a line index in the grid is also the
            // index into the adapter's channel map.
            epgView.adapter = presenter.viewModel.adapter

            // init pager
            this@initialize.epgDetailViewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                // Pager pages are shifted by one because of the leading padding entry, so page p
                // shows line item p - 1. The grid's x scroll is interpolated across that item:
                // left 1000, right 1400 and offset 0.25 give 1100.
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    val line = epgVH.epg.lines.getOrNull(openedLine) ?: return
                    line.items.getOrNull(position - 1)?.let {
                        binding.epgView.xScroll = it.left + ((it.right - it.left) * positionOffset).roundToInt()
                    }
                }

                override fun onPageSelected(position: Int) {
                    val data = presenter.data
                    // Channel and programme list are picked by openedLine in the map's iteration
                    // order, which must match the grid's line order.
                    val channel = data.keys.toList().getOrNull(openedLine) ?: return
                    val list = data.values.toList().getOrNull(openedLine) ?: return
                    // A null here means a padding page: page 0 loads the previous day and the last
                    // page loads the next day, after the detail is closed.
                    val epg = list.getOrNull(position - 1)
                    if (epg != null) {
                        this@ObsoleteEpgFragment.onPageSelected(channel, epg)
                    } else {
                        this@initialize.closeDetail()
                        if (position - 1 == -1) {
                            presenter.loadPrevDayDetail(channel.id)
                        } else {
                            presenter.loadNextDayDetail(channel.id)
                        }
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })


            // init scrollviews
            epgDetailOverlay.visibility = View.INVISIBLE
            // Any touch on the dimmed overlay closes the detail and consumes the event, so the
            // grid underneath gets nothing.
            epgDetailOverlay.setOnTouchListener { _, _ ->
                closeDetail()
                true
            }

            openedLine = -1

            calendarManager.showCalendar()

            // Horizontal overscroll at the grid edges is reported to the calendar manager.
            epgView.epgHorizontalScroll.setOverscrollListener(calendarManager)

            // Each touch requests a layout and hides the keyboard, and returns false so the scroll
            // view still handles the gesture.
            epgView.binding.epgViewChannelScrollview.setOnTouchListener { v, _ ->
                v.requestLayout()
                hideKeyboard()
                false
            }

            epgView.binding.epgViewVerticalGridScrollview.setOnTouchListener { v, _ ->
                v.requestLayout()
                hideKeyboard()
                false
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // A pending channel-order change resets the channels and clears the flag, so the reset
        // happens once. Otherwise the previous vertical position is restored.
        if (config.updateChannelsPosition) {
            presenter.resetChannels()
            config.updateChannelsPosition = false
        } else {
            calendarManager.onFragmentResume()
            val firstVisible = presenter.firstVisibleChild
            updateViewPosition(lineHeight * firstVisible)
        }
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
        // Closing here keeps the detail from staying expanded across a pause.
        binding.closeDetail()
    }

    override fun onBackPressed(): Boolean {
        // Back first collapses an open detail and only then falls through to the base handling.
        if (isDetailOpened) {
            binding.closeDetail()
            return true
        }
        return super.onBackPressed()
    }

    fun updateViewPosition(scrollY: Int = -1) {
        val presenter = presenter
        // Runs once the grid is laid out, and clears the loading flag at that point.
        binding.epgView.setOnLayoutReadyListener {
            presenter.viewModel.isLoading.set(false)
            if (scrollY < 0) {
                updateViewPosition()
            } else {
                binding.run {
                    // The scroll is applied immediately and again in a post on the vertical
                    // scroller, so it also takes effect after a layout pass that is already
                    // queued.
                    epgView.yScroll = scrollY
                    epgVH.epgVerticalScroll.post {
                        epgView.yScroll = scrollY
                    }
                }
            }
        }

    }

    fun FragmentEpgObsoleteBinding.openDetail(lineIndex: Int, itemIndex: Int) {
        val viewBinding = this
        val viewModel = presenter.viewModel
        // When a detail is open or animating, tapping the item on the current page closes it; any
        // other item only switches the pager page.
        if (openedLine >= 0 || openDetailAnimationInProgress || closeDetailAnimationInProgress) {
            if (viewModel.currentItem.get() == itemIndex + 1) {
                viewBinding.closeDetail()
            } else if (!isTablet) viewModel.currentItem.set(itemIndex + 1)
        } else {
            // These index lookups throw if lineIndex or itemIndex are outside the grid or adapter
            // data.
            val line = epgVH.epg.lines[lineIndex]
            val item = line[itemIndex]
            val channel = viewModel.adapter.data.keys.toList()[lineIndex]
            val list = viewModel.adapter.data.values.toList()[lineIndex]
            val lineStart = item.left
            // Padding makes page itemIndex + 1 show the tapped programme: three programmes give
            // five pages, and item 2 sits on page 3.
            val items = ArrayList<Epg>().apply {
                add(Epg.empty())
                addAll(list)
                add(Epg.empty())
            }
            var startY = line.top
            // maxScrollY is how far the grid can scroll vertically at most; e.g. content 2000 px
            // in a 1500 px viewport gives 500, so a line whose top is below 500 is scrolled to 500
            // instead of past the end.
            val maxScrollY = max(0, epgVH.epg.height - (
                    epgVH.epgVerticalScroll.run {
                        height - paddingTop - paddingBottom
                    }
                    ))

            // Horizontal target is one dp right of the item's left edge.
            val startX = lineStart + 1.toPx(resources).roundToInt()
            if (isTablet) startY = viewBinding.epgView.yScroll
            else if (maxScrollY <= startY) {
                startY = maxScrollY
            }
            val pos = itemIndex + 1
            viewModel.isDetailVisible.set(true)
            // The pager starts collapsed and is grown by the animator below.
            setDetailContainerHeight(0)

            // Each entry, padding included, is checked against the recorded table before the list
            // is published. The page is then selected and the action buttons are updated for the
            // tapped programme.
            val detailItems = Single.just(items)
                .flattenAsFlowable { it }
                .map {
                    it.apply {
                        isRecorded = recordedDao.getRecordedByEpg(id, channelId) != null
                    }
                }
                .map { EpgDetailRVItem(it) }
                .toList()
            detailItems.subscribeSafe { detailList ->
                viewModel.detailItems.clear()
                viewModel.detailItems.addAll(detailList)
                viewModel.currentItem.set(pos)
                onPageSelected(channel, detailList[pos].epg)
            }

            viewBinding.epgView.xScroll = startX
            viewBinding.epgView.yScroll = startY

            // Over 200 ms the pager grows from 0 to pagerHeight and the overlay fades in
            // proportionally. With pagerHeight 300, a 100 px line and a frame value of 150,
            // lineShift is 50 and alpha 0.5.
            KValueAnimator
                    .of(0, if (isTablet) 0 else pagerHeight)
                    .listener {
                        setDetailContainerHeight(it)
                        // The lines below the opened one move down as the pager grows past the line height.
                        viewBinding.epgView.lineShift = max(0, it - (line.height or { 0 }))
                        viewBinding.epgDetailOverlay.alpha = it.toFloat() / pagerHeight
                    }
                    .toSet()
                    .duration(200)
                    .listener(
                            onEnd = { _, _ ->
                                if (!isTablet) {
                                    // Only now does the detail count as open, which re-enables
                                    // closeDetail.
                                    openedLine = lineIndex
                                    openDetailAnimationInProgress = false
                                }
                            },
                            onStart = { _, _ ->
                                if (!isTablet) {
                                    // Lower lines shift relative to this line, and vertical
                                    // scrolling stays locked until closeDetail starts.
                                    openDetailAnimationInProgress = true
                                    viewBinding.epgView.lineShiftPivot = lineIndex
                                    viewBinding.epgView.isVerticalScrollLocked = true
                                }
                            }
                    ).start()
        }
    }

    fun FragmentEpgObsoleteBinding.closeDetail() {
        val viewBinding = this
        if (isTablet) viewBinding.epgView.setItemChecked(-1, -1)

        // Ignored unless a detail is fully open and no animation is running, so repeated calls
        // during an animation have no effect.
        if (openedLine >= 0 && !openDetailAnimationInProgress && !closeDetailAnimationInProgress) {
            closeDetailAnimationInProgress = true
            val line = epgVH.epg.lines[openedLine]
            val epgScroll = epgVH.epgVerticalScroll
            val startY = line.top
            val maxScrollY = max(0, epgVH.epg.height - (epgScroll
                    .run { height - paddingTop - paddingBottom }))
            // Scroll target is the line top, capped by the maximum scroll: top 800 with max 500
            // gives 500.
            val endY = if (maxScrollY > startY) startY else
                maxScrollY

            viewBinding.epgView.yScroll = endY
            // Mirror of the open animation, shrinking from pagerHeight to 0 while the overlay
            // fades out.
            KValueAnimator
                    .of(pagerHeight, 0)
                    .listener {
                        setDetailContainerHeight(it)

                        viewBinding.epgView.lineShift = max(0, it - line.height)
                        viewBinding.epgDetailOverlay.alpha = it.toFloat() / pagerHeight
                    }
                    .toSet()
                    .duration(200)
                    .listener(
                            onEnd = { _, _ ->
                                presenter.viewModel.isDetailVisible.set(false)
                                openedLine = -1
                                closeDetailAnimationInProgress = false
                                try {
                                    // After closing, the grid is nudged up one pixel; any
                                    // exception from this is ignored.
                                    binding.epgView.yScroll = binding.epgView.yScroll - 1
                                } catch (e: Exception) {}
                            },
                            onStart = { _, _ ->
                                viewBinding.epgView.lineShiftPivot = -1
                                viewBinding.epgDetailOverlay.animate().translationY(pagerHeight.toFloat()).setDuration(0).start()
                                viewBinding.epgView.isVerticalScrollLocked = false
                            }
                    ).start()
        }
    }

    private fun setDetailContainerHeight(value: Int) {
        binding.run {
            // Writing the layout params back makes the pager re-measure at the new height on each
            // animation frame.
            epgDetailViewpager.layoutParams = epgDetailViewpager.layoutParams.apply { height = value }
        }
    }

    fun onPageSelected(channel: Channel?, epg: Epg) {
        binding.run {
            epgPlayButtonArrow.visibility = View.VISIBLE
            // Play is fully opaque and clickable only for programmes that can be played back or
            // are on now; otherwise it is dimmed to 0.13 and inert.
            epgPlayButtonArrow.alpha = if (epg.isBackwardsPlayable || epg.isNow) 1f else .13f
            epgPlayButtonArrow.isClickable = epg.isBackwardsPlayable || epg.isNow
            // Recordable programmes show a delete icon when already recorded and a record icon
            // otherwise; the button is hidden for programmes that cannot be recorded.
            if (epg.canRecord) {
                if (epg.isRecorded)
                    epgRecordButtonDetail.setImageResource(R.drawable.ic_delete_icon)
                else
                    epgRecordButtonDetail.setImageResource(R.drawable.ic_rec_colored)
                epgRecordButtonDetail.visibility = View.VISIBLE
            } else
                epgRecordButtonDetail.visibility = View.GONE
        }

    }

    fun scrollCalendarTo(position: Int) {
        binding.run {
            (epgCalendarScrollview.layoutManager as LinearLayoutManager).let {
                // Posted so the fragment view has a measured width.
                epgCalendarScrollview.post {
                    val middlePosition = (view?.measuredWidth ?: 0) / 2
                    // The day is placed near the middle: a width of 1080 px gives 540 minus 24 dp,
                    // which is 468 px at 3x density.
                    it.scrollToPositionWithOffset(position, middlePosition - 24.toPx(resources).roundToInt())
                }
            }
        }
    }

    fun attachListener(syncedEpgListener: (Int, Int) -> Unit) {
        binding.run {
            // The callback is handed to the grid as its scroll listener and receives two Int
            // values.
            epgVH.epg.onScrolledListener = syncedEpgListener
        }
    }
}
