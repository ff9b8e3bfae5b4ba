/*
 * Supplies MediaCardViewModel instances from a media-card repository and an Android Context.
 * create stores both providers, and each get call resolves them and hands the results to
 * newInstance, which runs the constructor. newInstance can also be used directly with objects that
 * are already built.
 */
package com.solrodor.app.viewmodel;

import android.content.Context;

import com.solrodor.app.data.repository.MediaCardRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MediaCardViewModel_Factory implements Factory<MediaCardViewModel> {
  private final Provider<MediaCardRepository> repositoryProvider;

  private final Provider<Context> contextProvider;

  private MediaCardViewModel_Factory(Provider<MediaCardRepository> repositoryProvider,
      Provider<Context> contextProvider) {
    this.repositoryProvider = repositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public MediaCardViewModel get() {
    // The repository is resolved before the Context, and a fresh view model is built on every
    // call.
    return newInstance(repositoryProvider.get(), contextProvider.get());
  }

  public static MediaCardViewModel_Factory create(
      Provider<MediaCardRepository> repositoryProvider, Provider<Context> contextProvider) {
    return new MediaCardViewModel_Factory(repositoryProvider, contextProvider);
  }

  public static MediaCardViewModel newInstance(MediaCardRepository repository, Context context) {
    return new MediaCardViewModel(repository, context);
  }
}
