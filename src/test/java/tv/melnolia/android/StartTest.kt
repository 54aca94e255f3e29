package tv.melnolia.android

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.melnolia.android.ui.home.HomeActivity
import tv.melnolia.android.ui.live.LiveFragment

/**
 * The app as the host starts it (MyApplication, then HomeActivity) against the stub API server.
 * With -Dstart.picture=FILE it also writes a picture of the first screen (tools/start.sh).
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    init {
        // Runs at construction, before the rule starts the activity, so the app does not read
        // recordings left from an earlier test.
        StubApi.reset()
    }

    @get:Rule
    val rule = createAndroidComposeRule<HomeActivity>()

    @Test
    fun startShowsTheApiChannelsInTheLiveList() {
        // Counts the TV channels in the raw API response, one for each "radio":false entry.
        val tvChannels = Regex("\"radio\":false").findAll(StubApi.get("api/channels")).count()
        val live = rule.activity.supportFragmentManager.findFragmentById(R.id.home_content) as LiveFragment
        // Waits until the Live list holds exactly that many rows.
        awaitUntil { live.presenter.viewModel.items.value.size == tvChannels }
        rule.waitForIdle()
        // The rows on screen show each channel's programme on now.
        val first = live.presenter.viewModel.items.value.first().currentEpg!!
        assertTrue(first.isNow)
        rule.onAllNodesWithText(first.title, useUnmergedTree = true).onFirst().assertIsDisplayed()
        // The picture is written only when -Dstart.picture is set.
        writePicture(rule.activity, "start.picture")
    }
}
