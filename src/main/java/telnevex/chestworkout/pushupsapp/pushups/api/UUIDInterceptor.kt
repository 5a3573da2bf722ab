/*
 * OkHttp interceptor that sets a UUID header on each request to the value given at construction,
 * replacing any UUID header already present.
 */
package telnevex.chestworkout.pushupsapp.pushups.api

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class UUIDInterceptor(private val uuid: String?) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        val request = original.newBuilder()
            .header("UUID", uuid)
            .build()

        return chain.proceed(request)
    }
}
