/*
 * Wires the application's object graph for Hilt: a singleton component holding the app-wide
 * services, repositories, database and network objects, plus child components for
 * retained-activity, activity, fragment, view, view model and service scopes. Each child component
 * is made by a builder that carries references to its parents and requires one Android object.
 * Nothing is built when the graph is assembled: each field holds a provider, and a
 * SwitchingProvider picks the constructor by integer id on the first get, with DoubleCheck keeping
 * one instance per singleton component. View models are resolved through maps keyed by class-name
 * strings, and the cycles among ChatRepository, ProfileRepository, AuthRepository and
 * FeedRepository are handled with DelegateFactory placeholders and by passing Providers instead of
 * instances.
 */
package com.solrodor.app;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.hilt.work.HiltWorkerFactory;
import androidx.hilt.work.WorkerAssistedFactory;
import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.solrodor.app.auth.AuthEventBus;
import com.solrodor.app.auth.FirebaseAuthViewModel;
import com.solrodor.app.auth.FirebaseAuthViewModel_HiltModules;
import com.solrodor.app.auth.FirebaseAuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.solrodor.app.auth.FirebaseAuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.solrodor.app.data.local.MirrorDatabase;
import com.solrodor.app.data.local.PreferenceStorage;
import com.solrodor.app.data.local.dao.ChatDao;
import com.solrodor.app.data.local.dao.NotificationDao;
import com.solrodor.app.data.local.dao.ProfileDao;
import com.solrodor.app.data.local.dao.SearchUserDao;
import com.solrodor.app.data.local.dao.WalletDao;
import com.solrodor.app.data.network.ApiService;
import com.solrodor.app.data.network.AuthInterceptor;
import com.solrodor.app.data.network.AuthTokenProvider;
import com.solrodor.app.data.network.AuthTokenStore;
import com.solrodor.app.data.network.ConnectivityInterceptor;
import com.solrodor.app.data.network.NetworkModule_ProvideApiServiceFactory;
import com.solrodor.app.data.network.NetworkModule_ProvideChatApiServiceFactory;
import com.solrodor.app.data.network.NetworkModule_ProvideLoggingInterceptorFactory;
import com.solrodor.app.data.network.NetworkModule_ProvideOkHttpClientFactory;
import com.solrodor.app.data.network.NetworkModule_ProvideRetrofitFactory;
import com.solrodor.app.data.remote.ChatApiService;
import com.solrodor.app.data.repository.AuthRepository;
import com.solrodor.app.data.repository.ChatRepository;
import com.solrodor.app.data.repository.DownloadCardRepository;
import com.solrodor.app.data.repository.FeedRepository;
import com.solrodor.app.data.repository.GiftRepository;
import com.solrodor.app.data.repository.MediaCardRepository;
import com.solrodor.app.data.repository.MomentRepository;
import com.solrodor.app.data.repository.NotificationRepository;
import com.solrodor.app.data.repository.ProfileRepository;
import com.solrodor.app.data.repository.WalletRepository;
import com.solrodor.app.di.AppModule_ProvideChatDaoFactory;
import com.solrodor.app.di.AppModule_ProvideDatabaseFactory;
import com.solrodor.app.di.AppModule_ProvideFirebaseAuthFactory;
import com.solrodor.app.di.AppModule_ProvideGsonFactory;
import com.solrodor.app.di.AppModule_ProvideNotificationDaoFactory;
import com.solrodor.app.di.AppModule_ProvideProfileDaoFactory;
import com.solrodor.app.di.AppModule_ProvideSearchUserDaoFactory;
import com.solrodor.app.di.AppModule_ProvideWalletDaoFactory;
import com.solrodor.app.network.ChatConnectionManager;
import com.solrodor.app.network.ChatWebSocketClient;
import com.solrodor.app.presence.PresenceWorker;
import com.solrodor.app.presence.PresenceWorker_AssistedFactory;
import com.solrodor.app.push.CallSignalingManager;
import com.solrodor.app.push.ChatEventBus;
import com.solrodor.app.push.DeviceTokenRegistrationWorker;
import com.solrodor.app.push.DeviceTokenRegistrationWorker_AssistedFactory;
import com.solrodor.app.push.MirrorFirebaseMessagingService;
import com.solrodor.app.push.MirrorFirebaseMessagingService_MembersInjector;
import com.solrodor.app.ui.chat.CallActivity;
import com.solrodor.app.ui.chat.CallCardViewModel;
import com.solrodor.app.ui.chat.CallCardViewModel_HiltModules;
import com.solrodor.app.ui.chat.CallCardViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.solrodor.app.ui.chat.CallCardViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.solrodor.app.ui.chat.CallViewModel;
import com.solrodor.app.ui.chat.CallViewModel_HiltModules;
import com.solrodor.app.ui.chat.CallViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.solrodor.app.ui.chat.CallViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.solrodor.app.ui.chat.ChatListViewModel;
import com.solrodor.app.ui.chat.ChatListViewModel_HiltModules;
import com.solrodor.app.ui.chat.ChatListViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.solrodor.app.ui.chat.ChatListViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.solrodor.app.ui.chat.ChatViewModel;
import com.solrodor.app.ui.chat.ChatViewModel_HiltModules;
import com.solrodor.app.ui.chat.ChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.solrodor.app.ui.chat.ChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.solrodor.app.ui.chat.IncomingCallActivity;
import com.solrodor.app.ui.chat.IncomingCallViewModel;
import com.solrodor.app.ui.chat.IncomingCallViewModel_HiltModules;
import com.solrodor.app.ui.chat.IncomingCallViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.solrodor.app.ui.chat.IncomingCallViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.solrodor.app.utils.AppLifecycleObserver;
import com.solrodor.app.utils.SessionManager;
import com.solrodor.app.viewmodel.AuthViewModel;
import com.solrodor.app.viewmodel.AuthViewModel_HiltModules;
import com.solrodor.app.viewmodel.AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.solrodor.app.viewmodel.AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.solrodor.app.viewmodel.DownloadCardViewModel;
import com.solrodor.app.viewmodel.DownloadCardViewModel_HiltModules;
import com.solrodor.app.viewmodel.DownloadCardViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.solrodor.app.viewmodel.DownloadCardViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.solrodor.app.viewmodel.FeedViewModel;
import com.solrodor.app.viewmodel.FeedViewModel_HiltModules;
import com.solrodor.app.viewmodel.FeedViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.solrodor.app.viewmodel.FeedViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.solrodor.app.viewmodel.FriendsListViewModel;
import com.solrodor.app.viewmodel.FriendsListViewModel_HiltModules;
import com.solrodor.app.viewmodel.FriendsListViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.solrodor.app.viewmodel.FriendsListViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.solrodor.app.viewmodel.GiftListViewModel;
import com.solrodor.app.viewmodel.GiftListViewModel_HiltModules;
import com.solrodor.app.viewmodel.GiftListViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.solrodor.app.viewmodel.GiftListViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.solrodor.app.viewmodel.MediaCardViewModel;
import com.solrodor.app.viewmodel.MediaCardViewModel_HiltModules;
import com.solrodor.app.viewmodel.MediaCardViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.solrodor.app.viewmodel.MediaCardViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.solrodor.app.viewmodel.MessageRequestsViewModel;
import com.solrodor.app.viewmodel.MessageRequestsViewModel_HiltModules;
import com.solrodor.app.viewmodel.MessageRequestsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.solrodor.app.viewmodel.MessageRequestsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.solrodor.app.viewmodel.MomentsViewModel;
import com.solrodor.app.viewmodel.MomentsViewModel_HiltModules;
import com.solrodor.app.viewmodel.MomentsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.solrodor.app.viewmodel.MomentsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.solrodor.app.viewmodel.NotificationViewModel;
import com.solrodor.app.viewmodel.NotificationViewModel_HiltModules;
import com.solrodor.app.viewmodel.NotificationViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.solrodor.app.viewmodel.NotificationViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.solrodor.app.viewmodel.PhotoPostComposerViewModel;
import com.solrodor.app.viewmodel.PhotoPostComposerViewModel_HiltModules;
import com.solrodor.app.viewmodel.PhotoPostComposerViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.solrodor.app.viewmodel.PhotoPostComposerViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.solrodor.app.viewmodel.ProfileViewModel;
import com.solrodor.app.viewmodel.ProfileViewModel_HiltModules;
import com.solrodor.app.viewmodel.ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.solrodor.app.viewmodel.ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.solrodor.app.viewmodel.PublicProfileViewModel;
import com.solrodor.app.viewmodel.PublicProfileViewModel_HiltModules;
import com.solrodor.app.viewmodel.PublicProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.solrodor.app.viewmodel.PublicProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.solrodor.app.viewmodel.SearchViewModel;
import com.solrodor.app.viewmodel.SearchViewModel_HiltModules;
import com.solrodor.app.viewmodel.SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.solrodor.app.viewmodel.SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.solrodor.app.viewmodel.SessionsViewModel;
import com.solrodor.app.viewmodel.SessionsViewModel_HiltModules;
import com.solrodor.app.viewmodel.SessionsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.solrodor.app.viewmodel.SessionsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.solrodor.app.viewmodel.SettingsViewModel;
import com.solrodor.app.viewmodel.SettingsViewModel_HiltModules;
import com.solrodor.app.viewmodel.SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.solrodor.app.viewmodel.SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.solrodor.app.viewmodel.VideoPostComposerViewModel;
import com.solrodor.app.viewmodel.VideoPostComposerViewModel_HiltModules;
import com.solrodor.app.viewmodel.VideoPostComposerViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.solrodor.app.viewmodel.VideoPostComposerViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.solrodor.app.viewmodel.wallet.WalletViewModel;
import com.solrodor.app.viewmodel.wallet.WalletViewModel_HiltModules;
import com.solrodor.app.viewmodel.wallet.WalletViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.solrodor.app.viewmodel.wallet.WalletViewModel_HiltModules_KeyModule_Provide_LazyMapKey;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.SingleCheck;

import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

/**
 * Holds only static entry points; the private constructor means the graph is reached through
 * builder() and Builder.build(), which returns the SingletonCImpl defined at the bottom.
 */
public final class DaggerMirrorApplication_HiltComponents_SingletonC {
  private DaggerMirrorApplication_HiltComponents_SingletonC() {
  }

  /**
   * Each call returns a fresh Builder, and each build creates a separate SingletonCImpl, so two
   * builds give two graphs that share no scoped instances.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the one module the singleton component needs; that module supplies the application
   * Context and Application that many bindings below read.
   */
  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    /**
     * checkNotNull throws NullPointerException on a null argument right here, so build only has to
     * detect the case where this setter was never called.
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public MirrorApplication_HiltComponents.SingletonC build() {
      // Throws IllegalStateException if applicationContextModule was never set. On success the
      // constructor only assigns providers; no repository, database or client exists until
      // something calls get on its provider.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Builds the retained component that sits between the singleton and activity scopes; the
   * singleton parent is fixed at construction and only the SavedStateHandleHolder is supplied per
   * build.
   */
  private static final class ActivityRetainedCBuilder implements MirrorApplication_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public MirrorApplication_HiltComponents.ActivityRetainedC build() {
      // A missing holder makes build throw IllegalStateException; each build returns a new
      // ActivityRetainedCImpl with its own memoized ActivityRetainedLifecycle.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * Builds an activity component under one retained component; both parents are fixed when the
   * retained component creates this builder, so activities built under the same retained component
   * share its providers.
   */
  private static final class ActivityCBuilder implements MirrorApplication_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public MirrorApplication_HiltComponents.ActivityC build() {
      // Fails with IllegalStateException if activity was never set; each build returns a new
      // ActivityCImpl.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Builds a fragment component; it receives the whole parent chain so the fragment component can
   * forward view model requests to its activity and create view-with-fragment children.
   */
  private static final class FragmentCBuilder implements MirrorApplication_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public MirrorApplication_HiltComponents.FragmentC build() {
      // Same contract as the other builders: the fragment is required, null was already rejected
      // by the setter, and each build returns a new FragmentCImpl.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Builds a component for a view inside a fragment, passing down all four ancestors; build
   * requires the View to have been set.
   */
  private static final class ViewWithFragmentCBuilder implements MirrorApplication_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public MirrorApplication_HiltComponents.ViewWithFragmentC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Builds a component for a view attached directly to an activity; unlike
   * ViewWithFragmentCBuilder it carries no FragmentCImpl.
   */
  private static final class ViewCBuilder implements MirrorApplication_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public MirrorApplication_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Builds the per-view-model component; it holds the singleton and retained parents, and build
   * needs both a SavedStateHandle and a ViewModelLifecycle.
   */
  private static final class ViewModelCBuilder implements MirrorApplication_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public MirrorApplication_HiltComponents.ViewModelC build() {
      // Both inputs are checked in turn, so if neither was set the IllegalStateException names
      // SavedStateHandle first. ViewModelCImpl keeps the handle as a field; the lifecycle only
      // goes on to initialize.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Builds a service component; services sit directly under the singleton component, so only the
   * singleton parent is carried.
   */
  private static final class ServiceCBuilder implements MirrorApplication_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public MirrorApplication_HiltComponents.ServiceC build() {
      // Requires the Service; each build returns a new ServiceCImpl that injects singleton-scoped
      // objects.
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Component for views created inside a fragment; it stores its four ancestors and adds no
   * providers or injection methods of its own.
   */
  private static final class ViewWithFragmentCImpl extends MirrorApplication_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  /**
   * Fragment component: it forwards the view model factory request to its activity and creates
   * child builders that reuse the same parent chain.
   */
  private static final class FragmentCImpl extends MirrorApplication_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    /**
     * Delegates to the activity, so a fragment's view models use the same key set and the same
     * retained parent as the activity's own view models.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    /**
     * Each call makes a new builder bound to this fragment component and its ancestors.
     */
    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  /**
   * Component for views attached directly to an activity; like ViewWithFragmentCImpl it only keeps
   * its ancestors.
   */
  private static final class ViewCImpl extends MirrorApplication_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    private ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  /**
   * Activity component: it injects MainActivity from singleton providers and gives Hilt the view
   * model key set and a factory that builds ViewModelCImpl instances under this activity's
   * retained component.
   */
  private static final class ActivityCImpl extends MirrorApplication_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Self reference passed to the fragment and view builders so child components point back at
     * this same activity component.
     */
    private final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    /**
     * Hook declared by the component type; it forwards to injectMainActivity2, which assigns each
     * field.
     */
    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      injectMainActivity2(mainActivity);
    }

    /**
     * The body is empty, so no field of CallActivity receives a value from this component.
     */
    @Override
    public void injectCallActivity(CallActivity callActivity) {
    }

    /**
     * Also empty: IncomingCallActivity gets nothing from this component.
     */
    @Override
    public void injectIncomingCallActivity(IncomingCallActivity incomingCallActivity) {
    }

    /**
     * Builds a new map on each call; LazyClassKeyMap wraps the string-keyed map so lookups by
     * Class resolve through the class name, and a class not among the 23 entries is simply absent.
     */
    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      return LazyClassKeyMap.<Boolean>of(keySetMapOfClassOfObjectAndBooleanBuilder());
    }

    /**
     * Returns a builder bound to this activity's retained component, so view models built through
     * it share that retained scope.
     */
    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Combines the key set with a fresh ViewModelCBuilder; the factory it returns is what creates
     * a ViewModelCImpl, and through it a view model, when a screen asks for one.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    /**
     * Assigns eight fields from singleton-scoped providers, so MainActivity gets the same
     * ChatEventBus, AuthTokenStore and repositories as services, workers and view models. Order
     * shows the memoization: authRepositoryProvider.get() may build AuthRepository, whose own
     * arguments build ChatRepository, ProfileRepository and FirebaseAuth, so the later
     * FirebaseAuth, ProfileRepository and ChatRepository gets return those same instances.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivity_MembersInjector.injectEventBus(instance, singletonCImpl.chatEventBusProvider.get());
      MainActivity_MembersInjector.injectAuthTokenStore(instance, singletonCImpl.authTokenStoreProvider.get());
      MainActivity_MembersInjector.injectAuthRepository(instance, singletonCImpl.authRepositoryProvider.get());
      MainActivity_MembersInjector.injectFirebaseAuth(instance, singletonCImpl.provideFirebaseAuthProvider.get());
      MainActivity_MembersInjector.injectAuthEventBus(instance, singletonCImpl.authEventBusProvider.get());
      MainActivity_MembersInjector.injectGson(instance, singletonCImpl.provideGsonProvider.get());
      MainActivity_MembersInjector.injectProfileRepository(instance, singletonCImpl.profileRepositoryProvider.get());
      MainActivity_MembersInjector.injectChatRepository(instance, singletonCImpl.chatRepositoryProvider.get());
      return instance;
    }

    /**
     * Lists the view model classes this activity may build, keyed by class-name string, with each
     * value taken from that view model's KeyModule. The expected size of 23 matches the entries,
     * which run in simple class-name order; ImmutableMap.Builder.build throws
     * IllegalArgumentException on a repeated key, so each new view model needs its own key here
     * and in the provider map of ViewModelCImpl.
     */
    ImmutableMap<String, Boolean> keySetMapOfClassOfObjectAndBooleanBuilder() {
      return ImmutableMap.<String, Boolean>builderWithExpectedSize(23).put(AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AuthViewModel_HiltModules.KeyModule.provide()).put(CallCardViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CallCardViewModel_HiltModules.KeyModule.provide()).put(CallViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CallViewModel_HiltModules.KeyModule.provide()).put(ChatListViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ChatListViewModel_HiltModules.KeyModule.provide()).put(ChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ChatViewModel_HiltModules.KeyModule.provide()).put(DownloadCardViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DownloadCardViewModel_HiltModules.KeyModule.provide()).put(FeedViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, FeedViewModel_HiltModules.KeyModule.provide()).put(FirebaseAuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, FirebaseAuthViewModel_HiltModules.KeyModule.provide()).put(FriendsListViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, FriendsListViewModel_HiltModules.KeyModule.provide()).put(GiftListViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, GiftListViewModel_HiltModules.KeyModule.provide()).put(IncomingCallViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, IncomingCallViewModel_HiltModules.KeyModule.provide()).put(MediaCardViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MediaCardViewModel_HiltModules.KeyModule.provide()).put(MessageRequestsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MessageRequestsViewModel_HiltModules.KeyModule.provide()).put(MomentsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MomentsViewModel_HiltModules.KeyModule.provide()).put(NotificationViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, NotificationViewModel_HiltModules.KeyModule.provide()).put(PhotoPostComposerViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PhotoPostComposerViewModel_HiltModules.KeyModule.provide()).put(ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ProfileViewModel_HiltModules.KeyModule.provide()).put(PublicProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PublicProfileViewModel_HiltModules.KeyModule.provide()).put(SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SearchViewModel_HiltModules.KeyModule.provide()).put(SessionsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SessionsViewModel_HiltModules.KeyModule.provide()).put(SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SettingsViewModel_HiltModules.KeyModule.provide()).put(VideoPostComposerViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, VideoPostComposerViewModel_HiltModules.KeyModule.provide()).put(WalletViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, WalletViewModel_HiltModules.KeyModule.provide()).build();
    }
  }

  /**
   * View model component: one instance is made per ViewModelCBuilder.build, and it turns an
   * integer id into a constructor call that pulls repositories from the singleton component and
   * the SavedStateHandle held here.
   */
  private static final class ViewModelCImpl extends MirrorApplication_HiltComponents.ViewModelC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Held so that SwitchingProvider can hand it to the view models taking a SavedStateHandle:
     * CallViewModel, ChatViewModel, IncomingCallViewModel and PublicProfileViewModel. All view
     * models built through this one component receive this same handle.
     */
    private final SavedStateHandle savedStateHandle;

    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * These 23 fields are set in initialize and none is wrapped in DoubleCheck, so every get
     * constructs a new view model; keeping one instance per screen is left to whoever holds the
     * result.
     */
    Provider<AuthViewModel> authViewModelProvider;

    Provider<CallCardViewModel> callCardViewModelProvider;

    Provider<CallViewModel> callViewModelProvider;

    Provider<ChatListViewModel> chatListViewModelProvider;

    Provider<ChatViewModel> chatViewModelProvider;

    Provider<DownloadCardViewModel> downloadCardViewModelProvider;

    Provider<FeedViewModel> feedViewModelProvider;

    Provider<FirebaseAuthViewModel> firebaseAuthViewModelProvider;

    Provider<FriendsListViewModel> friendsListViewModelProvider;

    Provider<GiftListViewModel> giftListViewModelProvider;

    Provider<IncomingCallViewModel> incomingCallViewModelProvider;

    Provider<MediaCardViewModel> mediaCardViewModelProvider;

    Provider<MessageRequestsViewModel> messageRequestsViewModelProvider;

    Provider<MomentsViewModel> momentsViewModelProvider;

    Provider<NotificationViewModel> notificationViewModelProvider;

    Provider<PhotoPostComposerViewModel> photoPostComposerViewModelProvider;

    Provider<ProfileViewModel> profileViewModelProvider;

    Provider<PublicProfileViewModel> publicProfileViewModelProvider;

    Provider<SearchViewModel> searchViewModelProvider;

    Provider<SessionsViewModel> sessionsViewModelProvider;

    Provider<SettingsViewModel> settingsViewModelProvider;

    Provider<VideoPostComposerViewModel> videoPostComposerViewModelProvider;

    Provider<WalletViewModel> walletViewModelProvider;

    /**
     * Stores the parents and handle before initialize runs, since the SwitchingProviders created
     * there capture this component and read savedStateHandle whenever get is called.
     */
    private ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.savedStateHandle = savedStateHandleParam;
      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    /**
     * Maps each view model class name to its provider, wrapped for Class lookups; the providers
     * inside are the unmemoized fields set by initialize.
     */
    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(hiltViewModelMapMapOfClassOfObjectAndProviderOfViewModelBuilder());
    }

    /**
     * Empty, so no view model here is created through an assisted factory; all of them come from
     * getHiltViewModelMap.
     */
    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      return ImmutableMap.<Class<?>, Object>of();
    }

    /**
     * Assigns one SwitchingProvider per view model, ids 0 to 22 in the same alphabetical order as
     * the case labels below; because the cast in get is unchecked, an id pointing at the wrong
     * case would only surface as ClassCastException where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.authViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.callCardViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.callViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.chatListViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.chatViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.downloadCardViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.feedViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.firebaseAuthViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.friendsListViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.giftListViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.incomingCallViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.mediaCardViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.messageRequestsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.momentsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.notificationViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.photoPostComposerViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
      this.profileViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
      this.publicProfileViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 17);
      this.searchViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 18);
      this.sessionsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 19);
      this.settingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 20);
      this.videoPostComposerViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 21);
      this.walletViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 22);
    }

    /**
     * Same 23 class-name keys as the activity's key set, each paired with its provider; the raw
     * Provider cast widens Provider<AuthViewModel> and the rest to the map's Provider<ViewModel>
     * value type.
     */
    @SuppressWarnings("unchecked")
    ImmutableMap<String, javax.inject.Provider<ViewModel>> hiltViewModelMapMapOfClassOfObjectAndProviderOfViewModelBuilder() {
      return ImmutableMap.<String, javax.inject.Provider<ViewModel>>builderWithExpectedSize(23).put(AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) authViewModelProvider)).put(CallCardViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) callCardViewModelProvider)).put(CallViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) callViewModelProvider)).put(ChatListViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) chatListViewModelProvider)).put(ChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) chatViewModelProvider)).put(DownloadCardViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) downloadCardViewModelProvider)).put(FeedViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) feedViewModelProvider)).put(FirebaseAuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) firebaseAuthViewModelProvider)).put(FriendsListViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) friendsListViewModelProvider)).put(GiftListViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) giftListViewModelProvider)).put(IncomingCallViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) incomingCallViewModelProvider)).put(MediaCardViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) mediaCardViewModelProvider)).put(MessageRequestsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) messageRequestsViewModelProvider)).put(MomentsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) momentsViewModelProvider)).put(NotificationViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) notificationViewModelProvider)).put(PhotoPostComposerViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) photoPostComposerViewModelProvider)).put(ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) profileViewModelProvider)).put(PublicProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) publicProfileViewModelProvider)).put(SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) searchViewModelProvider)).put(SessionsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) sessionsViewModelProvider)).put(SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) settingsViewModelProvider)).put(VideoPostComposerViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) videoPostComposerViewModelProvider)).put(WalletViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) walletViewModelProvider)).build();
    }

    /**
     * One class serves all view model bindings: it keeps the component references plus an id, and
     * get dispatches on the id. Adding a view model means a new field, a new id in initialize, a
     * new case here and entries in both key maps.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      /**
       * Builds a new object on each call, but singleton dependencies come through their memoized
       * providers; for example every ChatListViewModel (id 3) gets the one ChatRepository,
       * ChatEventBus and AuthRepository while the view model itself is new.
       */
      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // com.solrodor.app.viewmodel.AuthViewModel 
          // The Context here is the one held by ApplicationContextModule, not an activity Context.
          return (T) new AuthViewModel(singletonCImpl.authRepositoryProvider.get(), singletonCImpl.profileRepositoryProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 1: // com.solrodor.app.ui.chat.CallCardViewModel 
          return (T) new CallCardViewModel(singletonCImpl.chatRepositoryProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 2: // com.solrodor.app.ui.chat.CallViewModel 
          // Unlike most of its neighbours, CallViewModel receives the Application object rather
          // than a plain Context, plus the SavedStateHandle held by this component.
          return (T) new CallViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.chatRepositoryProvider.get(), singletonCImpl.chatEventBusProvider.get(), viewModelCImpl.savedStateHandle);

          case 3: // com.solrodor.app.ui.chat.ChatListViewModel 
          return (T) new ChatListViewModel(singletonCImpl.chatRepositoryProvider.get(), singletonCImpl.chatEventBusProvider.get(), singletonCImpl.authRepositoryProvider.get());

          case 4: // com.solrodor.app.ui.chat.ChatViewModel 
          // The widest view model constructor here: beside the repositories it gets the shared
          // AppLifecycleObserver and the same OkHttpClient that Retrofit and ChatWebSocketClient
          // receive, plus the SavedStateHandle.
          return (T) new ChatViewModel(singletonCImpl.chatRepositoryProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.profileRepositoryProvider.get(), singletonCImpl.appLifecycleObserverProvider.get(), singletonCImpl.chatEventBusProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideOkHttpClientProvider.get(), viewModelCImpl.savedStateHandle);

          case 5: // com.solrodor.app.viewmodel.DownloadCardViewModel 
          return (T) new DownloadCardViewModel(singletonCImpl.downloadCardRepositoryProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 6: // com.solrodor.app.viewmodel.FeedViewModel 
          // Asking for a FeedViewModel may be what first builds FeedRepository, and
          // FeedRepository's own constructor then builds AuthRepository through the
          // DelegateFactory if nothing has yet.
          return (T) new FeedViewModel(singletonCImpl.feedRepositoryProvider.get(), singletonCImpl.mediaCardRepositoryProvider.get(), singletonCImpl.downloadCardRepositoryProvider.get(), singletonCImpl.profileRepositoryProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.walletRepositoryProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 7: // com.solrodor.app.auth.FirebaseAuthViewModel 
          // Shares the one FirebaseAuth instance that AuthTokenProvider, ChatConnectionManager and
          // AuthRepository also receive.
          return (T) new FirebaseAuthViewModel(singletonCImpl.provideFirebaseAuthProvider.get(), singletonCImpl.authRepositoryProvider.get());

          case 8: // com.solrodor.app.viewmodel.FriendsListViewModel 
          return (T) new FriendsListViewModel(singletonCImpl.profileRepositoryProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.chatRepositoryProvider.get());

          case 9: // com.solrodor.app.viewmodel.GiftListViewModel 
          return (T) new GiftListViewModel(singletonCImpl.giftRepositoryProvider.get(), singletonCImpl.walletRepositoryProvider.get(), singletonCImpl.profileRepositoryProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 10: // com.solrodor.app.ui.chat.IncomingCallViewModel 
          // Gets the singleton CallSignalingManager, the same object injected into
          // MirrorFirebaseMessagingService and returned by callSignalingManager().
          return (T) new IncomingCallViewModel(singletonCImpl.chatRepositoryProvider.get(), singletonCImpl.callSignalingManagerProvider.get(), singletonCImpl.chatEventBusProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), viewModelCImpl.savedStateHandle);

          case 11: // com.solrodor.app.viewmodel.MediaCardViewModel 
          return (T) new MediaCardViewModel(singletonCImpl.mediaCardRepositoryProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 12: // com.solrodor.app.viewmodel.MessageRequestsViewModel 
          // Needs only ProfileRepository, yet the first build of that repository also builds
          // NotificationRepository, WalletRepository and the rest of its arguments.
          return (T) new MessageRequestsViewModel(singletonCImpl.profileRepositoryProvider.get());

          case 13: // com.solrodor.app.viewmodel.MomentsViewModel 
          return (T) new MomentsViewModel(singletonCImpl.momentRepositoryProvider.get(), singletonCImpl.authRepositoryProvider.get());

          case 14: // com.solrodor.app.viewmodel.NotificationViewModel 
          return (T) new NotificationViewModel(singletonCImpl.notificationRepositoryProvider.get());

          case 15: // com.solrodor.app.viewmodel.PhotoPostComposerViewModel 
          return (T) new PhotoPostComposerViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.feedRepositoryProvider.get(), singletonCImpl.profileRepositoryProvider.get());

          case 16: // com.solrodor.app.viewmodel.ProfileViewModel 
          return (T) new ProfileViewModel(singletonCImpl.profileRepositoryProvider.get(), singletonCImpl.feedRepositoryProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.giftRepositoryProvider.get(), singletonCImpl.momentRepositoryProvider.get());

          case 17: // com.solrodor.app.viewmodel.PublicProfileViewModel 
          return (T) new PublicProfileViewModel(singletonCImpl.profileRepositoryProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.chatRepositoryProvider.get(), singletonCImpl.giftRepositoryProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), viewModelCImpl.savedStateHandle);

          case 18: // com.solrodor.app.viewmodel.SearchViewModel 
          return (T) new SearchViewModel(singletonCImpl.profileRepositoryProvider.get(), singletonCImpl.authRepositoryProvider.get());

          case 19: // com.solrodor.app.viewmodel.SessionsViewModel 
          // Goes straight to ApiService with no repository between, sharing the ApiService
          // instance the repositories use.
          return (T) new SessionsViewModel(singletonCImpl.provideApiServiceProvider.get());

          case 20: // com.solrodor.app.viewmodel.SettingsViewModel 
          return (T) new SettingsViewModel(singletonCImpl.profileRepositoryProvider.get(), singletonCImpl.walletRepositoryProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.authEventBusProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 21: // com.solrodor.app.viewmodel.VideoPostComposerViewModel 
          return (T) new VideoPostComposerViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.feedRepositoryProvider.get(), singletonCImpl.profileRepositoryProvider.get());

          case 22: // com.solrodor.app.viewmodel.wallet.WalletViewModel 
          // Gets PreferenceStorage directly, the same instance that AuthTokenStore,
          // WalletRepository and AuthRepository are built on.
          return (T) new WalletViewModel(singletonCImpl.walletRepositoryProvider.get(), singletonCImpl.preferenceStorageProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // Only ids 0 to 22 have cases; any other id throws AssertionError carrying the id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Retained component: one sits under the singleton component per SavedStateHandleHolder build
   * and owns the ActivityRetainedLifecycle; activity components created from it share that
   * lifecycle.
   */
  private static final class ActivityRetainedCImpl extends MirrorApplication_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // DoubleCheck makes the lifecycle a single instance per retained component; a second
      // ActivityRetainedCImpl gets its own.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    /**
     * Each activity component made here receives this retained component, which is how an activity
     * and its view models reach the same retained scope.
     */
    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Only id 0 has a case; any other id throws AssertionError.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          // The lifecycle object comes from Hilt's own module factory; memoization happens in the
          // DoubleCheck wrapper, not here.
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Service component: it injects MirrorFirebaseMessagingService from singleton providers and
   * keeps nothing specific to the service.
   */
  private static final class ServiceCImpl extends MirrorApplication_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    private ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }

    /**
     * Hook declared by the component type; the work is done in
     * injectMirrorFirebaseMessagingService2.
     */
    @Override
    public void injectMirrorFirebaseMessagingService(
        MirrorFirebaseMessagingService mirrorFirebaseMessagingService) {
      injectMirrorFirebaseMessagingService2(mirrorFirebaseMessagingService);
    }

    /**
     * Assigns five fields from singleton providers, so the service shares ChatEventBus,
     * CallSignalingManager, NotificationRepository, ChatRepository and AuthTokenStore with
     * activities and view models. callSignalingManagerProvider.get() builds ChatRepository if the
     * app has not done so yet, so the later chatRepositoryProvider.get() returns that same object.
     */
    private MirrorFirebaseMessagingService injectMirrorFirebaseMessagingService2(
        MirrorFirebaseMessagingService instance) {
      MirrorFirebaseMessagingService_MembersInjector.injectEventBus(instance, singletonCImpl.chatEventBusProvider.get());
      MirrorFirebaseMessagingService_MembersInjector.injectCallSignalingManager(instance, singletonCImpl.callSignalingManagerProvider.get());
      MirrorFirebaseMessagingService_MembersInjector.injectNotificationRepository(instance, singletonCImpl.notificationRepositoryProvider.get());
      MirrorFirebaseMessagingService_MembersInjector.injectChatRepository(instance, singletonCImpl.chatRepositoryProvider.get());
      MirrorFirebaseMessagingService_MembersInjector.injectAuthTokenStore(instance, singletonCImpl.authTokenStoreProvider.get());
      return instance;
    }
  }

  /**
   * Root component: owns the application-wide providers, creates retained and service child
   * builders, and injects MirrorApplication. All its provider fields are set in initialize before
   * the constructor returns, and child components reach them through the singletonCImpl reference
   * they carry.
   */
  private static final class SingletonCImpl extends MirrorApplication_HiltComponents.SingletonC {
    /**
     * Source of the application Context and Application for each binding that needs one; it is the
     * module passed to Builder.
     */
    private final ApplicationContextModule applicationContextModule;

    /**
     * Self reference given to each SwitchingProvider and child builder; SwitchingProviders read
     * provider fields through it only when get is called, not when they are created.
     */
    private final SingletonCImpl singletonCImpl = this;

    /**
     * Provider fields are package-private and assigned once in initialize; most are DoubleCheck
     * wrappers, so the first get builds the object and later gets, from any thread, return that
     * same instance.
     */
    Provider<PreferenceStorage> preferenceStorageProvider;

    Provider<AuthTokenStore> authTokenStoreProvider;

    Provider<FirebaseAuth> provideFirebaseAuthProvider;

    Provider<AuthTokenProvider> authTokenProvider;

    Provider<AuthEventBus> authEventBusProvider;

    Provider<AuthInterceptor> authInterceptorProvider;

    Provider<ConnectivityInterceptor> connectivityInterceptorProvider;

    Provider<HttpLoggingInterceptor> provideLoggingInterceptorProvider;

    Provider<OkHttpClient> provideOkHttpClientProvider;

    Provider<Retrofit> provideRetrofitProvider;

    Provider<ChatApiService> provideChatApiServiceProvider;

    Provider<MirrorDatabase> provideDatabaseProvider;

    Provider<Gson> provideGsonProvider;

    Provider<ChatWebSocketClient> chatWebSocketClientProvider;

    Provider<SessionManager> sessionManagerProvider;

    Provider<ApiService> provideApiServiceProvider;

    Provider<WalletRepository> walletRepositoryProvider;

    Provider<AppLifecycleObserver> appLifecycleObserverProvider;

    Provider<ChatConnectionManager> chatConnectionManagerProvider;

    Provider<ChatEventBus> chatEventBusProvider;

    Provider<ProfileRepository> profileRepositoryProvider;

    Provider<NotificationRepository> notificationRepositoryProvider;

    /**
     * A DelegateFactory rather than a DoubleCheck: the field is set to a placeholder first and its
     * memoized provider is attached later in initialize.
     */
    Provider<ChatRepository> chatRepositoryProvider;

    /**
     * Also a DelegateFactory, attached only after feedRepositoryProvider and
     * mediaCardRepositoryProvider are assigned.
     */
    Provider<AuthRepository> authRepositoryProvider;

    Provider<FeedRepository> feedRepositoryProvider;

    Provider<MediaCardRepository> mediaCardRepositoryProvider;

    Provider<DownloadCardRepository> downloadCardRepositoryProvider;

    Provider<GiftRepository> giftRepositoryProvider;

    Provider<MomentRepository> momentRepositoryProvider;

    /**
     * SingleCheck memoizes without locking; two threads racing on the first get may each create a
     * factory before one result is kept.
     */
    Provider<DeviceTokenRegistrationWorker_AssistedFactory> deviceTokenRegistrationWorkerFactoryProvider;

    Provider<PresenceWorker_AssistedFactory> presenceWorkerFactoryProvider;

    Provider<CallSignalingManager> callSignalingManagerProvider;

    /**
     * initialize runs inside the constructor, so by the time Builder.build returns every provider
     * field is non-null, even though no bound object has been built.
     */
    SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);

    }

    /**
     * Not memoized: each call asks the single MirrorDatabase for a WalletDao, and it is called
     * only while building WalletRepository.
     */
    private WalletDao walletDao() {
      return AppModule_ProvideWalletDaoFactory.provideWalletDao(provideDatabaseProvider.get());
    }

    /**
     * Like the next two helpers, called only while building ProfileRepository, so each runs once
     * per graph.
     */
    private ProfileDao profileDao() {
      return AppModule_ProvideProfileDaoFactory.provideProfileDao(provideDatabaseProvider.get());
    }

    private SearchUserDao searchUserDao() {
      return AppModule_ProvideSearchUserDaoFactory.provideSearchUserDao(provideDatabaseProvider.get());
    }

    private NotificationDao notificationDao() {
      return AppModule_ProvideNotificationDaoFactory.provideNotificationDao(provideDatabaseProvider.get());
    }

    /**
     * Called only while building ChatRepository; asking for it opens the database if nothing has
     * yet.
     */
    private ChatDao chatDao() {
      return AppModule_ProvideChatDaoFactory.provideChatDao(provideDatabaseProvider.get());
    }

    /**
     * Assigns every provider field without calling get on any of them, since SwitchingProviders
     * read fields lazily. The ordering rule that matters is DelegateFactory's: setDelegate must
     * run exactly once and before the first get, or it throws IllegalStateException. The ids do
     * not follow field order, e.g. preferenceStorageProvider uses id 7 and authTokenStoreProvider
     * id 6.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      // Worked chain: authTokenStoreProvider.get() runs case 6, which calls
      // preferenceStorageProvider.get() to run case 7 and build PreferenceStorage from the
      // application Context; both results are then memoized, so later readers of either get those
      // instances.
      this.preferenceStorageProvider = DoubleCheck.provider(new SwitchingProvider<PreferenceStorage>(singletonCImpl, 7));
      this.authTokenStoreProvider = DoubleCheck.provider(new SwitchingProvider<AuthTokenStore>(singletonCImpl, 6));
      this.provideFirebaseAuthProvider = DoubleCheck.provider(new SwitchingProvider<FirebaseAuth>(singletonCImpl, 9));
      this.authTokenProvider = DoubleCheck.provider(new SwitchingProvider<AuthTokenProvider>(singletonCImpl, 8));
      this.authEventBusProvider = DoubleCheck.provider(new SwitchingProvider<AuthEventBus>(singletonCImpl, 10));
      this.authInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<AuthInterceptor>(singletonCImpl, 5));
      this.connectivityInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<ConnectivityInterceptor>(singletonCImpl, 11));
      this.provideLoggingInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<HttpLoggingInterceptor>(singletonCImpl, 12));
      // One OkHttpClient per graph, shared by Retrofit, ChatWebSocketClient, ChatRepository,
      // ChatViewModel and MirrorApplication; its first get builds AuthInterceptor,
      // ConnectivityInterceptor and the logging interceptor.
      this.provideOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 4));
      this.provideRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 3));
      this.provideChatApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<ChatApiService>(singletonCImpl, 2));
      // One MirrorDatabase per graph; the DAO helpers and the repositories taking the database all
      // read through this provider.
      this.provideDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<MirrorDatabase>(singletonCImpl, 13));
      this.provideGsonProvider = DoubleCheck.provider(new SwitchingProvider<Gson>(singletonCImpl, 15));
      this.chatWebSocketClientProvider = DoubleCheck.provider(new SwitchingProvider<ChatWebSocketClient>(singletonCImpl, 14));
      this.sessionManagerProvider = DoubleCheck.provider(new SwitchingProvider<SessionManager>(singletonCImpl, 18));
      this.provideApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<ApiService>(singletonCImpl, 20));
      this.walletRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<WalletRepository>(singletonCImpl, 19));
      this.appLifecycleObserverProvider = DoubleCheck.provider(new SwitchingProvider<AppLifecycleObserver>(singletonCImpl, 17));
      // Bound late through a delegate because its dependencies refer back to it.
      this.chatRepositoryProvider = new DelegateFactory<ChatRepository>();
      // ChatConnectionManager is later handed the chatRepositoryProvider field itself, already the
      // placeholder here, so it holds an object that resolves to the one ChatRepository once
      // setDelegate has run.
      this.chatConnectionManagerProvider = DoubleCheck.provider(new SwitchingProvider<ChatConnectionManager>(singletonCImpl, 16));
      this.chatEventBusProvider = DoubleCheck.provider(new SwitchingProvider<ChatEventBus>(singletonCImpl, 21));
      this.notificationRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<NotificationRepository>(singletonCImpl, 23));
      this.profileRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ProfileRepository>(singletonCImpl, 22));
      // Attaches the memoized ChatRepository builder. ChatRepository's constructor needs
      // ChatConnectionManager and ProfileRepository, which receive this Provider; they must not
      // call get on it while being constructed, because the DoubleCheck is still empty then and
      // would start another ChatRepository, re-entering construction without end.
      DelegateFactory.setDelegate(chatRepositoryProvider, DoubleCheck.provider(new SwitchingProvider<ChatRepository>(singletonCImpl, 1)));
      // The factory object is memoized, but every create call on it builds a new worker.
      this.deviceTokenRegistrationWorkerFactoryProvider = SingleCheck.provider(new SwitchingProvider<DeviceTokenRegistrationWorker_AssistedFactory>(singletonCImpl, 0));
      this.presenceWorkerFactoryProvider = SingleCheck.provider(new SwitchingProvider<PresenceWorker_AssistedFactory>(singletonCImpl, 24));
      // CallSignalingManager needs ChatRepository, so its first get, whether from the service,
      // IncomingCallViewModel, AuthRepository or callSignalingManager(), may build the chat graph.
      this.callSignalingManagerProvider = DoubleCheck.provider(new SwitchingProvider<CallSignalingManager>(singletonCImpl, 25));
      // Second placeholder: FeedRepository takes AuthRepository's instance while AuthRepository
      // takes FeedRepository only as a Provider.
      this.authRepositoryProvider = new DelegateFactory<AuthRepository>();
      this.feedRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<FeedRepository>(singletonCImpl, 27));
      this.mediaCardRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MediaCardRepository>(singletonCImpl, 28));
      // Attaches the AuthRepository builder. Because FeedRepository's constructor calls
      // authRepositoryProvider.get(), AuthRepository must not call get on its
      // feedRepositoryProvider during construction, or each would keep starting the other.
      DelegateFactory.setDelegate(authRepositoryProvider, DoubleCheck.provider(new SwitchingProvider<AuthRepository>(singletonCImpl, 26)));
      this.downloadCardRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<DownloadCardRepository>(singletonCImpl, 29));
      this.giftRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<GiftRepository>(singletonCImpl, 30));
      this.momentRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MomentRepository>(singletonCImpl, 31));
    }

    /**
     * Hook declared by the component type; the work is done in injectMirrorApplication2.
     */
    @Override
    public void injectMirrorApplication(MirrorApplication mirrorApplication) {
      injectMirrorApplication2(mirrorApplication);
    }

    /**
     * Empty set, so this graph contributes no value to this Hilt setting.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return ImmutableSet.<Boolean>of();
    }

    /**
     * Each retained component gets a fresh builder holding this singleton component.
     */
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    /**
     * Each service gets a fresh builder holding this singleton component.
     */
    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * Lets code holding the component fetch the shared CallSignalingManager without field
     * injection; it returns the same memoized instance given to the service and
     * IncomingCallViewModel.
     */
    @Override
    public CallSignalingManager callSignalingManager() {
      return callSignalingManagerProvider.get();
    }

    /**
     * The worker factory is made first, then the OkHttpClient and AppLifecycleObserver gets build
     * the interceptors, AuthTokenStore, PreferenceStorage, AuthTokenProvider, FirebaseAuth,
     * AuthEventBus and SessionManager at application injection. WalletRepository is not built by
     * this step, since AppLifecycleObserver receives only its Provider, and the worker factories
     * are not built either, since the map holds their providers.
     */
    private MirrorApplication injectMirrorApplication2(MirrorApplication instance) {
      MirrorApplication_MembersInjector.injectWorkerFactory(instance, hiltWorkerFactory());
      MirrorApplication_MembersInjector.injectOkHttpClient(instance, provideOkHttpClientProvider.get());
      MirrorApplication_MembersInjector.injectAppLifecycleObserver(instance, appLifecycleObserverProvider.get());
      return instance;
    }

    /**
     * Maps fully qualified worker class names to their assisted-factory providers;
     * HiltWorkerFactory looks up the requested worker class name in this map, so each key must
     * match its worker's class name exactly. Only these two workers are listed.
     */
    private ImmutableMap<String, javax.inject.Provider<WorkerAssistedFactory<? extends ListenableWorker>>> workerFactoryMap(
        ) {
      return ImmutableMap.<String, javax.inject.Provider<WorkerAssistedFactory<? extends ListenableWorker>>>of("com.solrodor.app.push.DeviceTokenRegistrationWorker", (javax.inject.Provider) deviceTokenRegistrationWorkerFactoryProvider, "com.solrodor.app.presence.PresenceWorker", (javax.inject.Provider) presenceWorkerFactoryProvider);
    }

    /**
     * Builds a new HiltWorkerFactory around the map on each call; its only caller is
     * injectMirrorApplication2, so the application holds one.
     */
    private HiltWorkerFactory hiltWorkerFactory() {
      return WorkerFactoryModule_ProvideFactoryFactory.provideFactory(workerFactoryMap());
    }

    /**
     * Singleton-scope dispatcher covering ids 0 to 31; each case constructs its object from other
     * providers. Memoization comes from the DoubleCheck or SingleCheck wrapping in initialize, so
     * get itself builds a new object every time it runs.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      /**
       * The cast to T is unchecked, so a wrong id only surfaces as ClassCastException where the
       * result is used.
       */
      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // com.solrodor.app.push.DeviceTokenRegistrationWorker_AssistedFactory 
          // Returns a factory rather than a worker; the worker's dependencies are fetched each
          // time create runs, so creating the first DeviceTokenRegistrationWorker may build
          // ChatRepository and everything under it.
          return (T) new DeviceTokenRegistrationWorker_AssistedFactory() {
            @Override
            public DeviceTokenRegistrationWorker create(Context context, WorkerParameters params) {
              return new DeviceTokenRegistrationWorker(context, params, singletonCImpl.chatRepositoryProvider.get(), singletonCImpl.preferenceStorageProvider.get(), singletonCImpl.authTokenStoreProvider.get());
            }
          };

          case 1: // com.solrodor.app.data.repository.ChatRepository 
          // Java evaluates these ten arguments left to right, so a first build runs:
          // ChatApiService, which builds Retrofit and OkHttpClient; chatDao(), which opens the
          // database; ChatWebSocketClient; ChatConnectionManager with AppLifecycleObserver and a
          // Provider back to ChatRepository; then ProfileRepository, which builds
          // NotificationRepository and WalletRepository on its way.
          return (T) new ChatRepository(singletonCImpl.provideChatApiServiceProvider.get(), singletonCImpl.chatDao(), singletonCImpl.chatWebSocketClientProvider.get(), singletonCImpl.chatConnectionManagerProvider.get(), singletonCImpl.chatEventBusProvider.get(), singletonCImpl.authTokenStoreProvider.get(), singletonCImpl.profileRepositoryProvider.get(), singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.walletRepositoryProvider.get(), singletonCImpl.sessionManagerProvider.get());

          case 2: // com.solrodor.app.data.remote.ChatApiService 
          // ChatApiService and ApiService (case 20) both come from the one memoized Retrofit,
          // built on the shared OkHttpClient.
          return (T) NetworkModule_ProvideChatApiServiceFactory.provideChatApiService(singletonCImpl.provideRetrofitProvider.get());

          case 3: // retrofit2.Retrofit 
          return (T) NetworkModule_ProvideRetrofitFactory.provideRetrofit(singletonCImpl.provideOkHttpClientProvider.get());

          case 4: // okhttp3.OkHttpClient 
          // The three interceptors arrive as separate arguments; the order they run in is decided
          // inside provideOkHttpClient, not here.
          return (T) NetworkModule_ProvideOkHttpClientFactory.provideOkHttpClient(singletonCImpl.authInterceptorProvider.get(), singletonCImpl.connectivityInterceptorProvider.get(), singletonCImpl.provideLoggingInterceptorProvider.get());

          case 5: // com.solrodor.app.data.network.AuthInterceptor 
          // AuthInterceptor shares its AuthTokenStore, AuthTokenProvider and AuthEventBus
          // instances with the rest of the graph.
          return (T) new AuthInterceptor(singletonCImpl.authTokenStoreProvider.get(), singletonCImpl.authTokenProvider.get(), singletonCImpl.authEventBusProvider.get());

          case 6: // com.solrodor.app.data.network.AuthTokenStore 
          // AuthTokenStore is built on the one PreferenceStorage that WalletRepository,
          // AuthRepository and WalletViewModel also receive.
          return (T) new AuthTokenStore(singletonCImpl.preferenceStorageProvider.get());

          case 7: // com.solrodor.app.data.local.PreferenceStorage 
          return (T) new PreferenceStorage(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 8: // com.solrodor.app.data.network.AuthTokenProvider 
          return (T) new AuthTokenProvider(singletonCImpl.provideFirebaseAuthProvider.get());

          case 9: // com.google.firebase.auth.FirebaseAuth 
          // FirebaseAuth comes from AppModule's factory and, through DoubleCheck, is fetched once
          // per graph.
          return (T) AppModule_ProvideFirebaseAuthFactory.provideFirebaseAuth();

          case 10: // com.solrodor.app.auth.AuthEventBus 
          // No dependencies; the DoubleCheck wrapper is what makes MainActivity, AuthInterceptor
          // and SettingsViewModel share one bus.
          return (T) new AuthEventBus();

          case 11: // com.solrodor.app.data.network.ConnectivityInterceptor 
          return (T) new ConnectivityInterceptor(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 12: // okhttp3.logging.HttpLoggingInterceptor 
          return (T) NetworkModule_ProvideLoggingInterceptorFactory.provideLoggingInterceptor();

          case 13: // com.solrodor.app.data.local.MirrorDatabase 
          // The database is opened from the application Context; each DAO helper and each
          // repository taking MirrorDatabase reaches this one instance.
          return (T) AppModule_ProvideDatabaseFactory.provideDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 14: // com.solrodor.app.network.ChatWebSocketClient 
          // Receives the shared OkHttpClient and Gson instances rather than separate ones.
          return (T) new ChatWebSocketClient(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideGsonProvider.get());

          case 15: // com.google.gson.Gson 
          return (T) AppModule_ProvideGsonFactory.provideGson();

          case 16: // com.solrodor.app.network.ChatConnectionManager 
          // Takes chatRepositoryProvider as a Provider, not an instance; this is one back edge of
          // the ChatRepository cycle, so ChatConnectionManager reaches the repository only when it
          // later calls get.
          return (T) new ChatConnectionManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.chatWebSocketClientProvider.get(), singletonCImpl.authTokenProvider.get(), singletonCImpl.provideFirebaseAuthProvider.get(), singletonCImpl.appLifecycleObserverProvider.get(), singletonCImpl.chatRepositoryProvider);

          case 17: // com.solrodor.app.utils.AppLifecycleObserver 
          // Receives walletRepositoryProvider itself, so building AppLifecycleObserver does not
          // build WalletRepository; that happens on the observer's first get, or earlier if
          // another binding asks for it.
          return (T) new AppLifecycleObserver(singletonCImpl.authTokenProvider.get(), singletonCImpl.sessionManagerProvider.get(), singletonCImpl.walletRepositoryProvider);

          case 18: // com.solrodor.app.utils.SessionManager 
          return (T) new SessionManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 19: // com.solrodor.app.data.repository.WalletRepository 
          // Takes walletDao(), so building WalletRepository opens the database if nothing else
          // has.
          return (T) new WalletRepository(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.walletDao(), singletonCImpl.sessionManagerProvider.get(), singletonCImpl.preferenceStorageProvider.get());

          case 20: // com.solrodor.app.data.network.ApiService 
          return (T) NetworkModule_ProvideApiServiceFactory.provideApiService(singletonCImpl.provideRetrofitProvider.get());

          case 21: // com.solrodor.app.push.ChatEventBus 
          // No dependencies; shared through DoubleCheck by MainActivity, the messaging service,
          // ChatRepository and the call and chat view models.
          return (T) new ChatEventBus();

          case 22: // com.solrodor.app.data.repository.ProfileRepository 
          // ProfileRepository gets the database, three DAOs from it and chatRepositoryProvider as
          // a Provider, which closes the other ChatRepository cycle, since ChatRepository's
          // constructor takes this repository's instance.
          return (T) new ProfileRepository(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.profileDao(), singletonCImpl.searchUserDao(), singletonCImpl.notificationDao(), singletonCImpl.notificationRepositoryProvider.get(), singletonCImpl.provideDatabaseProvider.get(), singletonCImpl.authTokenStoreProvider.get(), singletonCImpl.walletRepositoryProvider.get(), singletonCImpl.sessionManagerProvider.get(), singletonCImpl.chatRepositoryProvider, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 23: // com.solrodor.app.data.repository.NotificationRepository 
          // Reads the shared AppLifecycleObserver, so the first NotificationRepository build also
          // builds that observer, AuthTokenProvider and SessionManager if they do not yet exist.
          return (T) new NotificationRepository(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.provideDatabaseProvider.get(), singletonCImpl.appLifecycleObserverProvider.get());

          case 24: // com.solrodor.app.presence.PresenceWorker_AssistedFactory 
          // Same shape as case 0: a memoized factory whose create builds a fresh PresenceWorker,
          // fetching ChatRepository at that moment.
          return (T) new PresenceWorker_AssistedFactory() {
            @Override
            public PresenceWorker create(Context context, WorkerParameters params) {
              return new PresenceWorker(context, params, singletonCImpl.chatRepositoryProvider.get());
            }
          };

          case 25: // com.solrodor.app.push.CallSignalingManager 
          // Building CallSignalingManager requires ChatRepository, so the service's injection or
          // callSignalingManager() can be what first builds the chat graph.
          return (T) new CallSignalingManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.chatRepositoryProvider.get(), singletonCImpl.authTokenStoreProvider.get());

          case 26: // com.solrodor.app.data.repository.AuthRepository 
          // AuthRepository has fifteen arguments and touches most of the graph;
          // feedRepositoryProvider is the only one passed as a Provider rather than fetched here,
          // which lets FeedRepository depend on AuthRepository's instance.
          return (T) new AuthRepository(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.authTokenStoreProvider.get(), singletonCImpl.preferenceStorageProvider.get(), singletonCImpl.provideFirebaseAuthProvider.get(), singletonCImpl.provideDatabaseProvider.get(), singletonCImpl.chatRepositoryProvider.get(), singletonCImpl.notificationRepositoryProvider.get(), singletonCImpl.profileRepositoryProvider.get(), singletonCImpl.feedRepositoryProvider, singletonCImpl.walletRepositoryProvider.get(), singletonCImpl.mediaCardRepositoryProvider.get(), singletonCImpl.chatConnectionManagerProvider.get(), singletonCImpl.chatWebSocketClientProvider.get(), singletonCImpl.callSignalingManagerProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 27: // com.solrodor.app.data.repository.FeedRepository 
          // Calls authRepositoryProvider.get() through the DelegateFactory; if FeedRepository is
          // requested before AuthRepository, this is what builds AuthRepository.
          return (T) new FeedRepository(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.provideDatabaseProvider.get(), singletonCImpl.profileRepositoryProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.walletRepositoryProvider.get());

          case 28: // com.solrodor.app.data.repository.MediaCardRepository 
          // MediaCardRepository, DownloadCardRepository and GiftRepository each take the same
          // shared ApiService and WalletRepository pair.
          return (T) new MediaCardRepository(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.walletRepositoryProvider.get());

          case 29: // com.solrodor.app.data.repository.DownloadCardRepository 
          return (T) new DownloadCardRepository(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.walletRepositoryProvider.get());

          case 30: // com.solrodor.app.data.repository.GiftRepository 
          return (T) new GiftRepository(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.walletRepositoryProvider.get());

          case 31: // com.solrodor.app.data.repository.MomentRepository 
          // The smallest repository binding: only ApiService.
          return (T) new MomentRepository(singletonCImpl.provideApiServiceProvider.get());

          // Ids 0 to 31 all have cases; any other id throws AssertionError carrying the id.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
