package com.dorlalin.appupdatemodular

import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The update service: the newest version of an app and the start screen's image. Its answers are read as
 * plain JSON text (APPUpdateManager parses them).
 */
object UpdateRetrofitUtil {
    const val BASE_URL = "http://appupdate.company.example/"
    const val DEBUG_BASE_URL = "http://appupdate-test.company.example/"

    fun createApiService(debugMode: Boolean): ApiService = Retrofit.Builder()
        .baseUrl(if (debugMode) DEBUG_BASE_URL else BASE_URL)
        .addConverterFactory(ScalarsConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .client(OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS).build())
        .build()
        .create(ApiService::class.java)

    interface ApiService {
        /**
         * @param bundle the app's package name
         * @param type the platform, 2 for Android
         * @param version the installed version name
         * @param build the installed version code
         */
        @GET("api/app/newest")
        fun getUpdateInfo1(
            @Query("bundle") bundle: String,
            @Query("type") type: Int,
            @Query("version") version: String,
            @Query("build") build: Int
        ): Observable<String>

        /** The start screen's image for a screen of this size, and when to show it. */
        @GET("api/app/startImage")
        fun getStartImage1(@Query("width") width: Int, @Query("height") height: Int): Observable<String>
    }
}
