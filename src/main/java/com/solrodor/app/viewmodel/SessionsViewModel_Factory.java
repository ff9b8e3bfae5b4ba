/*
 * Builds SessionsViewModel objects from an ApiService. create() wraps the provider, and get()
 * reads it and hands the value to newInstance.
 */
package com.solrodor.app.viewmodel;

import com.solrodor.app.data.network.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SessionsViewModel_Factory implements Factory<SessionsViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private SessionsViewModel_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public SessionsViewModel get() {
    // The provider is read on every call and newInstance always constructs, so each get() yields a
    // new view model.
    return newInstance(apiServiceProvider.get());
  }

  public static SessionsViewModel_Factory create(Provider<ApiService> apiServiceProvider) {
    return new SessionsViewModel_Factory(apiServiceProvider);
  }

  public static SessionsViewModel newInstance(ApiService apiService) {
    return new SessionsViewModel(apiService);
  }
}
