/*
 * Adapts a DeviceTokenRegistrationWorker_Factory to the assisted-factory interface. create() hands
 * the runtime Context and WorkerParameters to the delegate, and the delegate supplies the
 * repository, the preference storage and the token store.
 */
package com.solrodor.app.push;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class DeviceTokenRegistrationWorker_AssistedFactory_Impl implements DeviceTokenRegistrationWorker_AssistedFactory {
  private final DeviceTokenRegistrationWorker_Factory delegateFactory;

  DeviceTokenRegistrationWorker_AssistedFactory_Impl(
      DeviceTokenRegistrationWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public DeviceTokenRegistrationWorker create(Context context, WorkerParameters params) {
    return delegateFactory.get(context, params);
  }

  /**
   * Each static method wraps a new adapter in an InstanceFactory, so the provider it returns hands
   * out that one adapter every time. The two methods differ only in the Provider type they return.
   */
  public static Provider<DeviceTokenRegistrationWorker_AssistedFactory> create(
      DeviceTokenRegistrationWorker_Factory delegateFactory) {
    return InstanceFactory.create(new DeviceTokenRegistrationWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<DeviceTokenRegistrationWorker_AssistedFactory> createFactoryProvider(
      DeviceTokenRegistrationWorker_Factory delegateFactory) {
    return InstanceFactory.create(new DeviceTokenRegistrationWorker_AssistedFactory_Impl(delegateFactory));
  }
}
