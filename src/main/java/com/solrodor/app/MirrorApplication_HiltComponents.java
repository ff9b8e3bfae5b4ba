/*
 * Declares the app's dependency-injection graph as nested Dagger components. SingletonC is the
 * root, and any module with a subcomponents attribute makes that subcomponent a child of whichever
 * component installs the module. The resulting tree is: SingletonC over ActivityRetainedC and
 * ServiceC, ActivityRetainedC over ActivityC and ViewModelC, ActivityC over FragmentC and ViewC,
 * and FragmentC over ViewWithFragmentC. Children see every binding of their ancestors, so anything
 * bound in AppModule or NetworkModule can reach any activity, service or view model. Hilt's
 * component managers reach each child through the builder interface bound in its builder module.
 */
package com.solrodor.app;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import com.solrodor.app.auth.FirebaseAuthViewModel_HiltModules;
import com.solrodor.app.data.network.NetworkModule;
import com.solrodor.app.di.AppModule;
import com.solrodor.app.presence.PresenceWorker_HiltModule;
import com.solrodor.app.push.CallSignalingEntryPoint;
import com.solrodor.app.push.DeviceTokenRegistrationWorker_HiltModule;
import com.solrodor.app.push.MirrorFirebaseMessagingService_GeneratedInjector;
import com.solrodor.app.ui.chat.CallActivity_GeneratedInjector;
import com.solrodor.app.ui.chat.CallCardViewModel_HiltModules;
import com.solrodor.app.ui.chat.CallViewModel_HiltModules;
import com.solrodor.app.ui.chat.ChatListViewModel_HiltModules;
import com.solrodor.app.ui.chat.ChatViewModel_HiltModules;
import com.solrodor.app.ui.chat.IncomingCallActivity_GeneratedInjector;
import com.solrodor.app.ui.chat.IncomingCallViewModel_HiltModules;
import com.solrodor.app.viewmodel.AuthViewModel_HiltModules;
import com.solrodor.app.viewmodel.DownloadCardViewModel_HiltModules;
import com.solrodor.app.viewmodel.FeedViewModel_HiltModules;
import com.solrodor.app.viewmodel.FriendsListViewModel_HiltModules;
import com.solrodor.app.viewmodel.GiftListViewModel_HiltModules;
import com.solrodor.app.viewmodel.MediaCardViewModel_HiltModules;
import com.solrodor.app.viewmodel.MessageRequestsViewModel_HiltModules;
import com.solrodor.app.viewmodel.MomentsViewModel_HiltModules;
import com.solrodor.app.viewmodel.NotificationViewModel_HiltModules;
import com.solrodor.app.viewmodel.PhotoPostComposerViewModel_HiltModules;
import com.solrodor.app.viewmodel.ProfileViewModel_HiltModules;
import com.solrodor.app.viewmodel.PublicProfileViewModel_HiltModules;
import com.solrodor.app.viewmodel.SearchViewModel_HiltModules;
import com.solrodor.app.viewmodel.SessionsViewModel_HiltModules;
import com.solrodor.app.viewmodel.SettingsViewModel_HiltModules;
import com.solrodor.app.viewmodel.VideoPostComposerViewModel_HiltModules;
import com.solrodor.app.viewmodel.wallet.WalletViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import jakarta.inject.Singleton;

public final class MirrorApplication_HiltComponents {
  /**
   * Private constructor, so the class cannot be instantiated from outside and only serves as a
   * holder for the nested modules and components.
   */
  private MirrorApplication_HiltComponents() {
  }

  /**
   * Listing ViewWithFragmentC as a subcomponent here makes it a child of FragmentC, the only
   * component that installs this module.
   */
  @Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    /**
     * Aliases Hilt's generic builder type to this subcomponent's own Builder, so a request for
     * ViewWithFragmentComponentBuilder yields one that builds ViewWithFragmentC; the other builder
     * modules below follow the same pattern.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed by ActivityC, so each fragment's component has its host activity's component as
   * parent.
   */
  @Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Also installed by ActivityC, making ViewC a sibling of FragmentC for views attached directly
   * to an activity.
   */
  @Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed by ActivityRetainedC rather than ActivityC, so view models are built from the
   * retained scope and cannot depend on activity-scoped bindings.
   */
  @Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed by ActivityRetainedC, so each ActivityC is created under the retained component,
   * which outlives configuration changes.
   */
  @Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed by SingletonC, so retained components hang directly off the application component.
   */
  @Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed by SingletonC, so ServiceC sees only application-wide bindings and none from
   * activities.
   */
  @Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Leaf component for views inside fragments; it adds no modules, so it offers only what
   * FragmentC and its ancestors bind.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Implementing the fragment view-model-factory entry point and the view-with-fragment builder
   * entry point lets Hilt fetch those objects from a fragment's component.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Leaf component for views attached directly to an activity; it installs no modules of its own.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Each BindsModule adds its view model's provider to the map that HiltViewModelFactory reads
   * through ViewModelFactoriesEntryPoint. A view model listed here also needs its KeyModule in
   * ActivityRetainedC, or the factory will not treat it as injectable. A fresh ViewModelC is built
   * for each view model, so bindings scoped to it are per view model.
   */
  @Subcomponent(
      modules = {
        AuthViewModel_HiltModules.BindsModule.class,
        CallCardViewModel_HiltModules.BindsModule.class,
        CallViewModel_HiltModules.BindsModule.class,
        ChatListViewModel_HiltModules.BindsModule.class,
        ChatViewModel_HiltModules.BindsModule.class,
        DownloadCardViewModel_HiltModules.BindsModule.class,
        FeedViewModel_HiltModules.BindsModule.class,
        FirebaseAuthViewModel_HiltModules.BindsModule.class,
        FriendsListViewModel_HiltModules.BindsModule.class,
        GiftListViewModel_HiltModules.BindsModule.class,
        HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
        IncomingCallViewModel_HiltModules.BindsModule.class,
        MediaCardViewModel_HiltModules.BindsModule.class,
        MessageRequestsViewModel_HiltModules.BindsModule.class,
        MomentsViewModel_HiltModules.BindsModule.class,
        NotificationViewModel_HiltModules.BindsModule.class,
        PhotoPostComposerViewModel_HiltModules.BindsModule.class,
        ProfileViewModel_HiltModules.BindsModule.class,
        PublicProfileViewModel_HiltModules.BindsModule.class,
        SearchViewModel_HiltModules.BindsModule.class,
        SessionsViewModel_HiltModules.BindsModule.class,
        SettingsViewModel_HiltModules.BindsModule.class,
        VideoPostComposerViewModel_HiltModules.BindsModule.class,
        WalletViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * The three activity injectors let MainActivity, CallActivity and IncomingCallActivity receive
   * their fields. The entry points let Hilt obtain the activity's default view model factory and
   * the builders for its fragment and view children.
   */
  @Subcomponent(
      modules = {
        HiltWrapper_ActivityModule.class,
        HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
        FragmentCBuilderModule.class,
        ViewCBuilderModule.class
      }
  )
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      CallActivity_GeneratedInjector, IncomingCallActivity_GeneratedInjector, ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Each KeyModule adds its view model's key to the set that the factory checks, so this list and
   * the one in ViewModelC must stay in step; both currently name the same 23 view models. The
   * lifecycle and SavedStateHandle wrapper modules supply objects tied to the retained activity.
   */
  @Subcomponent(
      modules = {
        AuthViewModel_HiltModules.KeyModule.class,
        CallCardViewModel_HiltModules.KeyModule.class,
        CallViewModel_HiltModules.KeyModule.class,
        ChatListViewModel_HiltModules.KeyModule.class,
        ChatViewModel_HiltModules.KeyModule.class,
        DownloadCardViewModel_HiltModules.KeyModule.class,
        FeedViewModel_HiltModules.KeyModule.class,
        FirebaseAuthViewModel_HiltModules.KeyModule.class,
        FriendsListViewModel_HiltModules.KeyModule.class,
        GiftListViewModel_HiltModules.KeyModule.class,
        HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
        HiltWrapper_ActivitySavedStateHandleModule.class,
        IncomingCallViewModel_HiltModules.KeyModule.class,
        MediaCardViewModel_HiltModules.KeyModule.class,
        MessageRequestsViewModel_HiltModules.KeyModule.class,
        ActivityCBuilderModule.class,
        ViewModelCBuilderModule.class,
        MomentsViewModel_HiltModules.KeyModule.class,
        NotificationViewModel_HiltModules.KeyModule.class,
        PhotoPostComposerViewModel_HiltModules.KeyModule.class,
        ProfileViewModel_HiltModules.KeyModule.class,
        PublicProfileViewModel_HiltModules.KeyModule.class,
        SearchViewModel_HiltModules.KeyModule.class,
        SessionsViewModel_HiltModules.KeyModule.class,
        SettingsViewModel_HiltModules.KeyModule.class,
        VideoPostComposerViewModel_HiltModules.KeyModule.class,
        WalletViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Service component with a single injector, for the messaging service; it installs no modules,
   * so the service can receive only bindings reachable from SingletonC.
   */
  @Subcomponent
  public abstract static class ServiceC implements MirrorFirebaseMessagingService_GeneratedInjector,
      ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Root application component. The worker factory module and the two worker modules let
   * WorkManager workers be injected, and the two builder modules add the retained and service
   * children. Both Singleton annotations are present so bindings scoped with either the jakarta or
   * javax variant may live here. CallSignalingEntryPoint lets code that is not injected pull
   * bindings from this component.
   */
  @Component(
      modules = {
        AppModule.class,
        ApplicationContextModule.class,
        DeviceTokenRegistrationWorker_HiltModule.class,
        HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
        HiltWrapper_WorkerFactoryModule.class,
        ActivityRetainedCBuilderModule.class,
        ServiceCBuilderModule.class,
        NetworkModule.class,
        PresenceWorker_HiltModule.class
      }
  )
  @Singleton
  @javax.inject.Singleton
  public abstract static class SingletonC implements MirrorApplication_GeneratedInjector,
      CallSignalingEntryPoint, FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent,
      GeneratedComponent {
  }
}
