/*
 * Declares one method taking a CallActivity, which an implementing injector component uses to fill
 * that activity's injected members.
 */
package com.solrodor.app.ui.chat;

public interface CallActivity_GeneratedInjector {
  void injectCallActivity(CallActivity callActivity);
}
