/*
 * Creates MomentRepository objects that depend only on the API service: get asks its single
 * provider for an ApiService on each call and hands it to newInstance, which runs the constructor.
 */
package com.solrodor.app.data.repository;

import com.solrodor.app.data.network.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MomentRepository_Factory implements Factory<MomentRepository> {
  private final Provider<ApiService> apiServiceProvider;

  private MomentRepository_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public MomentRepository get() {
    return newInstance(apiServiceProvider.get());
  }

  public static MomentRepository_Factory create(Provider<ApiService> apiServiceProvider) {
    return new MomentRepository_Factory(apiServiceProvider);
  }

  /**
   * Because this is static, a caller that already holds an ApiService can build the repository
   * without a factory instance.
   */
  public static MomentRepository newInstance(ApiService apiService) {
    return new MomentRepository(apiService);
  }
}
