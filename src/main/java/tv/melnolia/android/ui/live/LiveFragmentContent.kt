/*
 * Compose code for the Live screen. LiveFragmentContent builds a Scaffold with the fragment's top
 * bar and a TV / Radio tab row, then shows either the fragment's radio list or its channel list.
 * It stores a coroutine scope and a list state on the fragment, so the fragment's own code works
 * on the same objects this composition uses. The item builders and effects below take the
 * presenter's values (loading flag, lists, opened channel, scroll position) as arguments and send
 * clicks back to LivePresenter, which republishes its flows and so recomposes this content.
 */
package tv.melnolia.android.ui.live

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import tv.melnolia.android.R
import tv.melnolia.android.view.dashboard.components.shimmerAnimation
import tv.melnolia.android.view.live.components.LiveItem
import tv.melnolia.android.view.live.components.SkeletonLoader
import tv.melnolia.common.model.entity.Channel
import tv.melnolia.common.model.rxbus.FinishScrollEvent
import tv.melnolia.common.model.rxbus.ScrollEvent

/**
 * The Live screen in [composeView]: the search bar, a TV / Radio switch and the chosen list. The
 * list's scroll also resizes the player above (ScrollEvent, FinishScrollEvent) while it is shown.
 */
@Composable
fun LiveFragmentContent(fragment: LiveFragment, @Suppress("UNUSED_PARAMETER") composeView: ComposeView) {
    // Assigned again on every recomposition; rememberCoroutineScope gives back the same scope
    // while this composable stays in composition, so the fragment keeps one scope, and that scope
    // is cancelled when the content leaves composition.
    fragment.coroutineScope = rememberCoroutineScope()
    // Passed to ChannelList below as well, so a scroll started through fragment.listState moves
    // the list that is on screen.
    fragment.listState = rememberLazyListState()
    // A pinned bar does not collapse; its connection is chained with playerResize in the Scaffold
    // modifier, so both see the list's nested scroll.
    val behavior = TopAppBarDefaults.pinnedScrollBehavior()
    // The flag starts true in the view model; collectAsState recomposes this content once load()
    // sets it to false.
    val isLoading by fragment.presenter.viewModel.isLoading.collectAsState()
    // Kept with remember, not saved state, so the choice goes back to TV whenever this content is
    // composed from scratch.
    var radio by remember { mutableStateOf(false) }
    // Remembered so the same connection object survives recompositions; it reaches the presenter
    // through the captured fragment each time, not through a copied value.
    val playerResize = remember {
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                // Reads the parent HomePresenter's player visibility; a missing parent or view
                // model counts as hidden, and then no ScrollEvent is posted.
                val playerShown = fragment.presenter.parent?.viewModel?.isPlayerVisible()?.get() == true
                // The delta is negated and truncated: an available.y of -12.7f posts
                // ScrollEvent(12), and 0.4f posts ScrollEvent(0). Returning Offset.Zero consumes
                // nothing, so the list still scrolls by the full amount.
                if (playerShown && available.y != 0f) fragment.presenter.rxBus.post(ScrollEvent(-available.y.toInt()))
                return Offset.Zero
            }

            /**
             * Posted after every fling, even when the player is hidden, unlike ScrollEvent;
             * Velocity.Zero leaves all leftover velocity to the outer connections.
             */
            override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
                fragment.presenter.rxBus.post(FinishScrollEvent())
                return Velocity.Zero
            }
        }
    }
    Scaffold(
        modifier = Modifier.nestedScroll(behavior.nestedScrollConnection).nestedScroll(playerResize),
        containerColor = colorResource(R.color.colorWindowBackground),
        topBar = {
            Column {
                fragment.TopBar(behavior)
                // The tab index is derived from the flag: 0 for TV, 1 for Radio; clicking a tab
                // only flips the flag, which recomposes the body below.
                TabRow(selectedTabIndex = if (radio) 1 else 0, containerColor = colorResource(R.color.colorWindowBackground)) {
                    Tab(selected = !radio, onClick = { radio = false }, text = { Text(stringResource(R.string.live_tv)) })
                    Tab(selected = radio, onClick = { radio = true }, text = { Text(stringResource(R.string.live_radio)) })
                }
            }
        }
    ) { padding ->
        if (radio) fragment.RadioList(padding, isLoading) else fragment.ChannelList(padding, isLoading, fragment.listState)
    }
}

/** Scrolls the list to each new position (-1: none). */
suspend fun channelListEffect(listState: LazyListState, scrollToPosition: Int) {
    // publish() sets -1 when the opened channel is not in the filtered list, so nothing scrolls;
    // animateScrollToItem suspends until the animation ends or is cancelled.
    if (scrollToPosition >= 0) listState.animateScrollToItem(scrollToPosition)
}

/** One LiveItem per channel with its current programme; skeleton rows while loading. */
fun LazyListScope.channelListItems(
    isLoading: Boolean,
    items: List<Channel>,
    fragment: LiveFragment,
    openedChannel: Channel?,
    isAppUnlocked: Boolean,
    listState: LazyListState
) {
    // While loading, one skeleton item stands in for the whole list, and the early return keeps
    // any stale channels from being added.
    if (isLoading) {
        item { SkeletonLoader() }
        return
    }
    // Keyed by channel id, so ids must be unique within items; rows keep their identity when the
    // query filter removes others around them.
    items(items.size, key = { items[it].id }) { index ->
        val channel = items[index]
        // The programme may be null; every argument below then falls back, e.g. the title becomes
        // the channel name and the progress 0.
        val epg = channel.currentEpg
        // channelNumber is the row's position in this list, so it changes with the query.
        // hiddenButtonNumber is 2 when the programme can be recorded, else 1; isLocked holds only
        // while the app is not unlocked.
        LiveItem(
            imageUrl = channel.logo.orEmpty(),
            onClickChannel = { fragment.presenter.onChannelClicked(channel) },
            onClickInfo = { fragment.presenter.onInfoClicked(channel) },
            onClickRecordOrErase = { fragment.presenter.onRecordOrEraseClicked(channel) },
            isLive = epg?.isNow == true,
            channelNumber = index + 1,
            isChannelActive = openedChannel?.id == channel.id,
            isRecorded = epg?.isRecorded == true,
            isLocked = epg?.isLocked == true && !isAppUnlocked,
            title = epg?.title ?: channel.name.orEmpty(),
            channelsSubtitle = epg?.channelsSubtitle.orEmpty(),
            channelThumbnail = epg?.currentThumbnail.orEmpty(),
            runTimeProgress = epg?.runtimeProgress ?: 0,
            rating = epg?.rating,
            hiddenButtonNumber = if (epg?.canRecord == true) 2 else 1
        )
    }
}

/** One radio channel per row in portrait, three in landscape. */
suspend fun radioListEffect(configuration: Configuration, radioItemsPerRow: MutableState<Int>) {
    // Any orientation other than landscape, including undefined, gives one per row.
    radioItemsPerRow.value = if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 3 else 1
}

/** Radio cells with a running channel number ([itemsCount] < 0: all); twenty skeleton cells while loading. */
fun LazyGridScope.radioListItems(isLoading: Boolean, rows: List<Channel>, itemsCount: Int, fragment: LiveFragment, openedChannel: Channel?) {
    if (isLoading) {
        // Each skeleton cell uses the same padding, square shape and corner radius as a real cell,
        // so the grid does not jump when loading ends.
        items(20) { Box(Modifier.padding(4.dp).aspectRatio(1f).background(shimmerAnimation(), RoundedCornerShape(8.dp))) }
        return
    }
    // With ten rows, an itemsCount of 6 shows the first six and 0 shows none; take with a count
    // above the size returns all rows.
    val shown = if (itemsCount < 0) rows else rows.take(itemsCount)
    // No key is given, so cells are matched by position when the list changes.
    items(shown.size, contentType = { "radio" }) { index ->
        val channel = shown[index]
        Column(
            modifier = Modifier
                .padding(4.dp)
                .aspectRatio(1f)
                .background(
                    colorResource(if (openedChannel?.id == channel.id) R.color.colorLiveSelectedBackground else R.color.colorListBackground),
                    RoundedCornerShape(8.dp)
                )
                .clickable { fragment.presenter.onChannelClicked(channel) }
                .padding(8.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Numbers follow the position in shown and always start at 1, so they are not tied to
            // the channel itself.
            Text("${index + 1}", color = colorResource(R.color.colorTextInactive))
            Text(channel.name.orEmpty(), color = colorResource(R.color.colorWhite), textAlign = TextAlign.Center)
        }
    }
}

/** The typed text becomes the list's query. */
fun onSearchQueryChanged(presenter: LivePresenter, query: String) = presenter.onQueryChanged(query)

/** The search icon clears the query. */
fun onSearchIconClicked(fragment: LiveFragment) = fragment.presenter.onQueryChanged("")
