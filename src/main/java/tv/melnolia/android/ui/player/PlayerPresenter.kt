/*
 * Presenter for the player screen that starts playback through loaders, sizes the player between a
 * collapsed strip and a full 16:9 height, and relays track, ad and viewing-stat calls to the
 * player and repositories. Assigning channel is the hub: it updates the current loader, pushes the
 * epg to the handler and parent, may post ChannelChangedEvent and refreshes the small-player
 * texts. Each play method disassembles viewModel.loader and builds a new one, whose DSL.initialize
 * block supplies stream URL, ad-block lambdas and the resume offset. Scroll and FinishScrollEvent
 * from the RxBus, the 150 ms animation and setSizeOfPlayerBasedOnPercentage share oldPercentage
 * and oldPlayerHeight, so the next drag or animation starts from the last size applied. onCreate
 * wires the bindings, error listener, record callback and bus subscriptions, and must run before
 * playback.
 */
package tv.melnolia.android.ui.player

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.res.Configuration
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import javax.inject.Inject
import timber.log.Timber
import tv.melnolia.android.R
import tv.melnolia.android.ui.base.BasePresenter
import tv.melnolia.android.ui.base.LoadingViewModel
import tv.melnolia.android.ui.home.HomePresenter
import tv.melnolia.android.ui.player.PlayerFragment.Companion.PlayFromType
import tv.melnolia.android.util.RecordManager
import tv.melnolia.common.data.network.ApiServices
import tv.melnolia.common.data.repository.ChannelRepository
import tv.melnolia.common.data.repository.PlaybackRepository
import tv.melnolia.common.data.repository.RecentlyWatchedRepository
import tv.melnolia.common.data.repository.RecordedRepository
import tv.melnolia.common.data.repository.epg.EpgRepository
import tv.melnolia.common.model.entity.ApiSendPeoplemeterBody
import tv.melnolia.common.model.entity.Channel
import tv.melnolia.common.model.entity.Epg
import tv.melnolia.common.model.entity.EpgCameFromWithList
import tv.melnolia.common.model.entity.Recorded
import tv.melnolia.common.model.entity.Stream
import tv.melnolia.common.model.entity.StreamAdBlock
import tv.melnolia.common.model.rxbus.ChannelChangedEvent
import tv.melnolia.common.model.rxbus.FinishScrollEvent
import tv.melnolia.common.model.rxbus.MakeVideoSmallEvent
import tv.melnolia.common.model.rxbus.NewConfiguration
import tv.melnolia.common.model.rxbus.ScrollEvent
import tv.melnolia.common.model.rxbus.VideoSizeChangedEvent
import tv.melnolia.common.player.delegates.Loader
import tv.melnolia.common.player.delegates.LoaderDelegate.DSL
import tv.melnolia.common.player.delegates.LoaderDelegate.LoaderType
import tv.melnolia.common.player.exo.ExoHandler
import tv.melnolia.common.player.exo.ExoManager
import tv.melnolia.common.util.Config
import tv.melnolia.common.util.bind
import tv.melnolia.common.util.bindCallback
import tv.melnolia.common.util.subscribeSafe

class PlayerPresenter : BasePresenter<PlayerFragment, HomePresenter, PlayerPresenter.ViewModel>(),
    PlayerInterface {

    /**
     * Observable state bound by the fragment; loader starts as Loader.Dummy, is replaced by each
     * play method and by dropContent, and drives playingType, isLive, isTimeshift and isArchive.
     */
    inner class ViewModel : LoadingViewModel() {
        val epg = ObservableField<Epg>()
        val channel = ObservableField<Channel>()
        val recorded = ObservableField<Recorded>()
        val isFullscreen = ObservableBoolean(false)
        val isExpanded = ObservableBoolean(false)
        val titleSmallRadio = ObservableField("")
        val titleSmallTV = ObservableField("")
        val subtitleSmallTV = ObservableField("")
        var loader: Loader = Loader.Dummy()
    }

    @Inject
    lateinit var apiServices: ApiServices

    /**
     * The getter reads the parent's observable, not the backing field, so with no parent it reads
     * false whatever was last set.
     */
    var canMakePlayerSmaller: Boolean = false
        get() = parent?.viewModel?.canMakePlayerSmaller?.get() ?: false
        set(value) {
            field = value
            parent?.viewModel?.canMakePlayerSmaller?.set(value)
        }
    @Inject
    lateinit var channelRepo: ChannelRepository
    @Inject
    lateinit var config: Config
    @Inject
    lateinit var epgRepo: EpgRepository

    /**
     * Forwarded to the player delegate on each write; onParentSet keeps it in step with the
     * parent's detail flag and onCreate resets it to false.
     */
    var isDetailVisible: Boolean = false
        set(value) {
            field = value
            playerManager.exoHandler.delegate.isDetailVisible(value)
        }

    /**
     * Gates the isCasting setter: writes are dropped between onPause and onResume.
     */
    private var isResumed: Boolean = false
    /**
     * Subtracted from the player position in onPause; both are scaled by 1000 there, so it uses
     * the same unit as playerHandler.position.
     */
    internal var lastOverlapPre = 0L

    /**
     * Held so each new load-more request in one direction disposes the previous one before
     * subscribing.
     */
    private var loadOlderBottomItemsDisposable: Disposable? = null
    private var loadYoungerBottomItemsDisposable: Disposable? = null

    @Inject
    lateinit var playbackRepo: PlaybackRepository

    /**
     * Stashed play() arguments; startPlayingAfterPrerollAd does nothing unless all four are
     * non-null, and resetPlayerInitValues clears them.
     */
    var playerLoaderType: LoaderType? = null
    var playerName: String? = null
    var playerSeekTo: Long? = null
    var playerStream: Stream? = null
    private var radioPlayerAnimation: Animation? = null

    @Inject
    lateinit var recentlyWatchedRepo: RecentlyWatchedRepository

    private lateinit var recordManager: RecordManager

    @Inject
    lateinit var recordedRepo: RecordedRepository

    /**
     * Track group arrays used by the set*Index methods, which do nothing while the matching array
     * is null.
     */
    private var rendererAudioTrackGroupArray: TrackGroupArray? = null
    private var rendererSubtitleTrackGroupArray: TrackGroupArray? = null
    private var rendererVideoTrackGroups: TrackGroupArray? = null

    private var timeDisposable: Disposable? = null

    var playingFromType: PlayFromType = PlayFromType.NONE

    private var newStream: Boolean = false
    /**
     * Fraction of the range from collapsed (0) to full height (1) last applied; each animation
     * starts from it.
     */
    private var oldPercentage: Float = 0f

    /**
     * Renderer and group indices passed to the player manager; -1 until assigned.
     */
    private var rendererVideoIndex: Int = -1
    private var rendererAudioIndex: Int = -1
    private var rendererSubtitleIndex: Int = -1
    private var videoTrackGroupIndex: Int = -1

    /**
     * Created on first access from context, so the first use must come after the context is
     * available.
     */
    internal val playerManager: ExoManager by lazy { ExoManager(context) }
    val playerHandler: ExoHandler by lazy { playerManager.exoHandler }

    /**
     * Marks loading failed, notifies the view, then closes the player, which also disassembles the
     * loader.
     */
    internal val errorHandler: () -> Unit = {
        Timber.e("Playback Error!")
        viewModel.setLoadingFailed()
        withView {
            errorHandler()
        }
        closePlayer()
    }
    /**
     * -1 means the next scroll event measures the current height from the layout; updateVideoSize
     * resets it.
     */
    private var oldPlayerHeight = -1
    /**
     * Epoch seconds before which non-forced stats are skipped; -1 lets the first call send at
     * once.
     */
    private var nextSendPlayingStatsTimestamp: Long = -1

    override val playingType
        get() = viewModel.loader.playingType

    override val isLive: Boolean
        get() = viewModel.loader.playingType == LoaderType.LIVE
    override val isTimeshift: Boolean
        get() = viewModel.loader.playingType == LoaderType.TIMESHIFT
    override val isArchive: Boolean
        get() = viewModel.loader.playingType == LoaderType.ARCHIVE
    override var isFullscreen: Boolean
        get() = viewModel.isFullscreen.get()
        set(value) = viewModel.isFullscreen.set(value)
    /**
     * Delegates to the parent; without a parent it reads false and writes are lost.
     */
    override var isExpanded: Boolean
        get() = parent?.isPlayerExpanded() == true
        set(value) {
            parent?.setPlayerExpanded(value)
        }
    /**
     * Writes only reach the manager while resumed.
     */
    override var isCasting
        get() = playerManager.isCasting
        set(value) {
            if (isResumed) {
                playerManager.isCasting = value
            }
        }
    override var playWhenReady
        get() = playerManager.playWhenReady
        set(value) {
            playerManager.playWhenReady = value
        }
    /**
     * Compares old and new before assigning: a new channel id or a new current epg id counts as a
     * change, e.g. same channel moving to its next programme. With no current epg the setter
     * returns after the loader update, so UI, event and small-player texts are left as they were.
     */
    override var channel: Channel = Channel()
        set(value) {
            // Channel changed (id OR epg id)
            val channelChanged = field.id != value.id || field.currentEpg?.id != value.currentEpg?.id

            field = value

            viewModel.loader.update(value)

            val epg = value.currentEpg ?: return

            updateUI(epg)

            // Notifying only while playing and when the channel or its epg changed
            if (playerHandler.isPlaying && channelChanged) {
                rxBus.post(ChannelChangedEvent(value))
            }

            updateSmallPlayerTexts(value)
        }

    /**
     * Snap on release: below 0.7 collapses, so a release at 0.5 collapses and one at 0.8 goes
     * full.
     */
    private fun reactToFinishScrollEvent() {
        if (oldPercentage < 0.7) {
            animatePlayerToPercentage(0.0f) { onVideoSmall() }
        } else {
            animatePlayerToPercentage(1.0f) { onVideoFull() }
        }
    }

    /**
     * Animates from oldPercentage to the target over 150 ms, each frame going through
     * setSizeOfPlayerBasedOnPercentage, which updates oldPercentage. The small player is shown and
     * the parent's small flag set for the whole animation, even when growing; onVideoFull clears
     * both in the end callback.
     */
    private fun animatePlayerToPercentage(finalPercentage: Float, doAfterEnd: () -> Unit) {
        withView {
            binding.apply {
                withView { binding.smallPlayerRoot.visibility = View.VISIBLE }

                parent?.viewModel?.isVideoSmall()?.set(true)

                ValueAnimator.ofFloat(oldPercentage, finalPercentage).apply {
                    duration = 150
                    addUpdateListener { setSizeOfPlayerBasedOnPercentage(it.animatedValue as Float) }
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}

                        override fun onAnimationEnd(animation: Animator) {
                            doAfterEnd()
                        }

                        override fun onAnimationCancel(animation: Animator) {}

                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                    start()
                }
            }
        }
    }

    /**
     * Pins the size at 0, keeps the play/pause icon hidden for radio and notifies listeners that
     * the video is small.
     */
    private fun onVideoSmall() {
        setSizeOfPlayerBasedOnPercentage(0.0f)
        canMakePlayerSmaller = false
        parent?.viewModel?.isVideoSmall()?.set(true)
        makePlayerConstraintLeft()
        withView {
            binding.apply {
                if (isRadioPlaying.get()) {
                    ivSmallPlayerPlayPause.visibility = View.GONE
                } else {
                    ivSmallPlayerPlayPause.visibility = View.VISIBLE
                    ivSmallPlayerPlayPause.alpha = 1f
                }
            }
        }
        rxBus.post(VideoSizeChangedEvent(true))
    }

    /**
     * Hides the small player and tells listeners the video is full; the height stays whatever
     * setSizeOfPlayerBasedOnPercentage last applied.
     */
    fun onVideoFull() {
        canMakePlayerSmaller = true
        parent?.viewModel?.isVideoSmall()?.set(false)
        withView {
            binding.smallPlayerRoot.visibility = View.GONE
        }
        rxBus.post(VideoSizeChangedEvent(false))
    }

    /**
     * Height is linear between the collapsed dimension and 16:9 of the screen width. Example:
     * width 1080 gives max 607 (607.5 truncated); with a collapsed height of 200 and percentage
     * 0.5 the new height is 200 + 203.5, set as 403, and the play/pause alpha becomes 0.5.
     */
    private fun setSizeOfPlayerBasedOnPercentage(percentage: Float) {
        withView {
            binding.apply {
                makePlayerConstraintLeft()

                // Max height comes from the screen width, so it changes with orientation.
                val maxPlayerHeight = (resources.displayMetrics.widthPixels.div(16f).times(9f)).toInt()
                val minPlayerHeight = resources.getDimension(R.dimen.player_collapsed_height).toInt()
                val deltaHeight = (maxPlayerHeight - minPlayerHeight) * percentage
                val newPlayerHeight = minPlayerHeight + deltaHeight
                ivSmallPlayerPlayPause.visibility = if (isRadioPlaying.get()) View.GONE else View.VISIBLE
                ivSmallPlayerPlayPause.alpha = 1f - percentage
                // Only the collapsed state stops further shrinking from being offered. Any
                // larger size keeps it allowed, as onVideoSmall and onVideoFull set it.
                canMakePlayerSmaller = if (percentage == 0f) false else true
                playerConstraint.updateLayoutParams { height = newPlayerHeight.toInt() }
                oldPlayerHeight = newPlayerHeight.toInt()
                oldPercentage = percentage
            }
        }
    }

    /**
     * Positive dy shrinks the player. Example: old height 607, dy 100, min 200, max 607 gives 507
     * and percentage 307 / 407, about 0.754. The clamp turns overscroll past either bound into
     * exactly 0 or 1.
     */
    private fun reactToScrollEvent(dy: Int) {
        withView {
            binding.apply {
                if (oldPlayerHeight == -1) {
                    oldPlayerHeight = playerConstraint.measuredHeightAndState
                }

                val maxPlayerHeight = (resources.displayMetrics.widthPixels.div(16f).times(9f)).toInt()
                val minPlayerHeight = resources.getDimension(R.dimen.player_collapsed_height).toInt()

                val newPlayerHeight = oldPlayerHeight - dy
                val percentage = (Math.min(Math.max(newPlayerHeight, minPlayerHeight), maxPlayerHeight) - minPlayerHeight).toFloat() / (maxPlayerHeight - minPlayerHeight).toFloat()

                setSizeOfPlayerBasedOnPercentage(percentage)
            }
        }
    }

    /**
     * Sets both side margins to horizontal_padding; called on every size step and on collapse.
     */
    private fun makePlayerConstraintLeft() {
        withView {
            val playerContainerView = binding.playerContainerView
            playerContainerView.layoutParams = (playerContainerView.layoutParams as ConstraintLayout.LayoutParams).apply {
                leftMargin = resources.getDimension(R.dimen.horizontal_padding).toInt()
                rightMargin = resources.getDimension(R.dimen.horizontal_padding).toInt()
            }
        }
    }

    private fun goToFullVideo() {
        animatePlayerToPercentage(1.0f) { onVideoFull() }
    }

    private fun goToSmallVideo() {
        animatePlayerToPercentage(0.0f) { onVideoSmall() }
    }

    /**
     * Radio collapses the player and restarts the small play-icon animation; anything else goes
     * full and stops it. The old animation is cancelled and reset in both branches, and
     * oldPlayerHeight is reset so the next scroll re-measures. Runs from play, preroll ads and
     * configuration changes.
     */
    fun updateVideoSize() {
        val context = context
        withView {
            binding.apply {
                oldPlayerHeight = -1
                if (channel.isRadio()) {
                    onVideoSmall()
                    ivPlayerSmallPlay.clearAnimation()
                    radioPlayerAnimation?.cancel()
                    radioPlayerAnimation?.reset()
                    radioPlayerAnimation = AnimationUtils.loadAnimation(context, R.anim.radio_player_play_animation)
                    ivPlayerSmallPlay.startAnimation(radioPlayerAnimation)
                } else {
                    onVideoFull()
                    ivPlayerSmallPlay.clearAnimation()
                    radioPlayerAnimation?.cancel()
                    radioPlayerAnimation?.reset()
                }
            }
        }
    }

    override fun onPipClicked() {
        withView {
            this.goToPipMode()
        }
    }

    fun onPlayPauseClick() {
        // Toggles the handler's playing flag.
        playerManager.exoHandler.isPlaying = !playerManager.exoHandler.isPlaying
    }

    /**
     * The TV title falls back to the channel name without a current epg; the subtitle may then be
     * null.
     */
    private fun updateSmallPlayerTexts(channel: Channel) {
        viewModel.titleSmallRadio.set(channel.name)
        viewModel.titleSmallTV.set(channel.currentEpg?.name ?: channel.name)
        viewModel.subtitleSmallTV.set(channel.currentEpg?.channelsSubtitle)
    }

    fun onSmallPlayerTextClicked() {
        if (!isRadioPlaying.get()) {
            goToFullVideo()
        }
    }

    /**
     * The detail flag is also copied once directly, so it matches the parent before any callback
     * fires. Player visibility is only forwarded to the current loader from the callback.
     */
    override fun onParentSet(parent: HomePresenter) {
        super.onParentSet(parent)

        parent.viewModel.apply {
            isDetail() bindCallback { isDetailVisible = it.get() }; isDetailVisible = isDetail().get()
            isPlayerVisible() bindCallback {
                viewModel.loader.isPlayerVisible = parent.viewModel.isPlayerVisible().get()
            }
        }
        parent.isExpanded() bindCallback {
            playerHandler.delegate.setExpanded(it.get())
        }
    }

    /**
     * Each play method disassembles the current loader before replacing it; the DSL block
     * configures the new one.
     */
    override fun playLive() {
        Timber.i("Playing Live (${channel.name})")

        playerHandler.isStartStreamPaused = false
        viewModel.loader.disassemble()
        viewModel.loader = Loader.Live(false) { initialize(playingType = LoaderType.LIVE) }
    }

    /**
     * Timeshift uses an Archive loader with TIMESHIFT type; offset is set after initialize, so
     * start overrides any resume position initialize chose.
     */
    override fun playTimeShift(start: Long, withOverlap: Boolean, isPaused: Boolean) {
        Timber.i("Playing TimeShift (${channel.name}; ${channel.currentEpg?.name})")

        playerHandler.isStartStreamPaused = isPaused
        viewModel.loader.disassemble()
        viewModel.loader = Loader.Archive(false) {
            initialize(withOverlap, LoaderType.TIMESHIFT)
            offset = start
        }
    }

    override fun playArchive() {
        Timber.i("Playing Archive (${channel.name}; ${channel.currentEpg?.name})")

        playerHandler.isStartStreamPaused = false
        viewModel.loader.disassemble()
        viewModel.loader = Loader.Archive(false) { initialize(playingType = LoaderType.ARCHIVE) }
    }

    /**
     * Only navigates when the current epg records the list it came from.
     */
    override fun playPrevArchive(epg: Epg) {
        channel.currentEpg?.epgCameFrom?.also {
            playPrevNextItem(it.list, epg, false)
        }
    }

    override fun playNextArchive(epg: Epg) {
        channel.currentEpg?.epgCameFrom?.also {
            playPrevNextItem(it.list, epg, true)
        }
    }

    /**
     * Finds the clicked epg's index by id and moves one step. Example: a list of 3 with the epg at
     * index 1 plays index 0 for previous and 2 for next; at index 2, next yields null. Assigning
     * channel runs its setter before a play mode is chosen; if the chosen epg is neither current
     * nor in archive or recorded, the channel is switched but nothing is started.
     */
    private fun playPrevNextItem(list: List<Channel?>?, epg: Epg, isNext: Boolean) {
        list?.also {
            var position = -1
            val lastIdx = it.size.minus(1)
            for (i in 0..lastIdx) {
                val innerEpg = it[i]?.currentEpg
                if (innerEpg != null && innerEpg.id == epg.id) {
                    position = i
                    break
                }
            }
            val epgToPlay: Epg? =
                if (position > 0 && !isNext) {
                    it[position.dec()]?.let { c ->
                        channel = c
                        channel.currentEpg
                    }
                } else if (position.inc() <= it.size.dec() && isNext) {
                    it[position.inc()]?.let { c ->
                        channel = c
                        channel.currentEpg
                    }
                } else null
            epgToPlay?.also { e ->
                e.epgCameFrom = epg.epgCameFrom
                if (e.isNow) {
                    playTimeShift(0L, true, false)
                } else if (e.isInArchive || e.isRecorded) {
                    playArchive()
                }
            }
        }
    }

    /**
     * Keeps the current list origin on the clicked epg, pairs it with its channel and assigns that
     * channel; epgs without a channel are ignored.
     */
    override fun setNewEpg(clickedEpg: Epg) {
        val ch = clickedEpg.channel
        if (ch != null) {
            clickedEpg.epgCameFrom = channel.currentEpg?.epgCameFrom
            clickedEpg.pairWithChannel(ch, false)
            channel = ch
        }
    }

    /**
     * Drops null channels before handing the list to the delegate.
     */
    fun showBottomItems(epgCameFromWithList: EpgCameFromWithList, scrollToCurrentEpg: Boolean = true) {
        // removes possible 'null' channel in List<Channel?>?
        val newList = ArrayList<Channel>()
        epgCameFromWithList.list?.forEach {
            it?.let {
                newList.add(it)
            }
        }
        val clickedEpgWithList = EpgCameFromWithList(epgCameFromWithList.cameFromType, newList)
        playerHandler.delegate.showBottomItems(clickedEpgWithList, scrollToCurrentEpg)
    }

    /**
     * Requests the day containing the hour before the current epg's start; if that is outside the
     * epg range, loadMoreBottomItems returns null, nothing subscribes and the field becomes null.
     */
    override fun loadMoreOlderBottomItemsThan(channel: Channel) {
        channel.currentEpg?.let {
            val oneHourBackTimestamp = it.startMillis.minus(DateUtils.HOUR_IN_MILLIS)
            loadOlderBottomItemsDisposable?.dispose()
            loadOlderBottomItemsDisposable = loadMoreBottomItems(channel, oneHourBackTimestamp)?.subscribeSafe { channels ->
                playerHandler.delegate.showOlderBottomItems(channels)
            }
        }
    }

    /**
     * Same as the older direction but one hour after the current epg's end.
     */
    override fun loadMoreYoungerBottomItemsThan(channel: Channel) {
        channel.currentEpg?.let {
            val oneHourForwardTimeStamp = it.endMillis.plus(DateUtils.HOUR_IN_MILLIS)
            loadYoungerBottomItemsDisposable?.dispose()
            loadYoungerBottomItemsDisposable = loadMoreBottomItems(channel, oneHourForwardTimeStamp)?.subscribeSafe { channels ->
                playerHandler.delegate.showYoungerBottomItems(channels)
            }
        }
    }

    /**
     * Inclusive window from now minus epgHoursBack hours to now plus epgHoursForward hours; e.g.
     * epgHoursBack 2 puts the start 7,200,000 ms before now.
     */
    private fun isTimestampInEpgArchiveRange(timestamp: Long): Boolean {
        val now = System.currentTimeMillis()
        val startEpgArchiveTimestamp = now - (config.epgHoursBack) * 60 * 60 * 1000
        val endEpgArchiveTimestamp = now + (config.epgHoursForward) * 60 * 60 * 1000
        return timestamp in startEpgArchiveTimestamp..endEpgArchiveTimestamp
    }

    /**
     * Each epg of the day is paired with its own copy of the channel, so the list holds one
     * Channel per programme; returns null outside the range.
     */
    private fun loadMoreBottomItems(channel: Channel, dayTimestamp: Long): Single<List<Channel>>? {
        if (!isTimestampInEpgArchiveRange(dayTimestamp)) {
            return null
        }
        return epgRepo.getAllEpgsForDayAndChannel(channel, dayTimestamp)
            .flattenAsFlowable { it }
            .map { epg ->
                channel.copy().apply {
                    epg.pairWithChannel(this)
                }
            }
            .toList()
    }

    /**
     * Ignores a click on the epg already playing on this channel and on future epgs; only archive,
     * recorded or current epgs reach the view.
     */
    override fun onBottomItemClicked(clickedEpg: Epg) {
        channel.currentEpg?.also {
            if (it.id == clickedEpg.id && channel.id == clickedEpg.channelId)
                return
        }
        if (clickedEpg.isFuture) return
        if (clickedEpg.isInArchive || clickedEpg.isRecorded || clickedEpg.isNow) withView {
            this.onBottomItemClicked(clickedEpg, this@PlayerPresenter)
        }
    }

    private fun stopProgressUpdater() {
        timeDisposable?.dispose()
    }

    override fun isUnlocked(): Boolean = isUnlocked.get()

    fun resetPlayerInitValues() {
        playerStream = null
        playerSeekTo = null
        playerLoaderType = null
        playerName = null
    }

    /**
     * Runs inside each loader's DSL block. A partly watched, non-current epg resumes from
     * lastPosition seconds (300 gives offset 300000 ms) unless started from the beginning or
     * finished. The stream URL lambda reads offset when invoked, so an offset set after
     * initialize, as in playTimeShift, is the one sent, in seconds.
     */
    fun DSL.initialize(withOverlap: Boolean = true, playingType: LoaderType) {
        channel = this@PlayerPresenter.channel
        loaderType = playingType

        // Resume from the last watched position unless playing from the beginning
        channel.currentEpg?.also { epg ->
            if (!epg.isNow && epg.lastPositionUpdate > 0
                && playingFromType != PlayFromType.BEGINNING && epg.lastPositionProgress < 100) {
                offset = epg.lastPosition * 1000L
            }
        }

        streamUrl = { channel, startOffset, epgId ->
            playbackRepo.getStreamUrl(channel, startOffset, epgId, offset / 1000) }
        streamAdBlocks = { epgId -> playbackRepo.getAllStreamAdBlocks(epgId) }
        streamPrerollAdBlock = { epgId, position -> playbackRepo.getPrerollAdBlock(epgId, position)}
        streamListener(PlayerPresenterInitializeLambda(this, this@PlayerPresenter))
        adBlocksListener { playerHandler.delegate.setNewAdBlocks(it) }

        // Read through a lambda so the loader sees the flag's value at call time.
        isPaused = { playerHandler.isStartStreamPaused }
    }

    override fun updateAdBlocks(adId: String) {
        playbackRepo.getAllStreamAdBlocks(adId).subscribeSafe {
            playerHandler.delegate.updateNewAdBlocks(it)
        }
    }

    /**
     * Opens the detail for the current epg and collapses the player if fullscreen.
     */
    override fun onDetailClick() {
        channel.currentEpg?.let {
            parent?.navigateToDetail(it, false)
        }
        if (isFullscreen) {
            goToSmallVideo()
        }
    }

    override fun onRecordedClick() {
        channel.currentEpg?.also {
            // Saves or deletes the current epg as a recording; onCreate's update callback reflects
            // the result back on the channel.
            recordManager.saveOrDelete(it.asRecorded())
        }
    }

    /**
     * Unless forced, skips while the current second is before the server's next update time.
     * Example: a reply with next_update_after_seconds 60 at second 1000 sets 1060; a call at 1030
     * is skipped, one at 1060 sends. Type is live, timeshift, pvr for recorded epgs, else catchup.
     * Without a configured URL nothing is sent or stored locally.
     */
    override fun sendPlayingStats(position: Long, forceSend: Boolean) {
        if (!forceSend) {
            val currentTimeSec = System.currentTimeMillis() / 1000
            if (nextSendPlayingStatsTimestamp >= 0 && currentTimeSec < nextSendPlayingStatsTimestamp) {
                return
            }
        }

        config.peoplemeterBroadcastsUrl?.let { url ->
            channel.currentEpg?.also { epg ->
                apiServices.sendPeoplemeter(url, config.token, ApiSendPeoplemeterBody(
                    config.token, config.subscriberId.toString(), if (isLive) "live" else if (isTimeshift) "timeshift" else if (epg.isRecorded) "pvr" else "catchup", epg.channelId, epg.timestamp_start, epg.timestamp_end, epg.id, position)).subscribeSafe { res ->
                    nextSendPlayingStatsTimestamp = (System.currentTimeMillis() / 1000) + res.next_update_after_seconds
                    checkStreamConcurrency(res.allow_stream, res.max_concurrent_stream_count, res.next_update_after_seconds)
                }

                // For RecentlyWatched
                model.addRecentlyWatchedLocally(epg, position)
            }
        }
    }

    /**
     * Stops or clears the concurrency state in the delegate based on the server's allow flag.
     */
    private fun checkStreamConcurrency(allowStream: Boolean, maxConcurrentStreamCount: Int, nextUpdateAfterSeconds: Long) {
        if (!allowStream) {
            playerHandler.delegate.streamConcurrencyStop(maxConcurrentStreamCount, nextUpdateAfterSeconds)
        } else {
            playerHandler.delegate.streamConcurrencyOk()
        }
    }

    override fun onBackClicked() {
        parent?.onVideoBackClicked()
    }

    /**
     * In portrait the view handles it; otherwise the posted MakeVideoSmallEvent comes back to this
     * presenter's own subscription in onCreate and collapses the player.
     */
    override fun onMinimizeMaximizeClick() {
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            withView { this.onMinimizeMaximizeClicked() }
        } else rxBus.post(MakeVideoSmallEvent())
    }

    /**
     * Restarting is skipped while casting.
     */
    override fun restart() {
        Timber.i("Restarting (${if (playingType == LoaderType.LIVE) "Live" else if (playingType == LoaderType.TIMESHIFT) "Timeshift" else "Archive"})")
        if (!isCasting) {
            viewModel.loader.restart()
        }
    }

    /**
     * Closes the parent, tears down the loader, tells listeners nothing is playing and stops the
     * manager.
     */
    override fun closePlayer() {
        parent?.closePlayer()
        viewModel.loader.disassemble()

        rxBus.post(ChannelChangedEvent(null))
        model.currentlyPlayingChannel = null

        playerManager.stop(true)
    }

    /**
     * start is an absolute time inside the epg range. Example: range 1000..5000 with start 3000
     * plays timeshift at 2000; start 6000 plays live. The channel is assigned before the epg
     * check, so it switches even when there is no current epg.
     */
    override fun playTimeShiftAt(start: Long, pausedChannel: Channel?, isPaused: Boolean) {
        pausedChannel ?: return
        channel = pausedChannel

        val interval = channel.currentEpg?.startEndRange ?: return
        val time = start - interval.first
        if (start !in interval) playLive()
        else playTimeShift(time, isPaused = isPaused)
    }

    override fun getUrlForPosition(position: Int, overlapPre: Long, overlapPost: Long): String {
        // Uses the loader's channel rather than the presenter's.
        return playbackRepo.getThumbnail(viewModel.loader.channel, position, overlapPre, overlapPost)
    }

    override fun seekTo(position: Long) {
        playerManager.seekTo(position)
    }

    /**
     * Live streams pass -1 as start position to the manager while the handler still records
     * startOffset.
     */
    fun play(stream: Stream, startOffset: Long = 0L, loaderType: LoaderType, name: String) {
        updateVideoSize()

        playerHandler.startAt = startOffset
        playerHandler.overlaps = Pair(stream.overlapPre, stream.overlapPost)
        playerManager.play(stream.streamUri, if (loaderType == LoaderType.LIVE) -1L else startOffset, name)
    }

    fun stop() = playerManager.stop()

    private fun resetStates() {
        newStream = true
        playerHandler.startAt = -1
        playerStream = null
        playerLoaderType = null
        playerName = null
        playerSeekTo = null
    }

    private fun updateUI(epg: Epg) {
        playerHandler.epg = epg
        parent?.setEpg(epg)
    }

    /**
     * Stops before releasing the manager.
     */
    fun disassemble() {
        stop()
        playerManager.release()
    }

    fun dropContent() {
        viewModel.loader = Loader.Dummy()
    }

    /**
     * For non-live playback saves position minus the pre-overlap as the loader offset in ms; e.g.
     * position 120 and overlap 10 give 110000.
     */
    fun onPause() {
        if (playerHandler.isPlaying && !isLive) {
            viewModel.loader.values.apply {
                offset = playerHandler.position * 1000L - lastOverlapPre * 1000L
            }
        }

        isResumed = false
        stopProgressUpdater()
    }

    override fun onResume() {
        isResumed = true
    }

    override fun setDefaultVideoFormat() {
        playerManager.setDefaultVideoFormat(rendererVideoIndex)
    }

    override fun setVideoFormatIndex(formatIndex: Int) {
        rendererVideoTrackGroups?.run {
            playerManager.setVideoTrack(this, rendererVideoIndex, videoTrackGroupIndex, formatIndex)
        }
    }

    override fun setAudioTrackGroupIndex(trackGroupIndex: Int) {
        rendererAudioTrackGroupArray?.run {
            playerManager.setAudioTrack(this, rendererAudioIndex, trackGroupIndex, 0)
        }
    }

    override fun setSubtitleTrackGroupIndex(trackGroupIndex: Int) {
        rendererSubtitleTrackGroupArray?.run {
            playerManager.setSubtitleTrack(this, rendererSubtitleIndex, trackGroupIndex, 0)
        }
    }

    /**
     * Enables the track type, overrides selection for the group, then feeds the player's current
     * tracks into onTracksChanged.
     */
    override fun setTrackSelected(group: TrackGroup, index: Int, type: Int) {
        playerManager.plugin.player.run {
            trackSelectionParameters = trackSelectionParameters
                .buildUpon()
                .setTrackTypeDisabled(type, false)
                .setOverrideForType(TrackSelectionOverride(group, index))
                .build()
        }

        playerManager.onTracksChanged(playerManager.plugin.player.currentTracks)
    }

    /**
     * Disables the whole track type in the player's selection parameters.
     */
    override fun setDisabledTrack(trackType: Int) {
        playerManager.plugin.player.run {
            trackSelectionParameters = trackSelectionParameters
                .buildUpon()
                .setTrackTypeDisabled(trackType, true)
                .build()
        }
    }

    /**
     * Removing the override returns the group to the player's own adaptive selection.
     */
    override fun enableAdaptiveTrack(mediaTrackGroup: TrackGroup) {
        playerManager.plugin.player.run {
            trackSelectionParameters = trackSelectionParameters
                .buildUpon()
                .clearOverride(mediaTrackGroup)
                .build()
        }
    }

    override fun playPrerollReplayAds(ads: List<StreamAdBlock>) {
        playPrerollAds(ads)
    }

    override fun startPlayingAfterPrerollAd() {
        // Replays the stashed arguments; any missing one returns without playing.
        play(playerStream ?: return, playerSeekTo ?: return, playerLoaderType ?: return, playerName ?: return)
    }

    override fun getCurrentPrerollAdBlockIndex(): Int? {
        return playerManager.getCurrentPlayer()?.currentMediaItemIndex
    }

    /**
     * Stores the fast-forward target seconds as milliseconds in playerSeekTo before passing the
     * ads on.
     */
    override fun checkPrerollFfAdvertisement(adId: String, from: Int, to: Int) {
        playbackRepo.getPrerollAdBlock(adId, "ff", from, to).subscribeSafe { ads ->
            playerSeekTo = to * 1000L
            playerHandler.delegate.setPrerollFfAds(ads)
        }
    }

    override fun checkPrerollPauseAdvertisement(adId: String) {
        playbackRepo.getPrerollAdBlock(adId, "pause").subscribeSafe { ads ->
            playerHandler.delegate.setPrerollPauseAds(ads)
        }
    }

    override fun reportPrerollAd(state: String, adId: String, blockIds: List<String>, adOffsetSeconds: Int?) {
        playbackRepo.reportAdBlock(adId, state, blockIds, adOffsetSeconds).subscribeSafe {}
    }

    private fun playPrerollAds(ads: List<StreamAdBlock>) {
        updateVideoSize()
        playerManager.playPrerollAds(ads)
    }

    override fun loadTitle() {}

    override fun onCreateViewModel() = ViewModel()

    /**
     * Wires bindings, the error listener, bus subscriptions and the record callback; the player
     * manager and bus must be usable by then.
     */
    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)

        viewModel.channel bind {
            it.get()?.let { it bind { channel = it } }
        }

        viewModel.isFullscreen bind {
            val fullscreen = it.get()
            withView { onFullscreenChanged(fullscreen) }
        }
        viewModel.isExpanded bindCallback {
            val expanded = it.get()
            withView { onExpandedChanged(expanded) }
        }

        playerManager.setOnErrorListener {
            it?.printStackTrace()
            // A stream that fell behind the live window is restarted; other errors go to the
            // loader.
            if (it?.cause is BehindLiveWindowException) {
                restart()
            } else viewModel.loader.notifyStreamError()
        }

        rxBus.register(NewConfiguration::class).subscribeSafe { event ->
            withView {
                newConfiguration(event.newConfiguration)
            }

            // Orientation is applied to the handler, then the size is recomputed for the new
            // screen width.
            playerHandler.setPortrait(event.newConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT)
            updateVideoSize()
        }

        isDetailVisible = false

        recordManager = RecordManager(recordedRepository, model, rxBus, context.resources) {
        }.updateCallback { recorded: Recorded, epg: Epg? ->
            if (recorded.id_broadcast == channel.currentEpg?.id) {
                epg?.let {
                    it.pairWithChannel(channel)
                    // Self-assignment re-runs the setter: loader update, UI and small texts
                    // refresh, and no ChannelChangedEvent is posted since ids are equal.
                    channel = channel
                }
                // A null epg means the recording was removed, so the current epg is marked not
                // recorded and pushed to the handler.
                if (epg == null) {
                    channel.currentEpg?.let {
                        it.isRecorded = false
                        playerHandler.epg = it
                    }
                }
            }
        }

        // Scroll, release and make-small events drive player resizing.
        rxBus.register(ScrollEvent::class).subscribeSafe { event ->
            reactToScrollEvent(event.dy)
        }
        rxBus.register(FinishScrollEvent::class).subscribeSafe { _ ->
            reactToFinishScrollEvent()
        }
        rxBus.register(MakeVideoSmallEvent::class).subscribeSafe { _ ->
            goToSmallVideo()
        }
    }

}
