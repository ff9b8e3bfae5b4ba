package com.solrodor.app.network

import com.solrodor.app.data.network.ApiService
import com.solrodor.app.data.network.ServerSetting

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    /**
     * Retrofit rejects a base URL that doesn't end in "/".
     */
    private const val BASE_URL = "https://mirror-api.example/"

    /**
     * Shared by every service built here.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    /** Lazy-initialised so that the Retrofit builder never runs during class load. */
    val api: ApiService by lazy { createService(ApiService::class.java) }

    /**
     * Second service instance, built on the same base URL.
     */
    val searchApi: ApiService by lazy { createService(ApiService::class.java) }

    /** Exposes the base URL. */
    fun getBaseUrl(): String = ServerSetting.baseUrl(BASE_URL)

    /**
     * Each call builds a separate Retrofit, so api and searchApi are distinct instances sharing
     * one client.
     */
    private fun <T> createService(service: Class<T>): T =
        Retrofit.Builder()
            .baseUrl(getBaseUrl())
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(service)
}
