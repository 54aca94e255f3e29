/*
 * Gives the live screen typed access to its single Compose host view. It has no variables, so
 * nothing is ever rebound.
 */
package tv.melnolia.android.databinding

import android.view.View
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.ViewCompat
import tv.melnolia.android.R

/** Binding of fragment_live: the Compose host. */
class FragmentLiveBinding(root: View) : BaseBinding(root) {
    val composeView: ComposeView = ViewCompat.requireViewById(root, R.id.compose_view)
}
