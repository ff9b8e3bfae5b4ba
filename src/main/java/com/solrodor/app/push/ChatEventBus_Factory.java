/*
 * Supplies ChatEventBus instances. The factory has no state, so create() always returns the one
 * holder instance, which is created when the holder class is first used. get() constructs a new
 * bus on every call.
 */
package com.solrodor.app.push;

import dagger.internal.Factory;

public final class ChatEventBus_Factory implements Factory<ChatEventBus> {
  @Override
  public ChatEventBus get() {
    return newInstance();
  }

  public static ChatEventBus_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ChatEventBus newInstance() {
    return new ChatEventBus();
  }

  private static final class InstanceHolder {
    static final ChatEventBus_Factory INSTANCE = new ChatEventBus_Factory();
  }
}
