package telnevex.chestworkout.pushupsapp.pushups.api

import java.io.IOException
import java.util.TimeZone

import kotlin.math.abs

import okhttp3.Interceptor
import okhttp3.Response

/**
 * This class create time zone header
 */
class TimeZoneInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        // Whole hours only, sign dropped: UTC+5:30 gives 5, and UTC-5 also gives 5, so east and
        // west offsets look the same to the server.
        val timezone = abs(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (1000 * 3600))

        val request = original.newBuilder()
            .header("TZ", timezone.toString())
            .build()

        return chain.proceed(request)
    }
}
