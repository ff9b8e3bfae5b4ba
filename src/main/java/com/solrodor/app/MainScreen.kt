/*
 * Hosts the whole UI flow: a splash that runs once per saved state, then a column with the
 * connectivity banner above a NavHost of string routes. The activity's injected fields supply the
 * event buses, the token store and the repositories used by the screens and effects. Three effects
 * run alongside it: chat events from first composition on, auth events with navigation forced to
 * the main thread, and a one-time jump to the screen named by the launching intent's extras.
 * routeOfType and openTab turn push types, notification rows and tab destinations into the same
 * route strings.
 */
package com.solrodor.app

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.solrodor.app.ui.chat.CallCardScreen
import com.solrodor.app.ui.chat.ChatListScreen
import com.solrodor.app.ui.chat.ChatListViewModel
import com.solrodor.app.ui.chat.ChatScreen
import com.solrodor.app.ui.components.LoadingDotsLine
import com.solrodor.app.ui.components.MirrorLogo
import com.solrodor.app.ui.components.MirrorNavDestination
import com.solrodor.app.ui.components.NetworkConnectivityBanner
import com.solrodor.app.ui.friends.FriendsListScreen
import com.solrodor.app.ui.home.HomeScreen
import com.solrodor.app.ui.home.PhotoPostComposerScreen
import com.solrodor.app.ui.home.VideoPostComposerScreen
import com.solrodor.app.ui.login.LoginScreen
import com.solrodor.app.ui.moments.MomentViewerScreen
import com.solrodor.app.ui.moments.MomentsCaptureScreen
import com.solrodor.app.ui.moments.MomentsGridScreen
import com.solrodor.app.ui.profile.EditProfileScreen
import com.solrodor.app.ui.profile.GiftClaimScreen
import com.solrodor.app.ui.profile.GiftListScreen
import com.solrodor.app.ui.profile.MessageRequestsScreen
import com.solrodor.app.ui.profile.NotificationsScreen
import com.solrodor.app.ui.profile.ProfileScreen
import com.solrodor.app.ui.profile.PublicProfileScreen
import com.solrodor.app.ui.profile.SetupProfileScreen
import com.solrodor.app.ui.search.SearchScreen
import com.solrodor.app.ui.settings.SessionsScreen
import com.solrodor.app.ui.settings.SettingsScreen
import com.solrodor.app.ui.theme.Onyx
import com.solrodor.app.ui.wallet.WalletScreen
import com.solrodor.app.viewmodel.GiftListViewModel
import com.solrodor.app.viewmodel.MessageRequestsViewModel
import com.solrodor.app.viewmodel.ProfileViewModel
import com.solrodor.app.viewmodel.SettingsViewModel
import com.solrodor.app.viewmodel.wallet.WalletViewModel
import com.solrodor.app.viewmodel.FriendsListViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The splash, then the screens under the offline banner. Signed in, the start is Home, else login;
 * a push's `type` extra opens the screen it names. Auth events (logout goes to "login") and chat
 * events (an incoming call) are collected while this is shown.
 */
@Composable
internal fun MainScreen(activity: MainActivity) {
    val context = LocalContext.current
    // Saved across configuration changes and process recreation, so rotating the screen does not
    // replay the splash.
    var splashDone by rememberSaveable { mutableStateOf(false) }
    // Placed before the early return, so this effect keeps its slot in composition and keeps
    // collecting through the switch from splash to navigation. Keyed on Unit, it restarts only
    // when MainScreen leaves and re-enters composition.
    LaunchedEffect(Unit) { collectChatEvents(activity.eventBus, context) }
    if (!splashDone) {
        Splash(onFinished = { splashDone = true })
        return
    }
    val navController = rememberNavController()
    // Read once and saved. Later sign-in changes move between routes by navigating; they do not
    // pick a new start route.
    val signedIn = rememberSaveable { activity.authTokenStore.isLoggedIn }
    Column(Modifier.fillMaxSize()) {
        NetworkConnectivityBanner()
        MainNavHost(navController, activity, if (signedIn) "home" else "login")
    }
    // Navigation must happen on the main thread, also where an effect resumes elsewhere (a test's dispatcher).
    LaunchedEffect(navController) {
        // Keyed on navController, which rememberNavController keeps across recompositions, so
        // collection starts once per controller.
        withContext(Dispatchers.Main.immediate) { collectAuthEvents(activity.authEventBus, activity.authRepository, navController) }
    }
    // Saved so that a recreated activity still holding the same intent does not push the route a
    // second time.
    var pushHandled by rememberSaveable { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        if (pushHandled) return@LaunchedEffect
        pushHandled = true
        val intent = activity.intent
        // A chat push builds its route from chatId and fromUid; for example, chatId c1 and fromUid
        // u2 give chat/c1/u2. Every other type goes through routeOfType, so message_request gives
        // requests, and an unknown or absent type gives null.
        val pushRoute = if (intent.getStringExtra("type") == "chat_message") {
            "chat/${intent.getStringExtra("chatId")}/${intent.getStringExtra("fromUid")}"
        } else routeOfType(intent.getStringExtra("type"), intent.getStringExtra("fromUid"))
        // Nothing is pushed when signed out, so a push opened before login just shows the login
        // screen. The pushed route sits on top of the start route, so back returns to the start
        // route.
        if (signedIn && pushRoute != null) navController.navigate(pushRoute)
    }
}

/** The screen that a push's or a notification's type names, where the tree has it; [fromUid] is the user it names. */
internal fun routeOfType(type: String?, fromUid: String? = null): String? = when (type) {
    "message_request" -> "requests"
    "catalog_gift" -> "gifts"
    "post_gift_credit" -> "wallet"
    "message_request_accepted", "message_request_rejected" -> fromUid?.let { "user/$it" }
    else -> null
}

/** The tabs that have screens; the composers open over the screen that leads to them. */
private fun NavHostController.openTab(destination: MirrorNavDestination) {
    // Composer destinations push their screen on top of the current one and return early, skipping
    // the tab options below.
    val route = when (destination) {
        MirrorNavDestination.PhotoComposer -> return navigate("compose/photo")
        MirrorNavDestination.VideoComposer -> return navigate("compose/video")
        MirrorNavDestination.Home -> "home"
        MirrorNavDestination.Search -> "search"
        MirrorNavDestination.Chat -> "chats"
        MirrorNavDestination.Wallet -> "wallet"
        MirrorNavDestination.Profile -> "profile"
        MirrorNavDestination.Notifications -> "notifications"
    }
    // popUpTo home drops everything above home before the tab is pushed, so tabs never pile up,
    // and launchSingleTop stops a second copy of a tab that is already on top. For example, home,
    // search, user/x followed by Profile leaves home, profile.
    navigate(route) {
        popUpTo("home")
        launchSingleTop = true
    }
}

@Composable
private fun MainNavHost(navController: NavHostController, activity: MainActivity, startRoute: String) {
    // Shared by most screens. popBackStack's boolean result is dropped, so the callback does
    // nothing when there is nothing to pop.
    val back: () -> Unit = { navController.popBackStack() }
    // Another user's profile; your own uid opens Profile.
    val openUser: (String) -> Unit = { uid ->
        if (uid == activity.authTokenStore.getUid()) navController.openTab(MirrorNavDestination.Profile) else navController.navigate("user/$uid")
    }
    // Moment routes carry only the owner's uid, so every caller passes a uid and ignores the
    // second lambda argument.
    val openMoment: (String) -> Unit = { uid -> navController.navigate("moment/$uid") }
    NavHost(navController, startDestination = startRoute) {
        composable("login") {
            // Login is popped inclusively, so back from home or setup cannot return to it. New
            // users go to setup first.
            LoginScreen(hiltViewModel(), onSignedIn = { isNewUser ->
                navController.navigate(if (isNewUser) "setup" else "home") { popUpTo("login") { inclusive = true } }
            })
        }
        composable("setup") {
            // Setup is removed the same way, so back from home does not reopen the form.
            SetupProfileScreen(hiltViewModel(), onComplete = {
                navController.navigate("home") { popUpTo("setup") { inclusive = true } }
            })
        }
        composable("home") {
            HomeScreen(
                viewModel = hiltViewModel(),
                hiddenPostDao = activity.profileRepository.database.hiddenPostDao(),
                onNavigate = { navController.openTab(it) },
                onUserClick = openUser,
                onMomentClick = { uid, _ -> openMoment(uid) },
                onAddMomentClick = { navController.navigate("capture") },
                onMomentsClick = { navController.navigate("moments") }
            )
        }
        composable("profile") {
            val viewModel: ProfileViewModel = hiltViewModel()
            val notifications = activity.profileRepository.notificationRepository
            // remember keeps the same flow object across recompositions, so collectAsState does
            // not resubscribe. The count shows 0 until the first value arrives.
            val unreadCount by remember { notifications.unreadCount }.collectAsState(0)
            val messageRequestCount by remember { notifications.messageRequestCount }.collectAsState(0)
            // Runs each time the profile destination enters composition, for example on returning
            // from edit or settings, and then asks for a fresh unread count.
            LaunchedEffect(Unit) {
                viewModel.onScreenStarted()
                notifications.refreshUnreadCount()
            }
            ProfileScreen(
                viewModel = viewModel,
                unreadCount = unreadCount,
                messageRequestCount = messageRequestCount,
                onNavigate = { navController.openTab(it) },
                onEditProfile = { navController.navigate("edit") },
                onSettings = { navController.navigate("settings") },
                onNotifications = { navController.navigate("notifications") },
                onGiftsClick = { navController.navigate("gifts") },
                onFriendsClick = { navController.navigate("friends") },
                onRequestsClick = { navController.navigate("requests") },
                onUserClick = openUser,
                onMomentClick = { uid, _ -> openMoment(uid) }
            )
        }
        composable("edit") {
            // The form starts from the profile that Profile shows, and refetches it itself.
            val profileEntry = remember(it) { navController.getBackStackEntry("profile") }
            // The view model scoped to profile is shared, so the form starts from the values
            // Profile already loaded. A null profile fills the fields with empty strings and no
            // avatar.
            val profile = hiltViewModel<ProfileViewModel>(profileEntry).profile.value
            EditProfileScreen(
                hiltViewModel(), profile?.username ?: "", profile?.bio ?: "", profile?.gender ?: "",
                profile?.birthday ?: "", profile?.avatarUrl, onBack = back
            )
        }
        composable("settings") {
            val viewModel: SettingsViewModel = hiltViewModel()
            // Logout and account deletion only call the view model; no route change happens in
            // these callbacks.
            SettingsScreen(
                viewModel,
                onBack = back,
                onActiveSessions = { navController.navigate("sessions") },
                onLogout = { viewModel.logout() },
                onDeleteAccount = { viewModel.deleteAccount() }
            )
        }
        composable("sessions") { SessionsScreen(hiltViewModel(), onBack = back) }
        composable("notifications") {
            // A click on a notification is ignored when routeOfType does not map its type, or when
            // a request answer has no fromUid.
            NotificationsScreen(
                hiltViewModel(),
                onNavigate = { navController.openTab(it) },
                onBack = back,
                onNotificationClick = { notification -> routeOfType(notification.type, notification.fromUid)?.let { navController.navigate(it) } },
                onUserClick = openUser
            )
        }
        composable("gifts") {
            GiftListScreen(hiltViewModel(), onBack = back, onClaimSuccess = { navController.navigate("gifts/claim") })
        }
        composable("gifts/claim") {
            // The claim's result is in the gift list's view model.
            val giftsEntry = remember(it) { navController.getBackStackEntry("gifts") }
            GiftClaimScreen(hiltViewModel<GiftListViewModel>(giftsEntry), onBack = back)
        }
        composable("friends") {
            val viewModel: FriendsListViewModel = hiltViewModel()
            LaunchedEffect(Unit) { viewModel.onScreenStarted() }
            FriendsListScreen(viewModel, onBack = back, onUserClick = { openUser(it.uid) }, onMomentClick = { uid, _ -> openMoment(uid) }, onChatNavigate = { chatId, otherUid ->
                navController.navigate("chat/$chatId/$otherUid")
            })
        }
        composable("requests") {
            val viewModel: MessageRequestsViewModel = hiltViewModel()
            MessageRequestsScreen(
                viewModel,
                onBack = back,
                onConfirm = { viewModel.confirmRequest(it) },
                onReject = { viewModel.rejectRequest(it.uid) },
                onOpenProfile = { openUser(it.uid) }
            )
        }
        composable("search") {
            SearchScreen(hiltViewModel(), onNavigate = { navController.openTab(it) }, onUserClick = { openUser(it.uid) }, onMomentClick = { uid, _ -> openMoment(uid) })
        }
        composable("wallet") {
            val viewModel: WalletViewModel = hiltViewModel()
            LaunchedEffect(Unit) { viewModel.onScreenStarted() }
            WalletScreen(viewModel, onNavigate = { navController.openTab(it) })
        }
        // The three hiltViewModel calls resolve to the types that PublicProfileScreen's parameters
        // declare. A missing uid argument becomes an empty string.
        composable("user/{targetUid}") { entry ->
            PublicProfileScreen(
                hiltViewModel(), hiltViewModel(), hiltViewModel(), entry.arguments?.getString("targetUid").orEmpty(), onBack = back,
                onOpenChat = { chatId, otherUid -> navController.navigate("chat/$chatId/$otherUid") },
                onMomentClick = { uid, _ -> openMoment(uid) }
            )
        }
        // Moment cells open the viewer by the moment owner's uid, not by the moment itself.
        composable("moments") { MomentsGridScreen(hiltViewModel(), onMomentClick = { moment, _ -> openMoment(moment.uid) }, onBack = back) }
        composable("moment/{uid}") {
            MomentViewerScreen(hiltViewModel(), it.arguments?.getString("uid").orEmpty(), onClose = back, onUserClick = openUser)
        }
        // Posting pops the composer just like back, returning to the screen that opened it.
        composable("compose/photo") { PhotoPostComposerScreen(hiltViewModel(), onBack = back, onPosted = back) }
        composable("compose/video") { VideoPostComposerScreen(hiltViewModel(), onBack = back, onPosted = back) }
        composable("capture") { MomentsCaptureScreen(hiltViewModel(), onBack = back, onUploaded = back) }
        composable("cards") { CallCardScreen(hiltViewModel()) }
        composable("chats") {
            val viewModel: ChatListViewModel = hiltViewModel()
            LaunchedEffect(Unit) { viewModel.onScreenStarted() }
            ChatListScreen(
                viewModel,
                onNavigate = { navController.openTab(it) },
                onOpenChat = { chatId, otherUid -> navController.navigate("chat/$chatId/$otherUid") },
                onMomentClick = { uid, _ -> openMoment(uid) },
                onViewProfile = openUser
            )
        }
        // The route's chatId and otherUid are not read here; this destination only passes a view
        // model and the two callbacks.
        composable("chat/{chatId}/{otherUid}") {
            ChatScreen(hiltViewModel(), onBack = back, onNavigateToCards = { navController.navigate("cards") })
        }
    }
}

/** The logo grows in, then the dots and the logo fade out. */
@Composable
private fun Splash(onFinished: () -> Unit) {
    val logoScale = remember { Animatable(0.6f) }
    val logoAlpha = remember { Animatable(1f) }
    val dotsAlpha = remember { Animatable(1f) }
    // The three animation calls are awaited in order, so onFinished fires only after the last one
    // returns.
    LaunchedEffect(Unit) {
        animateLogoScale(logoScale)
        animateDotsAlpha(dotsAlpha)
        animateLogoAlpha(logoAlpha)
        onFinished()
    }
    Box(Modifier.fillMaxSize().background(Onyx), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Scale starts at 0.6 and is applied through graphicsLayer, so the logo's layout size
            // stays fixed while it grows.
            MirrorLogo(Modifier.graphicsLayer { scaleX = logoScale.value; scaleY = logoScale.value }, alpha = logoAlpha.value)
            LoadingDotsLine(Modifier.graphicsLayer { alpha = dotsAlpha.value })
        }
    }
}
