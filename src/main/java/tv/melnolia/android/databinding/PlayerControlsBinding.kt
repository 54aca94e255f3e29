package tv.melnolia.android.databinding

import android.view.View
import androidx.core.view.ViewCompat
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import tv.melnolia.android.R

/** Binding of player_controls (bound by hand from the sliding_layout view). */
class PlayerControlsBinding(root: View) : ViewDataBinding(null, root, 0) {
    init {
        setRootTag(root)
    }

    val rvBottomPanel: RecyclerView = ViewCompat.requireViewById(root, R.id.rv_bottom_panel)

    override fun setVariable(variableId: Int, value: Any?) = false

    override fun executeBindings() {}

    override fun invalidateAll() {}

    override fun hasPendingBindings() = false

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
}
