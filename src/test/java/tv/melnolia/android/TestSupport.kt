package tv.melnolia.android

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import java.io.File
import java.nio.file.Paths
import org.robolectric.Shadows.shadowOf
import stubs.server.ApiServer

/** The stub API server on the app's default address (Config.mainApiUrl), one for the whole test run. */
object StubApi {
    const val PORT = 8480

    /**
     * Made and started on first use, then kept for the whole test run. reset() touches it, so
     * every test that resets has a running server.
     */
    val server: ApiServer by lazy { ApiServer(PORT, Paths.get("stubs/server/channels.tsv")).also { it.start() } }

    /** Before an app start: the server runs, and holds no recordings an earlier test made (the app reads them as it starts). */
    fun reset() = server.recordings().clear()

    /** GETs [path] from the server, as the test's own view of the API's data. */
    fun get(path: String): String = java.net.URL("http://localhost:$PORT/$path").readText()
}

/** Runs the main looper until [condition] holds; background work (Rx, OkHttp) runs meanwhile. */
fun awaitUntil(timeoutMillis: Long = 15_000, condition: () -> Boolean) {
    // The timeout counts wall time, including both the looper runs and the sleeps.
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        // Checked before each wait, so a condition that never holds fails with an
        // IllegalStateException after [timeoutMillis].
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMillis ms" }
        // Runs the main-looper tasks posted so far, such as results delivered on
        // AndroidSchedulers.mainThread().
        shadowOf(Looper.getMainLooper()).idle()
        // A short pause that gives network and Rx threads time between checks.
        Thread.sleep(20)
    }
}

/** Writes a picture of [activity]'s window to the file the system property [property] names, if set. */
fun writePicture(activity: Activity, property: String) {
    // When the property is not set, nothing is written.
    val file = File(System.getProperty(property) ?: return).absoluteFile
    val root = activity.window.decorView
    // The window must already be laid out, because createBitmap throws for a width or height of 0.
    val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    // The path is absolute, so it has a parent. Missing folders are created.
    file.parentFile.mkdirs()
    // PNG is lossless, and the quality value 100 is ignored for it.
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("Picture: $file")
}
