/*
 * Holds SessionsViewModel's qualified name as the string key of its binds entry.
 */
package com.solrodor.app.viewmodel;

public final class SessionsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static SessionsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.solrodor.app.viewmodel.SessionsViewModel";
}
