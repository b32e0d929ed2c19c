/*
 * Builds the Retrofit instance when the client is constructed. It uses Gson that writes nulls and
 * handles Joda DateTime, an OkHttp client with 45-second timeouts and three interceptors, the
 * ApiCallAdapterFactory, and callbacks posted to the main thread. Application interceptors run in
 * the order they were added. Each request therefore passes the logging interceptor first, then has
 * its host rewritten by redirect, and only then reaches the connectivity check. redirect reads a
 * system property on every request, so the backend can change without rebuilding the client.
 */
package app.network

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import com.baturamobile.utils.serializer.DateTimeSerialize
import com.google.gson.GsonBuilder
import eus.euskotren.app.EuskoTrenApp
import eus.euskotren.app.helpers.DateTimeDeserialize
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.joda.time.DateTime
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitClient(private val app: EuskoTrenApp) {
    val retrofit: Retrofit

    init {
        val gson = GsonBuilder()
            .serializeNulls()
            .registerTypeAdapter(DateTime::class.java, DateTimeSerialize())
            .registerTypeAdapter(DateTime::class.java, DateTimeDeserialize())
            .create()

        val loggingInterceptor = HttpLoggingInterceptor()
        // At NONE the logging interceptor records nothing.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

        val client = OkHttpClient().newBuilder()
            .connectTimeout(45, TimeUnit.SECONDS)
            .readTimeout(45, TimeUnit.SECONDS)
            .writeTimeout(45, TimeUnit.SECONDS)
            .addInterceptor(loggingInterceptor)
            .addInterceptor { chain -> chain.proceed(chain.request().newBuilder().url(redirect(chain.request().url)).build()) }
            .addInterceptor(object : NetworkCheckInterceptor(app) {
                override fun isOnline(): Boolean {
                    return hasActiveNetwork()
                }
            })
            .build()

        retrofit = Retrofit.Builder()
            .baseUrl(DEFAULT_BASE_URL)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(ApiCallAdapterFactory())
            .client(client)
            // callbacks on the main thread, as Retrofit does on Android
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
    }

    private fun hasActiveNetwork(): Boolean {
        val systemService = app.getSystemService(Context.CONNECTIVITY_SERVICE)
        val connectivityManager = systemService as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        // activeNetworkInfo is null when there is no default network, and that counts as offline.
        return activeNetwork != null && activeNetwork.isConnected
    }

    companion object {
        private const val DEFAULT_BASE_URL = "https://api.railapp.example"

        /** The setting (a system property) that points the app at another backend, e.g. a stand-in on this machine. */
        const val BASE_URL_PROPERTY = "euskotren.baseUrl"

        /** Sends [url] to the backend of the setting, when one is set; absolute URLs of the services go there too. */
        fun redirect(url: HttpUrl): HttpUrl {
            // The property is read on every call; a value that is not an http or https URL makes
            // toHttpUrl throw.
            val backend = System.getProperty(BASE_URL_PROPERTY)?.toHttpUrl() ?: return url
            // Only the scheme, host and port come from the setting. The request's path and query
            // stay, and any path in the setting's URL is dropped.
            return url.newBuilder().scheme(backend.scheme).host(backend.host).port(backend.port).build()
        }
    }
}

