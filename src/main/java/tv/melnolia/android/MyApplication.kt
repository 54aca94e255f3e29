/*
 * Sets up preferences and logging at launch, then builds the Dagger component that the rest of the
 * app injects through.
 */
package tv.melnolia.android

import android.app.Application
import com.chibatching.kotpref.Kotpref
import javax.inject.Inject
import timber.log.Timber
import tv.melnolia.android.di.AppComponent
import tv.melnolia.android.di.AppModule
import tv.melnolia.android.di.DaggerAppComponent
import tv.melnolia.common.data.repository.detail.DetailRepository
import tv.melnolia.common.data.repository.epg.EpgRepository

class MyApplication : Application() {
    @Inject
    lateinit var detailRepository: DetailRepository

    @Inject
    lateinit var epgRepository: EpgRepository

    lateinit var component: AppComponent
        private set

    override fun onCreate() {
        super.onCreate()
        Kotpref.init(this)
        Timber.plant(Timber.DebugTree())
        component = DaggerAppComponent.builder().appModule(AppModule(this)).build()
        // The component must be assigned before this call and before any inject(target) call.
        // Calling inject(target) before onCreate fails because component is still unset.
        component.inject(this)
    }

    /** Injects [target] through the component's inject overload for its class; without one there is nothing to inject. */
    fun inject(target: Any) {
        // Matching uses the exact runtime class, so an instance of a subclass of an injectable
        // type finds no overload and is left uninjected.
        AppComponent::class.java.methods
            .firstOrNull { it.name == "inject" && it.parameterTypes.single() == target.javaClass }
            ?.invoke(component, target)
    }
}
