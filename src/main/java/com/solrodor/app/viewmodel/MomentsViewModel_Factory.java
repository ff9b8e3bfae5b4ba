/*
 * Builds MomentsViewModel for Dagger from a MomentRepository provider and an AuthRepository
 * provider. create() stores both, and each get() asks them in that order and hands the results to
 * newInstance(). Two get() calls therefore give two separate ViewModels.
 */
package com.solrodor.app.viewmodel;

import com.solrodor.app.data.repository.AuthRepository;
import com.solrodor.app.data.repository.MomentRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MomentsViewModel_Factory implements Factory<MomentsViewModel> {
  private final Provider<MomentRepository> momentRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private MomentsViewModel_Factory(Provider<MomentRepository> momentRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.momentRepositoryProvider = momentRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public MomentsViewModel get() {
    // Argument order must match the constructor, with the moment repository first and the auth
    // repository second; the two types differ, so a swap fails to compile.
    return newInstance(momentRepositoryProvider.get(), authRepositoryProvider.get());
  }

  public static MomentsViewModel_Factory create(
      Provider<MomentRepository> momentRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new MomentsViewModel_Factory(momentRepositoryProvider, authRepositoryProvider);
  }

  public static MomentsViewModel newInstance(MomentRepository momentRepository,
      AuthRepository authRepository) {
    return new MomentsViewModel(momentRepository, authRepository);
  }
}
