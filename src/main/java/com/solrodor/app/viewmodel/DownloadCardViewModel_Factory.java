/*
 * Supplies DownloadCardViewModel instances from a download-card repository and an Android Context.
 * create stores both providers, and each get call resolves them and hands the results to
 * newInstance. newInstance can also be called directly with objects that are already built,
 * bypassing the providers.
 */
package com.solrodor.app.viewmodel;

import android.content.Context;

import com.solrodor.app.data.repository.DownloadCardRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DownloadCardViewModel_Factory implements Factory<DownloadCardViewModel> {
  private final Provider<DownloadCardRepository> repositoryProvider;

  private final Provider<Context> contextProvider;

  private DownloadCardViewModel_Factory(Provider<DownloadCardRepository> repositoryProvider,
      Provider<Context> contextProvider) {
    this.repositoryProvider = repositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public DownloadCardViewModel get() {
    // The repository is resolved before the Context, and a new view model is built on each call.
    return newInstance(repositoryProvider.get(), contextProvider.get());
  }

  public static DownloadCardViewModel_Factory create(
      Provider<DownloadCardRepository> repositoryProvider, Provider<Context> contextProvider) {
    return new DownloadCardViewModel_Factory(repositoryProvider, contextProvider);
  }

  public static DownloadCardViewModel newInstance(DownloadCardRepository repository,
      Context context) {
    return new DownloadCardViewModel(repository, context);
  }
}
