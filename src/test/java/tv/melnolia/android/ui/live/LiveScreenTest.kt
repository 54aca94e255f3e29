/*
 * Drives the Live screen of HomeActivity under Robolectric against the stub API. It checks both
 * the presenter's view-model lists and what Compose renders. Each test first waits for the channel
 * list to load. It then acts through the UI by typing a query, tapping the radio switch, tapping a
 * row or scrolling, and reads the result back through the LiveFragment's presenter and the player
 * fragment. The stub is reset in the constructor, and JUnit builds a fresh instance for each test.
 */
package tv.melnolia.android.ui.live

import android.view.View
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.melnolia.android.R
import tv.melnolia.android.StubApi
import tv.melnolia.android.awaitUntil
import tv.melnolia.android.ui.home.HomeActivity

/** The Live screen as the app starts with it, against the stub API server. */
@RunWith(RobolectricTestRunner::class)
class LiveScreenTest {
    /**
     * Runs before the rule property is initialised, so the activity the rule launches starts
     * against freshly reset stub data.
     */
    init {
        StubApi.reset()
    }

    @get:Rule
    val rule = createAndroidComposeRule<HomeActivity>()

    /**
     * Looked up on every access rather than cached, so each read sees whatever fragment sits in
     * the home content container; the cast assumes the Live fragment is shown there.
     */
    private val live get() = rule.activity.supportFragmentManager.findFragmentById(R.id.home_content) as LiveFragment
    /**
     * Reads the presenter's current list each time, so a read before and a read after an action
     * can differ.
     */
    private val items get() = live.presenter.viewModel.items.value

    /**
     * The list fills asynchronously after start, so every test blocks here before reading items.
     */
    private fun loaded() = awaitUntil { items.isNotEmpty() }

    @Test
    fun queryFiltersTheChannelsAndTheIconClearsIt() {
        loaded()
        // Kept so that clearing the query can be checked to restore the full list.
        val all = items.size
        // The only node accepting text input is the search field; with the stub data, "news"
        // narrows the list to one channel.
        rule.onNode(hasSetTextAction()).performTextInput("news")
        rule.waitForIdle()
        assertEquals(listOf("Melnolia News"), items.map { it.name })
        // The unmerged tree is used because the title text sits inside a merged clickable row.
        rule.onNodeWithText(items.single().currentEpg!!.title, useUnmergedTree = true).assertExists()

        // The clear icon is found as a clickable node inside the search field.
        rule.onNode(hasContentDescription("") and hasClickAction() and hasAnyAncestor(hasSetTextAction())).performClick()
        rule.waitForIdle()
        assertEquals(all, items.size)
    }

    @Test
    fun radioSwitchShowsTheRadioChannels() {
        loaded()
        rule.onNodeWithText(rule.activity.getString(R.string.live_radio)).performClick()
        rule.waitForIdle()
        val radio = live.presenter.viewModel.itemsRadio.value
        // The non-empty check keeps all() from passing on an empty list.
        assertTrue(radio.isNotEmpty() && radio.all { it.isRadio() })
        radio.forEach { rule.onNodeWithText(it.name!!).assertExists() }

        rule.onNodeWithText(radio[0].name!!).performClick()
        // Opening a channel is asynchronous, so the test waits for openedChannel before letting
        // the UI settle.
        awaitUntil { live.presenter.viewModel.openedChannel.value?.id == radio[0].id }
        rule.waitForIdle()
        val player = rule.activity.playerFragment.binding
        assertEquals(View.VISIBLE, player.smallPlayerRoot.visibility)
        assertEquals(radio[0].name, player.smallPlayerTitle.text.toString())
    }

    @Test
    fun tappingAChannelPlaysItLiveAndMarksItOpened() {
        loaded()
        // The second row is used, so the expected scroll position below is 1.
        val channel = items[1]
        val player = rule.activity.playerFragment
        // The listener is added before the tap, so a single entry shows the tap caused exactly one
        // media load.
        val given = mutableListOf<String>()
        player.presenter.playerManager.plugin.player.addListener(object : Player.Listener {
            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                mediaItem?.localConfiguration?.let { given.add(it.uri.toString()) }
            }
        })
        // The same programme title can appear in several nodes, so the first one is tapped.
        rule.onAllNodesWithText(channel.currentEpg!!.title, useUnmergedTree = true).onFirst().performClick()
        awaitUntil { live.presenter.viewModel.openedChannel.value?.id == channel.id }
        assertEquals(1, live.presenter.viewModel.scrollToPosition.value)
        assertTrue(player.presenter.isLive)
        assertEquals(listOf("http://localhost:8480/media/live/${channel.id}.m3u8"), given)
        rule.waitForIdle()
        // The small player's title is the current programme's name, not the channel's.
        assertEquals(channel.currentEpg!!.name, player.binding.smallPlayerTitle.text.toString())
    }

    @Test
    fun aLockedChannelShowsTheLockedText() {
        loaded()
        // Picks the first locked channel with no lock_from, i.e. one without a lock window.
        val locked = items.indexOfFirst { it.locked && it.lock_from == null }
        // The lazy list may not have composed that row yet, so it is scrolled into view first.
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(locked)
        rule.waitForIdle()
        rule.onAllNodesWithText(rule.activity.getString(R.string.channel_epg_locked), useUnmergedTree = true).onFirst().assertExists()
        // A locked row shows the locked text instead of its programme title, so no node carries
        // that title.
        rule.onAllNodesWithText(items[locked].currentEpg!!.title, useUnmergedTree = true).assertCountEquals(0)
    }
}
