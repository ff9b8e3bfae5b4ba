/*
 * Holds ProfileViewModel's class name as text, the key of its key-map flag binding.
 */
package com.solrodor.app.viewmodel;

public final class ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.solrodor.app.viewmodel.ProfileViewModel";

  static ProfileViewModel keepFieldType;
}
