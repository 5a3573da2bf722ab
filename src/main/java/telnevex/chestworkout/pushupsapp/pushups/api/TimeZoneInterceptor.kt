package telnevex.chestworkout.pushupsapp.pushups.api

import java.io.IOException
import java.util.TimeZone

import okhttp3.Interceptor
import okhttp3.Response

/**
 * This class create time zone header
 */
class TimeZoneInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        // Whole hours with their sign: UTC+5:30 gives 5, and UTC-5 gives -5.
        val timezone = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (1000 * 3600)

        val request = original.newBuilder()
            .header("TZ", timezone.toString())
            .build()

        return chain.proceed(request)
    }
}
