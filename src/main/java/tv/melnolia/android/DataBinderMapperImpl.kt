/*
 * Maps layouts to the hand-written binding classes by name through reflection, in both directions:
 * getDataBinder turns a layout id into a binding instance, and getLayoutId turns a root tag back
 * into a layout id.
 */
package tv.melnolia.android

import android.view.View
import androidx.databinding.DataBinderMapper
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding

/**
 * The app's binding mapper (the data binding compiler would generate it): layout `name_x` is bound
 * by `tv.melnolia.android.databinding.NameXBinding(root: View)`; a bound root carries the tag
 * `layout/name_x_0`.
 */
class DataBinderMapperImpl : DataBinderMapper() {

    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? {
        // The entry name is split on underscores and each part is capitalised, so
        // fragment_epg_obsolete becomes FragmentEpgObsolete and its class is
        // FragmentEpgObsoleteBinding.
        val name = view.resources.getResourceEntryName(layoutId)
            .split('_').joinToString("") { part -> part.replaceFirstChar { it.uppercase() } }
        // A layout with no matching class gives null instead of throwing.
        val bindingClass = runCatching { Class.forName("tv.melnolia.android.databinding.${name}Binding") }.getOrNull()
        // The class needs a public constructor taking one View, or getConstructor throws.
        return bindingClass?.getConstructor(View::class.java)?.newInstance(view) as ViewDataBinding?
    }

    override fun getDataBinder(component: DataBindingComponent?, views: Array<out View>, layoutId: Int): ViewDataBinding? = null

    override fun getLayoutId(tag: String?): Int {
        // For example, "layout/view_epg_0" becomes "view_epg". A null tag returns 0.
        val name = tag?.removePrefix("layout/")?.substringBeforeLast("_0") ?: return 0
        // A name with no R.layout field falls back to 0.
        return runCatching { R.layout::class.java.getField(name).getInt(null) }.getOrDefault(0)
    }

    override fun convertBrIdToString(localId: Int): String? = null
}
