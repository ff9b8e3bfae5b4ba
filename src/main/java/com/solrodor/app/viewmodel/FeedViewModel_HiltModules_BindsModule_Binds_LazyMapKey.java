/*
 * Records FeedViewModel's fully qualified name as a string map key, alongside a field typed to
 * that class.
 */
package com.solrodor.app.viewmodel;

public final class FeedViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.solrodor.app.viewmodel.FeedViewModel";

  @SuppressWarnings("unused")
  static FeedViewModel keepFieldType;
}
