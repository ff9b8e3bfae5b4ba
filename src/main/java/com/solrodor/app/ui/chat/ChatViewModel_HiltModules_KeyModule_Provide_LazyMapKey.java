/*
 * keepFieldType ties the ChatViewModel type to lazyClassKeyName, the class-name string used as the
 * map key.
 */
package com.solrodor.app.ui.chat;

public final class ChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ChatViewModel keepFieldType;

  public static String lazyClassKeyName = "com.solrodor.app.ui.chat.ChatViewModel";
}
