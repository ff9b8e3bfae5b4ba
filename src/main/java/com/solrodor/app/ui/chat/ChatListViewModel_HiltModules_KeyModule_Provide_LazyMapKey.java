/*
 * keepFieldType ties the ChatListViewModel type to lazyClassKeyName, the class-name string used as
 * the map key.
 */
package com.solrodor.app.ui.chat;

public final class ChatListViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ChatListViewModel keepFieldType;

  public static String lazyClassKeyName = "com.solrodor.app.ui.chat.ChatListViewModel";
}
