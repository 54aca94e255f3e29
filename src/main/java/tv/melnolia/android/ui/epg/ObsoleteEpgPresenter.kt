/*
 * Loads one day of programmes for every non-radio channel, in channel order, into the grid
 * adapter, and drives the detail pager over that grid. A day comes from the calendar, from
 * HomePresenter's detailRequest, or from stepping past a channel's first or last programme. Each
 * load cancels the one before it, and on success it reopens a pending detail and then serves any
 * pending request. Only one detail is open at a time: opening another while one is visible closes
 * it and queues the new one in afterClose, which runs once isDetailVisible drops to false.
 */
package tv.melnolia.android.ui.epg

import android.os.Bundle
import android.widget.Toast
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableInt
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.Calendar
import javax.inject.Inject
import tv.melnolia.android.ui.base.BasePresenter
import tv.melnolia.android.ui.base.LoadingViewModel
import tv.melnolia.android.ui.home.HomePresenter
import tv.melnolia.android.ui.player.PlayerFragment.Companion.PlayFromType
import tv.melnolia.android.util.EpgDetailRVItem
import tv.melnolia.android.util.RecordManager
import tv.melnolia.android.view.epg.CalendarManager
import tv.melnolia.common.data.repository.ChannelRepository
import tv.melnolia.common.data.repository.EpgIdQueryRepository
import tv.melnolia.common.data.repository.epg.EpgRepository
import tv.melnolia.common.model.entity.Channel
import tv.melnolia.common.model.entity.Epg
import tv.melnolia.common.model.entity.EpgCameFromWithList
import tv.melnolia.common.util.Config
import tv.melnolia.common.util.bindCallback
import tv.melnolia.common.util.dayStart
import tv.melnolia.common.util.setOnLayoutReadyListener
import tv.melnolia.common.util.subscribeSafe
import tv.melnolia.common.view.epg.EpgMultiAdapter

/** The EPG grid of one day for every channel, with the programme detail pager. */
class ObsoleteEpgPresenter : BasePresenter<ObsoleteEpgFragment, HomePresenter, ObsoleteEpgPresenter.ViewModel>(),
    CalendarManager.CalendarManagerListener {

    /**
     * Inner, so each view model belongs to its presenter. currentItem is the pager position, used
     * as an index into detailItems.
     */
    inner class ViewModel : LoadingViewModel() {
        val adapter = EpgMultiAdapter()
        val currentItem = ObservableInt(0)
        val isDetailVisible = ObservableBoolean(false)
        val detailItems = ObservableArrayList<EpgDetailRVItem>()
    }

    /**
     * Injected by the view before create(), because onCreate starts a load that reads channelRepo
     * and epgRepo at once.
     */
    @Inject lateinit var channelRepo: ChannelRepository
    @Inject lateinit var epgRepo: EpgRepository
    @Inject lateinit var config: Config
    @Inject lateinit var epgIdQueryRepository: EpgIdQueryRepository

    /** The row shown first, kept while the screen is paused. */
    var firstVisibleChild = 0

    /**
     * Line indices in openDetail come from this map's iteration order, so keys and values must be
     * read from the same map.
     */
    val data: Map<Channel, List<Epg>>
        get() = viewModel.adapter.data

    /**
     * Set by onCalendarChanged. While it is null, day stepping does nothing and requests fall back
     * to load() or an immediate open.
     */
    private var calendar: CalendarManager? = null
    /**
     * Disposing this in onPause leaves loadingDay set, which is how onResume knows to restart the
     * load.
     */
    private var loading: Disposable? = null
    private var loadingDay: Calendar? = null

    /** After a day loads: the channel whose detail reopens, on its first (true) or last programme. */
    private var reopenDetail: Pair<Long, Boolean>? = null

    /** A detail to open once the open one has closed. */
    private var afterClose: (() -> Unit)? = null

    /**
     * Lazy, so it is built after injection. Its callback finds the changed programme in the loaded
     * grid by broadcast id and refreshes the shown page.
     */
    private val recordManager by lazy {
        RecordManager(recordedRepository, model, rxBus, resources) { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
            .updateCallback { recorded, epg ->
                data.values.flatten().firstOrNull { it.id == recorded.id_broadcast }?.let {
                    // A non-null epg marks the programme as recorded outright; otherwise the
                    // repository decides.
                    it.isRecorded = epg != null || recordedRepository.isRecorded(recorded)
                    // Runs only while a view is attached; without one, only the flag changes.
                    withView { onPageSelected(it.channel, it) }
                }
            }
    }

    override fun onCreateViewModel() = ViewModel()

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        // Taps on the grid open the detail directly on the binding and do not go through
        // openDetail's queue.
        viewModel.adapter.onEpgClick = { line, item -> withView { binding.openDetail(line, item) } }
        // The fragment ends its close animation right after this flag drops, so the next detail opens a step later.
        viewModel.isDetailVisible bindCallback {
            // afterClose is cleared before it runs, so a detail it opens can queue another without
            // that one being lost.
            if (!it.get()) withView { view?.post { afterClose?.also { afterClose = null }?.invoke() } }
        }
        // Today's load starts at once; later steps check for a view, parent or calendar before
        // using them.
        load(Calendar.getInstance().dayStart())
    }

    /**
     * attachParent allows this to run only once, for the first parent.
     */
    override fun onParentSet(parent: HomePresenter) {
        super.onParentSet(parent)
        // From now on, the detail flag is mirrored into HomePresenter's view model.
        viewModel.isDetailVisible bindCallback { parent.viewModel.isDetail().set(it.get()) }
        withView { attachListener(ObsoleteEpgPresenterOnParentSetLambda(this@ObsoleteEpgPresenter, this)) }
        // A request made before this presenter had a parent is served here.
        showRequestedDetail()
    }

    override fun onDestroy() {
        loading?.dispose()
        super.onDestroy()
    }

    /**
     * Not an override of BasePresenter, so it runs only when called explicitly.
     */
    fun onPause() {
        loading?.dispose()
    }

    /** A day whose loading a pause cut short loads again. */
    override fun onResume() {
        // Example: a pause during a load disposes loading while loadingDay is still set, so resume
        // calls load(loadingDay). After a finished load, loadingDay is null and nothing reloads.
        if (loading?.isDisposed == true) loadingDay?.let { load(it) }
    }

    /**
     * The calendar's adapter backs the day strip, which is scrolled to the selected day.
     */
    override fun onCalendarChanged(calendar: CalendarManager) {
        this.calendar = calendar
        withView {
            binding.epgCalendarScrollview.adapter = calendar.adapter
            scrollCalendarTo(calendar.selectedPosition)
        }
    }

    /**
     * Each selected day replaces the grid with that day's load.
     */
    override fun onDaySelected(day: Calendar) = load(day)

    /** Loads the channels again (their order changed) for the same day. */
    fun resetChannels() = load(viewModel.adapter.date)

    /**
     * Step -1 reopens the channel on the previous day's last programme.
     */
    fun loadPrevDayDetail(channelId: Long) = loadDayDetail(channelId, -1)

    fun loadNextDayDetail(channelId: Long) = loadDayDetail(channelId, 1)

    private fun loadDayDetail(channelId: Long, step: Int) {
        val calendar = calendar ?: return
        // Set before select so the resulting load can reopen the channel. Step +1 gives true
        // (first programme); step -1 gives false (last programme).
        reopenDetail = channelId to (step > 0)
        // If select returns false, the pending reopen is dropped so that a later, unrelated load
        // does not act on it.
        if (!calendar.select(calendar.selectedPosition + step)) reopenDetail = null
    }

    /** Opens the detail HomePresenter.navigateToDetail asked for, on that programme's day. */
    fun showRequestedDetail() {
        val epg = parent?.detailRequest ?: return
        // Reduces the programme's start to the start of its day, the form the calendar days and
        // adapter.date are compared in.
        val day = Calendar.getInstance().apply { timeInMillis = epg.startMillis }.dayStart()
        // -1 when there is no calendar or the day is not in it.
        val position = calendar?.days?.indexOf(day) ?: -1
        // Example: a day in the strip that is not selected gets selected; a day outside the strip
        // that differs from the grid's date loads directly; the grid's own day opens the detail
        // now.
        if (position >= 0 && position != calendar?.selectedPosition) calendar?.select(position)
        else if (day != viewModel.adapter.date) load(day)
        else openRequestedDetail()
    }

    private fun load(day: Calendar) {
        viewModel.isLoading.set(true)
        // The earlier load is cancelled, so only the latest day's result reaches the adapter.
        loading?.dispose()
        loadingDay = day
        // Channels come first; then each non-radio channel's programmes for the day load one after
        // another (concatMapSingle keeps the channel order) and are collected into one list of
        // pairs.
        loading = channelRepo.getChannels()
            .flatMap { channels ->
                Observable.fromIterable(channels.filter { !it.isRadio() })
                    .concatMapSingle { channel ->
                        epgRepo.getAllEpgsForDayAndChannel(channel, day.timeInMillis).map { epgs ->
                            channel to epgs.onEach { it.pairWithChannel(channel, false) }
                        }
                    }
                    .toList()
            }
            .subscribeSafe { lines ->
                loadingDay = null
                // LinkedHashMap keeps the channel order of the list.
                viewModel.adapter.update(lines.toMap(LinkedHashMap()), day)
                withView {
                    // Restores the remembered first row: the offset is lineHeight times
                    // firstVisibleChild, for example row 3 at 120 px per line gives 360.
                    updateViewPosition(lineHeight * firstVisibleChild)
                    // Today's grid opens on the current time.
                    if (day == Calendar.getInstance().dayStart()) binding.epgView.run { setOnLayoutReadyListener { scrollToNow() } }
                }
                // A pending day step is cleared before use, then opens its channel on the first or
                // last programme.
                reopenDetail?.let { (channelId, first) ->
                    reopenDetail = null
                    openDetail(channelId) { epgs -> if (first) 0 else epgs.lastIndex }
                }
                // Then any HomePresenter request is served; it is skipped when the request is for
                // another day.
                openRequestedDetail()
            }
    }

    private fun openRequestedDetail() {
        val epg = parent?.detailRequest ?: return
        // The request stays set while no grid is loaded or the grid shows another day, so a later
        // load can serve it.
        if (data.isEmpty() || dayStart(epg.startMillis) != viewModel.adapter.date.timeInMillis) return
        // Cleared before opening, so each request is served once.
        parent?.detailRequest = null
        // Uses channel_id unless it is 0, then channelId. The index is that of the programme with
        // the same id, or -1 if it is absent, which openDetail ignores.
        openDetail(epg.channel_id.takeIf { it != 0L } ?: epg.channelId) { epgs -> epgs.indexOfFirst { it.id == epg.id } }
    }

    private fun openDetail(channelId: Long, item: (List<Epg>) -> Int) {
        // While a detail is open, it is closed first and this call is queued; the isDetailVisible
        // callback runs it once the flag drops.
        if (viewModel.isDetailVisible.get()) {
            afterClose = { openDetail(channelId, item) }
            return withView { binding.closeDetail() }
        }
        // -1 when the channel is not loaded; getOrNull then ends the call.
        val line = data.keys.indexOfFirst { it.id == channelId }
        val epgs = data.values.toList().getOrNull(line) ?: return
        // item picks the programme index from the channel's list, for example 0 for the first or
        // lastIndex for the last; an index outside the list opens nothing.
        val index = item(epgs)
        // The detail scrolls the grid to the programme, so it opens once the grid (just filled) is laid out.
        if (index in epgs.indices) withView {
            // The post runs the open after the current layout pass has finished.
            binding.epgView.setOnLayoutReadyListener { view?.post { binding.openDetail(line, index) } }
            // Requests a layout pass so that one follows the listener's registration.
            binding.epgView.requestLayout()
        }
    }

    /** The programme the detail shows (pager position = index + 1). */
    private fun shownEpg(): Epg? = viewModel.detailItems.getOrNull(viewModel.currentItem.get())?.epg?.takeIf { !it.isGap }

    /** Plays the shown programme: on now live, from the archive when it has ended. */
    fun onPlayClicked() {
        val epg = shownEpg() ?: return
        // Only a programme airing now, or one that is backwards-playable, can play.
        if (!epg.isNow && !epg.isBackwardsPlayable) return
        val channel = epg.channel ?: return
        // Builds the day as one channel copy per programme, each paired with its programme, so the
        // player gets the day's list.
        val day = data[channel].orEmpty().map { channel.copy().also { copy -> it.pairWithChannel(copy, false) } }
        // The programme is taken back from that list, so the one played is the instance paired
        // with its copy.
        val toPlay = day.firstOrNull { it.currentEpg?.id == epg.id }?.currentEpg ?: return
        // Tags the programme as coming from the EPG, together with the day list.
        toPlay.epgCameFrom = EpgCameFromWithList(EpgCameFromWithList.CameFromType.EPG, day)
        parent?.playEpg(toPlay, if (epg.isNow) PlayFromType.LIVE else PlayFromType.ARCHIVE)
    }

    fun onRecordClicked() {
        val epg = shownEpg() ?: return
        // Only recordable programmes are sent; the outcome comes back through recordManager's
        // updateCallback, which refreshes the grid entry.
        if (epg.canRecord) recordManager.saveOrDelete(epg.asRecorded())
    }
}
