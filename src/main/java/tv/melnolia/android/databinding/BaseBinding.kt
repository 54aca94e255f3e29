package tv.melnolia.android.databinding

import android.view.View
import androidx.databinding.Observable
import androidx.databinding.ViewDataBinding

/**
 * Base of the hand-written bindings (there is no data binding compiler): marks [root] as bound, and
 * after [invalidateAll] (or a change of an observable passed to [observe]) runs [bind] on the next
 * frame, as ViewDataBinding runs executeBindings only while bindings are pending.
 */
abstract class BaseBinding(root: View) : ViewDataBinding(null, root, 0) {
    /**
     * True from invalidateAll until executeBindings runs; hasPendingBindings reports it.
     */
    private var dirty = false

    /**
     * One shared callback for every observed field, so any change just marks the whole binding for
     * a rebind.
     */
    private val rebind = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) = invalidateAll()
    }

    init {
        // Tags root so DataBindingUtil.getBinding(root) finds this binding.
        setRootTag(root)
    }

    /** Binds the views to the variables' current state. */
    protected open fun bind() {}

    /** Rebinds whenever one of [observables] changes. */
    protected fun observe(vararg observables: Observable) = observables.forEach { it.addOnPropertyChangedCallback(rebind) }

    final override fun executeBindings() {
        // Cleared before bind, so a change raised while binding marks it dirty again.
        dirty = false
        bind()
    }

    /**
     * No variables by default; subclasses accept theirs and return true.
     */
    override fun setVariable(variableId: Int, value: Any?) = false

    override fun invalidateAll() {
        dirty = true
        requestRebind()
    }

    override fun hasPendingBindings() = dirty

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
}
