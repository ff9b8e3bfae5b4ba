/*
 * Declares one method taking an IncomingCallActivity, which an implementing injector component
 * uses to fill that activity's injected members.
 */
package com.solrodor.app.ui.chat;

public interface IncomingCallActivity_GeneratedInjector {
  void injectIncomingCallActivity(IncomingCallActivity incomingCallActivity);
}
