/*
 * Exposes the application object under several types (Context, MyApplication and Resources), along
 * with the config object, the Wi-Fi manager and the binding of Model to its implementation.
 */
package tv.melnolia.android.di

import android.content.Context
import android.content.res.Resources
import android.net.wifi.WifiManager
import dagger.Module
import dagger.Provides
import tv.melnolia.android.MyApplication
import tv.melnolia.common.model.Model
import tv.melnolia.common.model.ModelImpl
import tv.melnolia.common.util.Config

@Module
class AppModule(private val application: MyApplication) {

    /**
     * Config is a Kotlin object, so every request receives the same instance.
     */
    @Provides
    fun providesConfig(): Config = Config

    @Provides
    fun provideContext(): Context = application

    @Provides
    fun provideApplication(): MyApplication = application

    @Provides
    fun provideResources(): Resources = application.resources

    @Provides
    fun providesWifiManager(): WifiManager =
        application.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    /**
     * Binds the Model interface to ModelImpl, which the graph itself must be able to construct.
     */
    @Provides
    fun providesModel(modelImpl: ModelImpl): Model = modelImpl
}
