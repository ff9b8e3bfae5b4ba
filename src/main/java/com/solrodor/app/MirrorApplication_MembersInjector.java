/*
 * Fills the three injected fields of MirrorApplication by pulling the worker factory, HTTP client
 * and lifecycle observer from their providers and assigning each straight to its field.
 */
package com.solrodor.app;

import androidx.hilt.work.HiltWorkerFactory;

import com.solrodor.app.utils.AppLifecycleObserver;

import dagger.MembersInjector;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class MirrorApplication_MembersInjector implements MembersInjector<MirrorApplication> {
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<AppLifecycleObserver> appLifecycleObserverProvider;

  private MirrorApplication_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<AppLifecycleObserver> appLifecycleObserverProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.appLifecycleObserverProvider = appLifecycleObserverProvider;
  }

  @Override
  public void injectMembers(MirrorApplication instance) {
    // Each injectMembers call asks every provider again, in this order: worker factory, HTTP
    // client, then lifecycle observer. Whether the same instances come back depends on how each
    // binding is scoped.
    injectWorkerFactory(instance, workerFactoryProvider.get());
    injectOkHttpClient(instance, okHttpClientProvider.get());
    injectAppLifecycleObserver(instance, appLifecycleObserverProvider.get());
  }

  public static MembersInjector<MirrorApplication> create(
      Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<AppLifecycleObserver> appLifecycleObserverProvider) {
    return new MirrorApplication_MembersInjector(workerFactoryProvider, okHttpClientProvider, appLifecycleObserverProvider);
  }

  /**
   * These static setters write the fields directly, so those fields must stay non-private and
   * visible from this package. The setters can also be used on their own without building an
   * injector.
   */
  public static void injectWorkerFactory(MirrorApplication instance, HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }

  public static void injectOkHttpClient(MirrorApplication instance, OkHttpClient okHttpClient) {
    instance.okHttpClient = okHttpClient;
  }

  public static void injectAppLifecycleObserver(MirrorApplication instance,
      AppLifecycleObserver appLifecycleObserver) {
    instance.appLifecycleObserver = appLifecycleObserver;
  }
}
