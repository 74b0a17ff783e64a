package app.network

import it.synonor.cyrotor.CyroTorApplication
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the headers common to every call: JSON answers (unless the service asks for its own media
 * type) in the app's language.
 */
class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder().header("Accept-Language", CyroTorApplication.getLanguage())
        // Only a missing Accept gets the JSON default, so a service that sets its own media type
        // keeps it.
        if (request.header("Accept") == null) builder.header("Accept", "application/json")
        return chain.proceed(builder.build())
    }
}
