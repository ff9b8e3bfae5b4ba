/*
 * Dagger factory for MessageRequestsViewModel's key-map flag; get() boxes the result of provide(),
 * which delegates to KeyModule.provide() and so yields true.
 */
package com.solrodor.app.viewmodel;

import dagger.internal.Factory;

public final class MessageRequestsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MessageRequestsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MessageRequestsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Built when create() first reads it; class initialization runs only once, so every caller
   * shares this stateless instance.
   */
  private static final class InstanceHolder {
    static final MessageRequestsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MessageRequestsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
