/*
 * Small helpers used across the app: null fallbacks, a StringBuilder append that skips null,
 * color, dimension and dp-to-pixel lookups, a one-shot layout callback, hiding the soft keyboard
 * and a picture-in-picture check. The functions are independent and keep no state.
 */
package tv.melnolia.common.util

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * The default is evaluated even when the receiver is not null; use the lambda overload below to
 * defer it.
 */
infix fun <T> T?.or(default: T): T = this ?: default

/**
 * The lambda runs only when the receiver is null.
 */
infix fun <T> T?.or(default: () -> T): T = this ?: default()

/** Appends [s]; null appends nothing. */
operator fun StringBuilder.plusAssign(s: String?) {
    if (s != null) append(s)
}

fun Context.getCompatColor(id: Int): Int = ContextCompat.getColor(this, id)

fun Context.getDimension(id: Int): Float = resources.getDimension(id)

/**
 * Converts dp to pixels through the display density, e.g. 16 at density 2.0 gives 32f.
 */
fun Int.toPixels(resources: Resources): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), resources.displayMetrics)

fun Int.toPx(resources: Resources): Float = toPixels(resources)

/** Runs [action] once, after the next layout of this view. */
fun View.setOnLayoutReadyListener(action: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The listener is removed before the action runs, so a layout that the action itself
            // triggers does not call it again.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            action()
        }
    })
}

fun Fragment.hideKeyboard() {
    // With no view yet, or after it is destroyed, there is no window token, so nothing is done.
    val view = view ?: return
    (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Picture-in-picture needs API 26 (O) or later and the device feature; the version check runs
 * first.
 */
fun isPipAvailable(context: Context): Boolean =
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
