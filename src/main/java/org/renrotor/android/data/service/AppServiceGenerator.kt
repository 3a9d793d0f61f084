/*
 * Holds one process-wide Retrofit setup and hands out service proxies from it. The base URL comes
 * from the renrotor.api.url system property, falling back to API_URL. The first createService call
 * attaches a body-level logging interceptor and 30-second timeouts, then rebuilds retrofit with
 * that client.
 */
package org.renrotor.android.data.service

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object AppServiceGenerator {

    private const val API_URL = "https://app.clinic.example"

    private val builder = Retrofit.Builder()
            .baseUrl(System.getProperty("renrotor.api.url", API_URL)!!)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())


    private var retrofit = builder.build()

    private val httpClient = OkHttpClient.Builder()

    private val logging = HttpLoggingInterceptor()
            .apply { level = HttpLoggingInterceptor.Level.BODY }

    private fun <S> createService(serviceClass: Class<S>?): S {
        // The contains check makes this client setup run once, and later calls reuse the rebuilt
        // retrofit.
        if (!httpClient.interceptors().contains(logging)) {
            httpClient.addInterceptor(logging)
            httpClient.connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)

            builder.client(httpClient.build())
            retrofit = builder.build()
        }
        return retrofit.create(serviceClass!!)
    }

    fun <S> createServiceClass(serviceClass: Class<S>?): S {
        return createService(serviceClass)
    }
}
