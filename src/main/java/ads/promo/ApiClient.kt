/*
 * Builds one Retrofit-backed api when the object is first used, reading the base URL from
 * ApiConfig once; every call shares 30-second connect, read and write timeouts and Gson JSON
 * conversion.
 */
package ads.promo

import java.util.concurrent.TimeUnit
import config.ApiConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(ApiConfig.getBaseUrl())
        .client(httpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    val api: KdolApi = retrofit.create(KdolApi::class.java)
}
