/*
 * Builds Retrofit clients that share one Gson setup for dates and @Expose-only fields.
 * createService makes a fresh OkHttp client with header interceptors and stores the Retrofit it
 * builds in the shared retrofit field, so after each call that field holds the latest one.
 */
package telnevex.chestworkout.pushupsapp.pushups.api

import android.os.Build

import com.google.gson.GsonBuilder

import java.util.Date

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ServiceGenerator {

    /**
     * Read on every access, so setting the api.base.url system property affects builders created
     * afterwards.
     */
    val API_BASE_URL: String get() = System.getProperty("api.base.url", "https://pushups-api.fit-apps.com/v2/")

    private var httpClient = OkHttpClient.Builder()

    private var retrofit: Retrofit

    /**
     * Builds a Retrofit with the default client so the non-null retrofit field is set before any
     * createService call.
     */
    init {
        retrofit = builder().build()
    }

    /**
     * Create Builder for retrofit
     *
     * @return Return builder
     */
    fun builder(): Retrofit.Builder {
        // Every Date subtype goes through DateTimeSerializer, and only @Expose fields are
        // serialized or parsed.
        val gson = GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
            .excludeFieldsWithoutExposeAnnotation()
            .registerTypeHierarchyAdapter(Date::class.java, DateTimeSerializer())
            .create()

        return Retrofit.Builder()
            .baseUrl(API_BASE_URL)
            .addConverterFactory(GsonConverterFactory.create(gson))
    }

    /**
     * Create a web service with a given Authentication token
     *
     * @param serviceClass Class for implementing
     * @param authToken Authentication token
     * @return Api interface
     */
    fun <S> createService(serviceClass: Class<S>?, authToken: String?): S {
        // A new builder each call keeps interceptors from an earlier service from piling up.
        httpClient = OkHttpClient.Builder()
        // authToken must be non-null because !! throws, and an empty token skips the
        // authentication interceptor.
        if (authToken!!.isNotEmpty()) {
            httpClient.addInterceptor(
                AuthenticationInterceptor(
                    authToken
                )
            )
        }

        // Sends manufacturer, model, SDK level and release joined by " - ".
        httpClient.addInterceptor(UserAgentInterceptor((Build.MANUFACTURER + " - " + Build.MODEL + " - " + Build.VERSION.SDK_INT + " - " + Build.VERSION.RELEASE)))

        httpClient.addInterceptor(TimeZoneInterceptor())

        val builder = builder()
        builder.client(
            httpClient.build()
        )

        retrofit = builder.build()
        return retrofit.create(serviceClass)
    }
}
