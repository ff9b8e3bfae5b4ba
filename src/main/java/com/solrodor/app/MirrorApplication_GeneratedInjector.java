/*
 * Declares the one method through which the singleton component fills MirrorApplication's injected
 * fields.
 */
package com.solrodor.app;

public interface MirrorApplication_GeneratedInjector {
  void injectMirrorApplication(MirrorApplication mirrorApplication);
}
