/*
 * Supplies the constant true value for the SessionsViewModel key: provide() delegates to
 * KeyModule.provide(), and get() boxes the result.
 */
package com.solrodor.app.viewmodel;

import dagger.internal.Factory;

public final class SessionsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SessionsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SessionsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is built once, when create() first touches this holder, and is shared after that.
   */
  private static final class InstanceHolder {
    static final SessionsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SessionsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
