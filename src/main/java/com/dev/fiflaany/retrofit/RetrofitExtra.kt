package com.dev.fiflaany.retrofit

import com.dev.fiflaany.extra.Keys

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit client for RetrofitService, called as RetrofitExtra.getRetroAuthInstance.
 */
class RetrofitExtra {

    companion object {
        /**
         * Set this system property to send every request to another server (for example a local
         * test server, "http://127.0.0.1:8080/api/"); otherwise Keys.ServiceUrl is used. The value
         * must end with "/".
         */
        const val SERVER_URL_PROPERTY = "shop.server.url"

        /**
         * A non-empty token goes out as the Authorization header of every request; with "" (the
         * calls made before login) no Authorization header is sent.
         */
        fun getRetroAuthInstance(token: String): Retrofit {
            val client = OkHttpClient.Builder()
                .addInterceptor(Interceptor { chain ->
                    val request = chain.request()
                    if (token.isEmpty()) {
                        chain.proceed(request)
                    } else {
                        chain.proceed(
                            request.newBuilder().header(Keys.Authorization, token).build()
                        )
                    }
                })
                .build()
            val serverUrl = System.getProperty(SERVER_URL_PROPERTY)
            return Retrofit.Builder()
                .baseUrl(if (serverUrl.isNullOrEmpty()) Keys.ServiceUrl else serverUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
    }
}
