/*
 * Supplies KeyModule's constant true flag as a Boolean factory. get() and the static provide()
 * both delegate to KeyModule.provide(), and create() returns one shared instance.
 */
package com.solrodor.app.ui.chat;

import dagger.internal.Factory;

public final class ChatListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ChatListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ChatListViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: INSTANCE is built once, on first access through create(), and the JVM's class
   * initialization makes this thread-safe.
   */
  private static final class InstanceHolder {
    static final ChatListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ChatListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
