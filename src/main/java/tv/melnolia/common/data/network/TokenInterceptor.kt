/*
 * Adds an Authorization header with config.token to every request and replaces any header of that
 * name. The token is read per request.
 */
package tv.melnolia.common.data.network

import okhttp3.Interceptor
import okhttp3.Response
import tv.melnolia.common.util.Config

/** Sends the pairing token with each request. */
class TokenInterceptor(private val config: Config) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("Authorization", config.token).build())
}
