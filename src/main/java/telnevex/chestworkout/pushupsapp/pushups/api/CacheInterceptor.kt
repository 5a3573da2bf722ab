/*
 * OkHttp interceptor that stamps every request passing through it with an If-Modified-Since header
 * holding the fixed lastModified string it was built with.
 */
package telnevex.chestworkout.pushupsapp.pushups.api

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class CacheInterceptor(private val lastModified: String) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        val request = original.newBuilder()
            .header("If-Modified-Since", lastModified)
            .build()

        return chain.proceed(request)
    }
}
