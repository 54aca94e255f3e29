package tv.melnolia.android.ui.home

import android.os.Bundle
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import javax.inject.Inject
import tv.melnolia.android.ui.base.BasePresenter
import tv.melnolia.android.ui.player.PlayerFragment.Companion.PlayFromType
import tv.melnolia.common.data.database.AppDatabase
import tv.melnolia.common.data.repository.ChannelRepository
import tv.melnolia.common.data.repository.GroupChRepository
import tv.melnolia.common.data.repository.RecentlyWatchedRepository
import tv.melnolia.common.data.repository.SettingsRepository
import tv.melnolia.common.data.repository.TagRepository
import tv.melnolia.common.data.repository.epg.EpgRepository
import tv.melnolia.common.model.entity.Channel
import tv.melnolia.common.model.entity.Epg
import tv.melnolia.common.model.synchronization.Synchronization
import tv.melnolia.common.util.Config
import tv.melnolia.common.util.subscribeSafe

/** The home screen: the content (Live or EPG) and the player area above it; parent of their presenters. */
class HomePresenter : BasePresenter<HomeActivity, Any, HomePresenter.ViewModel>() {

    /**
     * These are the flags the activity and the player area bind to. Each private flag is reached
     * only through its accessor.
     */
    inner class ViewModel {
        /** Whether the player may shrink with the content's scroll (it is at full size). */
        val canMakePlayerSmaller = ObservableBoolean(false)
        /**
         * Only isVideoSmall exposes this flag.
         */
        private val videoSmall = ObservableBoolean(false)
        private val detail = ObservableBoolean(false)
        private val playerVisible = ObservableBoolean(false)

        /** The programme now playing. */
        val epg = ObservableField<Epg>()

        fun isVideoSmall() = videoSmall

        /** Whether a programme detail is open. */
        fun isDetail() = detail

        fun isPlayerVisible() = playerVisible
    }

    @Inject lateinit var epgRepo: EpgRepository
    @Inject lateinit var channelRepo: ChannelRepository
    @Inject lateinit var recentlyWatchedRepo: RecentlyWatchedRepository
    @Inject lateinit var config: Config
    @Inject lateinit var database: AppDatabase
    @Inject lateinit var synchronization: Synchronization
    @Inject lateinit var tagRepository: TagRepository
    @Inject lateinit var groupChRepository: GroupChRepository
    @Inject lateinit var settingsRepository: SettingsRepository

    /**
     * Expanded is cleared both by the back control and when the player closes.
     */
    private val expanded = ObservableBoolean(false)

    /** The programme whose detail the EPG opens next (navigateToDetail). */
    var detailRequest: Epg? = null

    /** Whether the player fills the screen, hiding the content. */
    fun isExpanded() = expanded

    fun isPlayerExpanded() = expanded.get()

    fun setPlayerExpanded(value: Boolean) = expanded.set(value)

    override fun onCreateViewModel() = ViewModel()

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        // Synchronization runs only on the first creation, not after a restore. Its result is
        // ignored.
        if (savedState == null) synchronization.run().subscribeSafe {}
    }

    /** Plays [channel] live in the player area. */
    fun playChannel(channel: Channel) {
        // The player area becomes visible even while the view is dropped, but in that case
        // navigation is skipped.
        viewModel.isPlayerVisible().set(true)
        withView { playerFragment.navigateToPlayer(channel) }
    }

    /** Plays [epg] in the player area: on now from [PlayFromType.LIVE] or its beginning, else from the archive. */
    fun playEpg(epg: Epg, playFromType: PlayFromType) {
        viewModel.isPlayerVisible().set(true)
        withView { playerFragment.navigateToPlayer(epg, playFromType) }
    }

    /** Shows the EPG on [epg]'s day with its detail open. */
    fun navigateToDetail(epg: Epg, addToBackStack: Boolean) {
        detailRequest = epg
        // If the EPG is already shown, it handles the request at once. A new EPG fragment picks it
        // up when its parent is set. The request stays until the EPG opens it.
        withView { showEpg(addToBackStack)?.presenter?.showRequestedDetail() }
    }

    /** The player's back control: a full-screen player shrinks, otherwise playback ends. */
    fun onVideoBackClicked() {
        // The first press shrinks a full-screen player. Only a press on a normal-size player
        // closes it.
        if (isPlayerExpanded()) setPlayerExpanded(false) else withView { playerFragment.presenter.closePlayer() }
    }

    /** Hides the player area; PlayerPresenter has stopped playback. */
    fun closePlayer() {
        // Expanded is cleared as well, so the player next shows at normal size and the content
        // stays visible.
        setPlayerExpanded(false)
        viewModel.isPlayerVisible().set(false)
    }

    fun setEpg(epg: Epg) = viewModel.epg.set(epg)
}
