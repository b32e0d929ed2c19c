/*
 * OkHttp interceptor that stamps every request with the app's User-Agent and lets it through only
 * when the subclass's isOnline reports a connection. Otherwise it throws NoInternetException
 * without touching the network. Requests that go through, and their responses, are logged at debug
 * level when a log sink is set.
 */
package app.network

import android.util.Log
import eus.euskotren.app.EuskoTrenApp
import eus.euskotren.app.R
import eus.euskotren.app.data.exception.NoInternetException
import app.helpers.requestToString
import app.helpers.responseToString
import app.logging.LogSinkHolder
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

abstract class NetworkCheckInterceptor(private val app: EuskoTrenApp) : Interceptor {

    private val userAgent: String = "${app.getString(R.string.useragent_app_name)} 3.4.0"

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        val request: Request = chain.request()
        val requestBuilder = request.newBuilder()
            .header(
                "User-Agent", userAgent
            )
        val agentRequest = requestBuilder.build()

        if (isOnline()) {
            // This logs the request as it arrived, before the User-Agent header was added.
            LogSinkHolder.sink?.log(Log.DEBUG, "NetWorkInterceptionRequest", request.requestToString())
            val response: Response = chain.proceed(agentRequest)
            LogSinkHolder.sink?.log(Log.DEBUG, "NetWorkInterceptionResponse", response.responseToString())

            return response
        } else {
            throw NoInternetException()
        }
    }

    abstract fun isOnline(): Boolean
}
