/*
 * Holds SettingsViewModel's qualified name as the string key of its binds map entry.
 */
package com.solrodor.app.viewmodel;

public final class SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static SettingsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.solrodor.app.viewmodel.SettingsViewModel";
}
