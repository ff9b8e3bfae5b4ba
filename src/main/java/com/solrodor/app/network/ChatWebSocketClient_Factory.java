/*
 * Creates a ChatWebSocketClient from an OkHttpClient and a Gson instance. create() only wraps the
 * two providers. get() fetches both values each time it runs and builds a new client.
 */
package com.solrodor.app.network;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class ChatWebSocketClient_Factory implements Factory<ChatWebSocketClient> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  private ChatWebSocketClient_Factory(Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public ChatWebSocketClient get() {
    return newInstance(okHttpClientProvider.get(), gsonProvider.get());
  }

  public static ChatWebSocketClient_Factory create(Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider) {
    return new ChatWebSocketClient_Factory(okHttpClientProvider, gsonProvider);
  }

  /**
   * Builds the client directly from values the caller already holds, without going through the
   * providers.
   */
  public static ChatWebSocketClient newInstance(OkHttpClient okHttpClient, Gson gson) {
    return new ChatWebSocketClient(okHttpClient, gson);
  }
}
