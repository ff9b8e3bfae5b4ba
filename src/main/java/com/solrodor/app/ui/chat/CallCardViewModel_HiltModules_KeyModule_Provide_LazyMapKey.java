/*
 * keepFieldType ties the CallCardViewModel type to lazyClassKeyName, the class-name string used as
 * the map key.
 */
package com.solrodor.app.ui.chat;

public final class CallCardViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static CallCardViewModel keepFieldType;

  public static String lazyClassKeyName = "com.solrodor.app.ui.chat.CallCardViewModel";
}
