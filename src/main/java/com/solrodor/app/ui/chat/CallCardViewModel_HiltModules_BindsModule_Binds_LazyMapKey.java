/*
 * keepFieldType ties the CallCardViewModel type to lazyClassKeyName, whose string is its fully
 * qualified class name and serves as the map key.
 */
package com.solrodor.app.ui.chat;

public final class CallCardViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static CallCardViewModel keepFieldType;

  public static String lazyClassKeyName = "com.solrodor.app.ui.chat.CallCardViewModel";
}
