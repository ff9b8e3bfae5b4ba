/*
 * Declares the one method a component uses to fill the messaging service's injected fields.
 */
package com.solrodor.app.push;

public interface MirrorFirebaseMessagingService_GeneratedInjector {
  void injectMirrorFirebaseMessagingService(MirrorFirebaseMessagingService mirrorFirebaseMessagingService);
}
