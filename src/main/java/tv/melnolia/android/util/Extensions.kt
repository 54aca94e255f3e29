/*
 * Every orientation other than landscape, undefined included, counts as portrait.
 */
package tv.melnolia.android.util

import android.content.res.Configuration
import androidx.fragment.app.Fragment

val Fragment.isPortrait: Boolean
    get() = resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE
