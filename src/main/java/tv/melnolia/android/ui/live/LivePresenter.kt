/*
 * Keeps the channel list for the Live screen. load() reads the stored channels, pairs each with
 * its programme on now, and keeps them in channels; publish() then derives every view model flow
 * from channels, the query and the opened channel. load runs at creation and after each
 * SynchronizationFinishedEvent or RecordedChangedEvent, while ChannelChangedEvent and query
 * changes only republish. All Rx subscriptions share one CompositeDisposable cleared in onDestroy.
 * Clicks go to the parent HomePresenter or to RecordManager.
 */
package tv.melnolia.android.ui.live

import android.os.Bundle
import android.widget.Toast
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import tv.melnolia.android.ui.base.BasePresenter
import tv.melnolia.android.ui.home.HomePresenter
import tv.melnolia.android.util.RecordManager
import tv.melnolia.common.data.database.ChannelDao
import tv.melnolia.common.data.database.GroupChannelDao
import tv.melnolia.common.data.repository.ChannelRepository
import tv.melnolia.common.data.repository.epg.EpgRepository
import tv.melnolia.common.model.entity.Channel
import tv.melnolia.common.model.entity.Epg
import tv.melnolia.common.model.rxbus.ChannelChangedEvent
import tv.melnolia.common.model.rxbus.RecordedChangedEvent
import tv.melnolia.common.model.rxbus.SynchronizationFinishedEvent
import tv.melnolia.common.util.Config
import tv.melnolia.common.util.bind
import tv.melnolia.common.util.subscribeSafe

/** The channel list: TV channels with their current programme, filtered by the query, and radio channels. */
class LivePresenter : BasePresenter<LiveFragment, HomePresenter, LivePresenter.ViewModel>() {

    inner class ViewModel {
        val items = MutableStateFlow<List<Channel>>(emptyList())
        val itemsRadio = MutableStateFlow<List<Channel>>(emptyList())
        val openedChannel = MutableStateFlow<Channel?>(null)
        /**
         * -1 means no scroll target; channelListEffect ignores negative values.
         */
        val scrollToPosition = MutableStateFlow(-1)
        val query = MutableStateFlow("")
        /**
         * True until the first load that finds channels or any load after a synchronization;
         * nothing here sets it back to true.
         */
        val isLoading = MutableStateFlow(true)
        /**
         * Written only from the isUnlocked binding in onCreate; the Compose side reads it through
         * the read-only isAppUnlocked.
         */
        internal val appUnlocked = MutableStateFlow(false)

        fun isAppUnlocked(): StateFlow<Boolean> = appUnlocked
    }

    @Inject lateinit var config: Config
    @Inject lateinit var channelRepo: ChannelRepository
    @Inject lateinit var epgRepo: EpgRepository
    @Inject lateinit var channelDao: ChannelDao
    @Inject lateinit var groupChannelDao: GroupChannelDao

    /**
     * clear() disposes the bus subscriptions and any load still running, and leaves the container
     * usable for later additions.
     */
    private val disposables = CompositeDisposable()
    /**
     * All loaded channels, TV and radio together; publish splits and filters them.
     */
    private var channels: List<Channel> = emptyList()
    /**
     * Lazy, so it is built on the first record click, once the presenter is created and its
     * context is available.
     */
    private val recordManager by lazy {
        RecordManager(recordedRepository, model, rxBus, resources) { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
    }

    override fun onCreateViewModel() = ViewModel()

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        isUnlocked bind { viewModel.appUnlocked.value = it.get() }
        viewModel.openedChannel.value = model.currentlyPlayingChannel
        // Both reloads pass synchronized = true, which ends the loading state even when the store
        // is still empty.
        disposables.add(rxBus.register(SynchronizationFinishedEvent::class).subscribeSafe { load(synchronized = true) })
        disposables.add(rxBus.register(RecordedChangedEvent::class).subscribeSafe { load(synchronized = true) })
        // No reload here: only the opened channel changes, and publish recomputes the scroll
        // target for it.
        disposables.add(rxBus.register(ChannelChangedEvent::class).subscribeSafe {
            viewModel.openedChannel.value = it.channel
            publish()
        })
        // The first read comes from the store; an empty store keeps the skeleton until a
        // synchronization finishes.
        load(synchronized = false)
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    /** Reads the stored channels and pairs each with its programme on now (a placeholder when none). */
    private fun load(synchronized: Boolean) {
        // Taken once, so every channel's lookup uses the same instant.
        val now = System.currentTimeMillis()
        // concatMapSingle runs one programme lookup per channel, one after another, so the result
        // keeps the stored order; each emission of getChannels starts a new round and its own
        // subscription in disposables.
        disposables.add(channelRepo.getChannels()
            .flatMap { stored ->
                Observable.fromIterable(stored)
                    .concatMapSingle { channel ->
                        epgRepo.getAllEpgsForDayAndChannel(channel, now).map { epgs -> channel to epgs.firstOrNull { it.isNow } }
                    }
                    .toList()
            }
            .subscribeSafe { paired ->
                paired.forEach { (channel, epg) -> (epg ?: Epg.currentPlaceholderEpg(resources)).pairWithChannel(channel, false) }
                channels = paired.map { it.first }
                // Example: at first start with an empty store, loading stays true; after a
                // SynchronizationFinishedEvent it turns false even if still no channels arrive.
                if (channels.isNotEmpty() || synchronized) viewModel.isLoading.value = false
                publish()
            })
    }

    private fun publish() {
        // The trimmed query matches the channel name or the current programme title, ignoring
        // case, so "  news " matches "Evening News".
        val query = viewModel.query.value.trim()
        val tv = channels.filter { !it.isRadio() }
        viewModel.items.value = if (query.isEmpty()) tv else tv.filter {
            it.name.orEmpty().contains(query, ignoreCase = true) || it.currentEpg?.title.orEmpty().contains(query, ignoreCase = true)
        }
        // Radio channels are never filtered by the query.
        viewModel.itemsRadio.value = channels.filter { it.isRadio() }
        val opened = viewModel.openedChannel.value
        // A MutableStateFlow ignores a value equal to the current one, so setting the same
        // position again does not scroll once more.
        viewModel.scrollToPosition.value = viewModel.items.value.indexOfFirst { it.id == opened?.id }
    }

    fun onQueryChanged(query: String) {
        viewModel.query.value = query
        publish()
    }

    fun onChannelClicked(channel: Channel) {
        // Without a parent presenter the click does nothing.
        parent?.playChannel(channel)
    }

    fun onInfoClicked(channel: Channel) {
        // Channels with no current programme open nothing; the detail is never added to the back
        // stack from here.
        channel.currentEpg?.let { parent?.navigateToDetail(it, false) }
    }

    fun onRecordOrEraseClicked(channel: Channel) {
        // Nothing happens when the channel has no current programme.
        channel.currentEpg?.let { recordManager.saveOrDelete(it.asRecorded(channel)) }
    }
}
