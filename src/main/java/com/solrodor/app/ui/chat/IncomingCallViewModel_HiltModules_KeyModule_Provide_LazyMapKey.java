/*
 * keepFieldType ties the IncomingCallViewModel type to lazyClassKeyName, the fully qualified
 * class-name string used as the map key.
 */
package com.solrodor.app.ui.chat;

public final class IncomingCallViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static IncomingCallViewModel keepFieldType;

  public static String lazyClassKeyName = "com.solrodor.app.ui.chat.IncomingCallViewModel";
}
