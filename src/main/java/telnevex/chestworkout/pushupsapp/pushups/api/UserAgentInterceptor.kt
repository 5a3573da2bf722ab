/*
 * OkHttp interceptor that replaces the User-Agent header of each request with its fixed string;
 * ServiceGenerator passes a device description.
 */
package telnevex.chestworkout.pushupsapp.pushups.api

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor(private val userAgent: String) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        val request = original.newBuilder()
            .header("User-Agent", userAgent)
            .build()

        return chain.proceed(request)
    }
}
