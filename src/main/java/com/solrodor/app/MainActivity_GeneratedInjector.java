/*
 * Declares the one method through which the activity component fills MainActivity's injected
 * fields.
 */
package com.solrodor.app;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
