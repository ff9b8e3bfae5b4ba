/*
 * Holds MomentsViewModel's class name as text, the key of its ViewModel map binding.
 */
package com.solrodor.app.viewmodel;

public final class MomentsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.solrodor.app.viewmodel.MomentsViewModel";

  static MomentsViewModel keepFieldType;
}
