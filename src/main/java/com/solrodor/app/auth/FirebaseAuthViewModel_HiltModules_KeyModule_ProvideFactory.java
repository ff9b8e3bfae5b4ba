/*
 * Supplies KeyModule's constant true as a Boolean factory, shared through one instance.
 */
package com.solrodor.app.auth;

import dagger.internal.Factory;

public final class FirebaseAuthViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FirebaseAuthViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FirebaseAuthViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder only on first use in create, so the single factory instance is
   * built lazily and only once.
   */
  private static final class InstanceHolder {
    static final FirebaseAuthViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FirebaseAuthViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
