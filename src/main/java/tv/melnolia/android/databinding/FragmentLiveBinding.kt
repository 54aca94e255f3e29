package tv.melnolia.android.databinding

import android.view.View
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.ViewCompat
import androidx.databinding.ViewDataBinding
import tv.melnolia.android.R

/** Binding of fragment_live: the Compose host. */
class FragmentLiveBinding(root: View) : ViewDataBinding(null, root, 0) {
    init {
        setRootTag(root)
    }

    val composeView: ComposeView = ViewCompat.requireViewById(root, R.id.compose_view)

    override fun setVariable(variableId: Int, value: Any?) = false

    override fun executeBindings() {}

    override fun invalidateAll() {}

    override fun hasPendingBindings() = false

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
}
