package tv.melnolia.android

import com.bumptech.glide.module.AppGlideModule
import javax.inject.Inject
import tv.melnolia.common.model.rxbus.RxBus

/** The app's Glide module; the component sets its bus. */
class MyGlideModule : AppGlideModule() {
    /**
     * Filled by the component's inject(MyGlideModule); reading it before that throws.
     */
    @Inject
    lateinit var rxBus: RxBus
}
