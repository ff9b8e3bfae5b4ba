/*
 * Holds the ChatRepository provider for PresenceWorker. It combines that provider with the Context
 * and WorkerParameters, which exist only when WorkManager starts the work.
 */
package com.solrodor.app.presence;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.solrodor.app.data.repository.ChatRepository;

import dagger.internal.Provider;

public final class PresenceWorker_Factory {
  private final Provider<ChatRepository> repositoryProvider;

  private PresenceWorker_Factory(Provider<ChatRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  /**
   * Fetches a repository from the provider on every call, then constructs a new worker with the
   * runtime arguments first.
   */
  public PresenceWorker get(Context context, WorkerParameters params) {
    return newInstance(context, params, repositoryProvider.get());
  }

  public static PresenceWorker_Factory create(Provider<ChatRepository> repositoryProvider) {
    return new PresenceWorker_Factory(repositoryProvider);
  }

  public static PresenceWorker newInstance(Context context, WorkerParameters params,
      ChatRepository repository) {
    return new PresenceWorker(context, params, repository);
  }
}
