/*
 * Provides the JSON and HTTP stack to Dagger as singletons. The client and Retrofit arrays match
 * by index. Pair 0 serves ApiDetailServices and retargets each request to the configured API host
 * at call time. Pair 1 serves ApiServices, with that host fixed as the base URL when it is built.
 * Both clients add a network interceptor from InterceptorFactoryDefault.
 */
package tv.melnolia.android.di

import android.content.Context
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import dagger.Module
import dagger.Provides
import io.reactivex.schedulers.Schedulers
import javax.inject.Singleton
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import tv.melnolia.common.data.network.ApiDetailServices
import tv.melnolia.common.data.network.ApiServices
import tv.melnolia.common.data.network.InterceptorFactoryDefault
import tv.melnolia.common.data.network.TokenInterceptor
import tv.melnolia.common.util.Config
import tv.melnolia.common.util.JSONObjectAdapter

@Module
class NetworkModule {

    /**
     * JSONObjectAdapter goes in front and the reflective Kotlin factory is added last, so the
     * reflection fallback only handles types no earlier adapter claims.
     */
    @Provides
    @Singleton
    internal fun provideMoshi(): Moshi = Moshi.Builder()
            .add(JSONObjectAdapter())
            .addLast(KotlinJsonAdapterFactory())
            .build()

    @Provides
    @Singleton
    internal fun provideLoggingInterceptor() =
        HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE }

    @Provides
    @Singleton
    internal fun provideTokenInterceptor(config: Config): TokenInterceptor = TokenInterceptor(config)


    //
    // OkHttpClient
    //
    @Provides
    @Singleton
    internal fun provideOkHttpClient(
        loggingInterceptor: HttpLoggingInterceptor, tokenInterceptor: TokenInterceptor, config: Config,
        context: Context
    ): Array<OkHttpClient> {
        // provideRetrofit relies on this index order, and each client gets its network interceptor
        // from its own factory.
        return arrayOf(
            OkHttpClient.Builder()
                .addInterceptor(object : Interceptor {
                    // Resolves the placeholder localhost requests against the configured API host
                    override fun intercept(chain: Interceptor.Chain): Response {
                        val request = chain.request()
                        // mainApiUrl is parsed on every request, so a changed value applies from
                        // the next call. Only scheme, host and port are copied, so the request
                        // keeps its own path and query, and any path inside mainApiUrl is ignored.
                        val baseUrl = config.mainApiUrl.toHttpUrl()
                        val url = request.url.newBuilder()
                            .scheme(baseUrl.scheme)
                            .host(baseUrl.host)
                            .port(baseUrl.port)
                            .build()
                        return chain.proceed(request.newBuilder().url(url).build())
                    }
                })
                .addNetworkInterceptor(InterceptorFactoryDefault(context).create())
                .build(),
            OkHttpClient.Builder()
                .addNetworkInterceptor(InterceptorFactoryDefault(context).create())
                .build()
        )
    }

    //
    // Retrofit
    //
    @Provides
    @Singleton
    internal fun provideRetrofitBuilder(moshi: Moshi): Retrofit.Builder =
        Retrofit.Builder()
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))

    @Provides
    @Singleton
    internal fun provideRetrofit(
        retrofitBuilder: Retrofit.Builder,
        okHttpClient: Array<OkHttpClient>,
        config: Config
    ): Array<Retrofit> {
        // The injected builder is one shared mutable singleton: each client() and baseUrl() call
        // overwrites the previous one, so each build() must run right after its own settings. The
        // localhost base is replaced by the rewriting interceptor of client 0.
        return arrayOf(
            retrofitBuilder.client(okHttpClient[0])
                .baseUrl("http://localhost/")
                .build(),
            retrofitBuilder.client(okHttpClient[1])
                .baseUrl(config.mainApiUrl)
                .build()
        )
    }


    //
    // Services
    //

    @Provides
    @Singleton
    internal fun provideApiServices(retrofit: Array<Retrofit>): ApiServices =
        retrofit[1].create(ApiServices::class.java)

    @Provides
    @Singleton
    internal fun provideApiDetailServices(retrofit: Array<Retrofit>): ApiDetailServices =
        retrofit[0].create(ApiDetailServices::class.java)

}
