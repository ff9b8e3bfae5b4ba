/*
 * keepFieldType ties the CallViewModel type to lazyClassKeyName, the class-name string used as the
 * map key.
 */
package com.solrodor.app.ui.chat;

public final class CallViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static CallViewModel keepFieldType;

  public static String lazyClassKeyName = "com.solrodor.app.ui.chat.CallViewModel";
}
