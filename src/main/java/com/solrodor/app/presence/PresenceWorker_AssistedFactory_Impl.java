/*
 * Adapts a PresenceWorker_Factory to the assisted-factory interface. create() forwards the runtime
 * Context and WorkerParameters to the delegate, and the delegate adds the injected ChatRepository.
 */
package com.solrodor.app.presence;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class PresenceWorker_AssistedFactory_Impl implements PresenceWorker_AssistedFactory {
  private final PresenceWorker_Factory delegateFactory;

  PresenceWorker_AssistedFactory_Impl(PresenceWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public PresenceWorker create(Context context, WorkerParameters params) {
    return delegateFactory.get(context, params);
  }

  /**
   * Both static methods wrap a new adapter in an InstanceFactory, so the returned provider gives
   * back that same adapter each time. They differ only in the Provider type they return.
   */
  public static Provider<PresenceWorker_AssistedFactory> create(
      PresenceWorker_Factory delegateFactory) {
    return InstanceFactory.create(new PresenceWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<PresenceWorker_AssistedFactory> createFactoryProvider(
      PresenceWorker_Factory delegateFactory) {
    return InstanceFactory.create(new PresenceWorker_AssistedFactory_Impl(delegateFactory));
  }
}
