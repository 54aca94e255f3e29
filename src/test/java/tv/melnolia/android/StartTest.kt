package tv.melnolia.android

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import java.io.File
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
        StubApi.server
    }

    @get:Rule
    val rule = createAndroidComposeRule<HomeActivity>()

    @Test
    fun startShowsTheApiChannelsInTheLiveList() {
        val tvChannels = Regex("\"radio\":false").findAll(StubApi.get("api/channels")).count()
        val live = rule.activity.supportFragmentManager.findFragmentById(R.id.home_content) as LiveFragment
        awaitUntil { live.presenter.viewModel.items.value.size == tvChannels }
        rule.waitForIdle()
        // The rows on screen show each channel's programme on now.
        val first = live.presenter.viewModel.items.value.first().currentEpg!!
        assertTrue(first.isNow)
        rule.onAllNodesWithText(first.title, useUnmergedTree = true).onFirst().assertIsDisplayed()
        System.getProperty("start.picture")?.let { picture(File(it)) }
    }

    private fun picture(file: File) {
        val root = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.absoluteFile.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture of the first screen: ${file.absolutePath}")
    }
}
