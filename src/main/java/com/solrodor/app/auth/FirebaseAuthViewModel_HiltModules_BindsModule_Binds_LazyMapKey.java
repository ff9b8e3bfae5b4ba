/*
 * Holds the class-name string used as the lazy map key for FirebaseAuthViewModel in BindsModule,
 * next to a static field of that type.
 */
package com.solrodor.app.auth;

public final class FirebaseAuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static FirebaseAuthViewModel keepFieldType;

  public static String lazyClassKeyName = "com.solrodor.app.auth.FirebaseAuthViewModel";
}
