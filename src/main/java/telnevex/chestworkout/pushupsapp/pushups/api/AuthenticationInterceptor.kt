package telnevex.chestworkout.pushupsapp.pushups.api

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the user's API token as "Authorization: Bearer <token>" on every request through this
 * client, replacing any value the caller set.
 */
class AuthenticationInterceptor(private val token: String) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        // header() replaces any earlier Authorization value, unlike addHeader.
        val request = original.newBuilder()
            .header("Authorization", "Bearer $token")
            .build()

        // The original request is left as it was; only the copy carries the token.
        return chain.proceed(request)
    }
}
