/*
 * Wires one shared HTTP stack into the singleton Hilt component. The logging interceptor is built
 * here, while the auth and connectivity interceptors are injected. All three go into a single
 * OkHttpClient, and that client backs a single Retrofit instance. Retrofit then creates both
 * ApiService and ChatApiService, so both share the same base URL, interceptors, timeouts and JSON
 * converter.
 */
package com.solrodor.app.data.network

import com.solrodor.app.data.remote.ChatApiService
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

private const val PROD_URL = "https://api.example/"

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    @Provides
    @Singleton
    fun provideLoggingInterceptor(): HttpLoggingInterceptor {
        return HttpLoggingInterceptor().apply {
            // HEADERS logs request and response lines and headers but no bodies. Headers added by
            // earlier interceptors appear in the log, with the two credential headers redacted.
            level = HttpLoggingInterceptor.Level.HEADERS
            redactHeader("Authorization")
            redactHeader("X-Session-Id")
        }
    }

    @Provides
    @Singleton
    fun provideOkHttpClient(
        authInterceptor: AuthInterceptor,
        connectivityInterceptor: ConnectivityInterceptor,
        loggingInterceptor: HttpLoggingInterceptor
    ): OkHttpClient {
        // Application interceptors run in the order they are added, so the connectivity
        // interceptor sees each request before the auth interceptor does. Connect, read and write
        // timeouts are each 60 seconds. The 30-second ping applies only to HTTP/2 and web socket
        // connections.
        return OkHttpClient.Builder()
            .addInterceptor(connectivityInterceptor)
            .addInterceptor(authInterceptor)
            .addInterceptor(loggingInterceptor)
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .pingInterval(30, TimeUnit.SECONDS)
            .build()
    }

    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient): Retrofit {
        // Retrofit rejects a base URL whose path doesn't end in "/", so whatever
        // ServerSetting.baseUrl returns must keep a trailing slash like PROD_URL's.
        return Retrofit.Builder()
            .baseUrl(ServerSetting.baseUrl(PROD_URL))
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    @Provides
    @Singleton
    fun provideApiService(retrofit: Retrofit): ApiService {
        return retrofit.create(ApiService::class.java)
    }

    @Provides
    @Singleton
    fun provideChatApiService(retrofit: Retrofit): ChatApiService {
        return retrofit.create(ChatApiService::class.java)
    }
}
