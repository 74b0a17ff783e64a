package app.network

import android.app.Application
import it.synonor.cyrotor.R
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitClientFactory(
    private val application: Application,
    private val headerInterceptor: HeaderInterceptor
) {

    /**
     * Reused for both instances; after init it holds the builder for the OIDC host.
     */
    private lateinit var retrofitBuilder: Retrofit.Builder

    private val retrofitOidc: Retrofit
    private val retrofit: Retrofit

    /**
     * 30 s to connect and 60 s per read; failed connections are retried by OkHttp.
     */
    private fun createHttpClientBuilder() = OkHttpClient.Builder()
        .connectTimeout(CONNECTION_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
        .readTimeout(READ_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
        .addInterceptor(headerInterceptor)
        .retryOnConnectionFailure(true)

    /**
     * If building throws, a plain OkHttpClient is used, which has neither the timeouts nor
     * headerInterceptor.
     */
    private fun createHttpClient(): OkHttpClient {
        return try {
            val builder = createHttpClientBuilder()
            builder.build()
        } catch (e: Exception) {
            e.printStackTrace()
            OkHttpClient()
        }
    }

    @Synchronized
    fun <T> create(
        serviceClass: Class<T>,
        isOIDC: Boolean
    ): T {
        if (isOIDC) return retrofitOidc.create(serviceClass)
        return retrofit.create(serviceClass)
    }

   init {
      retrofitBuilder = Retrofit.Builder()
            .baseUrl("https://${application.getString(R.string.idp)}")
            .addConverterFactory(GsonConverterFactory.create())
            .client(createHttpClient())
        retrofit = retrofitBuilder.build()

       retrofitBuilder = Retrofit.Builder()
           .baseUrl("https://${application.getString(R.string.idp_oidc)}")
           .addConverterFactory(GsonConverterFactory.create())
           .client(createHttpClient())
       retrofitOidc = retrofitBuilder.build()
    }

    companion object {
        private const val CONNECTION_TIMEOUT_MILLIS = 30000L
        private const val READ_TIMEOUT_MILLIS = 60000L
    }
}
