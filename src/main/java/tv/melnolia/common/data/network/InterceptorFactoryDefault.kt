package tv.melnolia.common.data.network

import android.content.Context
import android.os.Build
import okhttp3.Interceptor
import tv.melnolia.android.BuildConfig

/** The network interceptor both clients share: names the app and the device to the server. */
class InterceptorFactoryDefault(private val context: Context) {
    /**
     * Replaces any User-Agent already set, in the form "<package>/<versionName> (Android
     * <release>)".
     */
    fun create(): Interceptor = Interceptor { chain ->
        chain.proceed(
            chain.request().newBuilder()
                .header("User-Agent", "${context.packageName}/${BuildConfig.VERSION_NAME} (Android ${Build.VERSION.RELEASE})")
                .build()
        )
    }
}
