/*
 * Injects the push service's fields when the service is created, before FirebaseMessagingService
 * runs its own onCreate. inject() and generatedComponent() share one component manager, built
 * lazily on first access. Injection happens at most once per instance.
 */
package com.solrodor.app.push;

import androidx.annotation.CallSuper;
import com.google.firebase.messaging.FirebaseMessagingService;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * A generated base class to be extended by the @dagger.hilt.android.AndroidEntryPoint annotated
 * class. Written by hand in the form Hilt generates, as no annotation processor runs here.
 */
public abstract class Hilt_MirrorFirebaseMessagingService extends FirebaseMessagingService implements GeneratedComponentManagerHolder {
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  Hilt_MirrorFirebaseMessagingService() {
    super();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injection comes before super.onCreate, so the fields are already set when base-class startup
    // work runs.
    inject();
    super.onCreate();
  }

  @Override
  public final ServiceComponentManager componentManager() {
    // The volatile field lets this unlocked first read see only a fully built manager; the lock
    // and the second check keep two threads from building two managers.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  protected void inject() {
    // The flag makes any repeat call to inject a no-op, so fields are never injected twice.
    if (!injected) {
      injected = true;
      ((MirrorFirebaseMessagingService_GeneratedInjector) this.generatedComponent()).injectMirrorFirebaseMessagingService(UnsafeCasts.<MirrorFirebaseMessagingService>unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }
}
