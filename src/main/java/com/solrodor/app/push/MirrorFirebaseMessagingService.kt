/*
 * Receives Firebase Cloud Messaging data pushes for the signed-in user and turns them into local
 * notifications, repository refreshes and in-app events. onMessageReceived drops empty payloads,
 * pushes that arrive while signed out and pushes addressed to another uid, then dispatches on the
 * "type" field to one handler per kind. Chat and social handlers build text from string resources
 * and post it through showNotification, which creates the channel first if needed. Call handlers
 * pass incoming or dismissed calls to CallSignalingManager and publish ChatEvent values on the
 * injected bus. Suspend work runs on a shared background scope, so the callback returns without
 * waiting for it.
 */
package com.solrodor.app.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.RemoteMessage
import com.solrodor.app.MainActivity
import com.solrodor.app.R
import com.solrodor.app.data.model.CallEvent
import com.solrodor.app.data.model.CallType
import com.solrodor.app.data.network.AuthTokenStore
import com.solrodor.app.data.repository.ChatRepository
import com.solrodor.app.data.repository.NotificationRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@AndroidEntryPoint
class MirrorFirebaseMessagingService : Hilt_MirrorFirebaseMessagingService() {

    @Inject lateinit var authTokenStore: AuthTokenStore
    @Inject lateinit var chatRepository: ChatRepository
    @Inject lateinit var eventBus: ChatEventBus
    @Inject lateinit var notificationRepository: NotificationRepository
    @Inject lateinit var callSignalingManager: CallSignalingManager

    /**
     * Shared by all handlers for background work; with SupervisorJob, a failure in one launched
     * coroutine does not cancel the others.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * A rotated token is registered through a background worker only while logged in; when signed
     * out nothing is queued.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        if (authTokenStore.isLoggedIn) {
            DeviceTokenRegistrationWorker.enqueue(applicationContext)
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        val data = message.data
        // Pushes with an empty data map are ignored entirely.
        if (data.isEmpty()) return

        // Both a non-empty stored uid and the logged-in flag are required; if either is missing
        // the push is dropped.
        val signedInUid = authTokenStore.getUid()
        if (signedInUid.isNullOrEmpty() || !authTokenStore.isLoggedIn) {
            Log.w("FCM", "Dropped FCM message: user is signed out")
            return
        }

        // Accepts the camelCase or snake_case key. A missing or empty recipient is treated as
        // meant for the current user; only a non-empty mismatch, e.g. "u2" while signed in as
        // "u1", is dropped.
        val recipientUid = data["recipientUid"] ?: data["recipient_uid"]
        if (!recipientUid.isNullOrEmpty() && recipientUid != signedInUid) {
            Log.w("FCM", "Dropped FCM message: recipientUid ($recipientUid) != current signed-in uid ($signedInUid)")
            return
        }

        val type = data["type"]
        val from = message.from
        Log.d("FCM", "Message received for $signedInUid. Type: $type | From: $from")

        // Types not listed here, or a missing type, match no branch and the push has no effect.
        when (type) {
            "chat_message" -> handleChatMessage(data)
            "call_start" -> handleCallStart(data)
            "call_answer" -> handleCallAnswer(data)
            "call_cancel" -> handleCallCancel(data)
            "call_end" -> handleCallEnd(data)
            "post_expired", "text_post_expired", "photo_post_expired", "video_post_expired",
            "post_gift", "catalog_gift", "post_gift_credit",
            "message_request", "message_request_accepted", "message_request_rejected" -> {
                handleSocialNotification(data)
            }
            "call_low_credit_warning" -> handleLowCreditWarning(data)
        }
    }

    /**
     * Refreshes the unread badge in the background, picks a title and body for the social type,
     * and posts a notification whose tap opens MainActivity with the payload's type, postId,
     * fromUid and chatId.
     */
    private fun handleSocialNotification(data: Map<String,String>) {
        val type = data["type"] ?: return
        val senderName = data["senderName"] ?: "User"
        
        // Refresh unread count badge
        serviceScope.launch {
            notificationRepository.refreshUnreadCount()
        }

        // Each branch yields a title and body pair; missing numeric fields such as amount or count
        // are formatted as "0".
        val (title, body) = when (type) {
            "message_request" -> Pair(
                getString(R.string.notification_message_request_title),
                getString(R.string.notification_message_request_body, senderName)
            )
            "message_request_accepted" -> Pair(
                getString(R.string.notification_message_request_accepted_title),
                getString(R.string.notification_message_request_accepted_body, senderName)
            )
            "message_request_rejected" -> Pair(
                getString(R.string.notification_request_rejected_title),
                getString(R.string.notification_request_rejected_body, senderName, data["amount"] ?: "0")
            )
            "post_expired", "text_post_expired" -> Pair(
                "Post Expired",
                getString(R.string.notification_text_post_expired_body)
            )
            "photo_post_expired", "video_post_expired" -> Pair(
                getString(R.string.home_photo_post),
                getString(R.string.notification_photo_post_expired_body)
            )
            "catalog_gift" -> Pair(
                getString(R.string.notification_catalog_gift_title),
                getString(R.string.notification_catalog_gift_body, senderName, getLocalizedGiftName(data["giftType"]))
            )
            "post_gift" -> {
                // reactionType takes precedence over giftType; with neither, reaction is empty and
                // the else branch below formats the generic gifted body.
                val reaction = data["reactionType"] ?: data["giftType"] ?: ""
                val amount = data["amount"] ?: "0"
                // For heart, epic and inspire/inspiring the resource is formatted with the amount
                // only, so the sender name is prepended afterwards. Example: reaction "Heart",
                // amount "3" gives the sender name, a space, then the heart string formatted with
                // "3".
                val localizedReaction = when (reaction.lowercase()) {
                    "heart" -> getString(R.string.notification_gift_post_heart, amount)
                    "epic" -> getString(R.string.notification_gift_post_epic, amount)
                    "inspire", "inspiring" -> getString(R.string.notification_gift_post_inspiring, amount)
                    else -> getString(R.string.notification_post_gifted_body, senderName, getLocalizedReaction(data["reactionType"] ?: data["giftType"]))
                }
                // Uses the same lowercased keys as the when above, so "EPIC" is matched as well.
                val isRemovedReaction = listOf("heart", "inspire", "inspiring", "epic").contains(reaction.lowercase())
                val bodyText = if (isRemovedReaction) {
                    "$senderName $localizedReaction"
                } else {
                    localizedReaction
                }
                Pair(
                    getString(R.string.notification_post_gifted_title),
                    bodyText
                )
            }
            "post_gift_credit" -> Pair(
                getString(R.string.notification_gifts_credited_title),
                getString(R.string.notification_gifts_credited_body, data["count"] ?: "0", data["amount"] ?: "0")
            )
            else -> Pair(getString(R.string.nav_notifications), "")
        }

        // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP brings an
        // existing MainActivity forward instead of stacking another. Absent payload keys are put
        // as null extras.
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("type", type)
            putExtra("postId", data["postId"])
            putExtra("fromUid", data["fromUid"])
            putExtra("chatId", data["chatId"])
        }
        // The request code is type.hashCode(), so with FLAG_UPDATE_CURRENT a later push of the
        // same type updates the extras of the earlier PendingIntent instead of creating a new one.
        val pendingIntent = PendingIntent.getActivity(
            this, 
            type.hashCode(), 
            intent, 
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // The notification id is also type.hashCode(), so a second "post_gift" push replaces the
        // first notification rather than adding another.
        showNotification(CHANNEL_MESSAGES, type.hashCode(), title, body, pendingIntent)
    }

    /**
     * Updates the chat repository, emits a NewMessage event and shows a notification; a push
     * without chatId does nothing.
     */
    private fun handleChatMessage(data: Map<String, String>) {
        val chatId = data["chatId"] ?: return
        val senderName = data["senderName"] ?: "User"
        val messageText = data["messageText"] ?: ""
        
        // Inside the coroutine, the event is emitted only after onNewMessageReceived returns, so
        // listeners run after the repository call.
        serviceScope.launch {
            chatRepository.onNewMessageReceived(chatId)
            eventBus.emit(ChatEvent.NewMessage(chatId))
        }

        val title = getString(R.string.notification_new_message_title)
        val body = getString(R.string.notification_new_message_body, senderName, messageText)
        // Using chatId.hashCode() as the id keeps one notification per chat, each new message
        // replacing the previous one; no content intent is attached here.
        showNotification(CHANNEL_MESSAGES, chatId.hashCode(), title, body)
    }

    /**
     * Matches the gift key case-insensitively against the known gift names; null or unrecognized
     * keys fall back to the generic home_gift string.
     */
    private fun getLocalizedGiftName(giftType: String?): String {
        val resId = when (giftType?.lowercase()) {
            "springy" -> R.string.gift_name_springy
            "sunrise" -> R.string.gift_name_sunrise
            "golden-boot" -> R.string.gift_name_golden_boot
            "colorful-cone" -> R.string.gift_name_colorful_cone
            "chocolate-cone" -> R.string.gift_name_chocolate_cone
            "lavinish" -> R.string.gift_name_lavinish
            "coffee" -> R.string.gift_name_coffee
            "cowboy" -> R.string.gift_name_cowboy
            "donuts" -> R.string.gift_name_donuts
            "strawberry-cone" -> R.string.gift_name_strawberry_cone
            "valentine" -> R.string.gift_name_valentine
            "hotdog" -> R.string.gift_name_hotdog
            "gem-earrings" -> R.string.gift_name_gem_earrings
            "glass-slipper" -> R.string.gift_name_glass_slipper
            "lionex" -> R.string.gift_name_lionex
            "matcha" -> R.string.gift_name_matcha
            "queenx" -> R.string.gift_name_queenx
            "emerald-bracelet" -> R.string.gift_name_emerald_bracelet
            "milkshake" -> R.string.gift_name_milkshake
            "tulips" -> R.string.gift_name_tulips
            "whites" -> R.string.gift_name_whites
            "wolfey" -> R.string.gift_name_wolfey
            "perfume" -> R.string.gift_name_perfume
            "diamond-bracelet" -> R.string.gift_name_diamond_bracelet
            "red-gems-bracelet" -> R.string.gift_name_red_gems_bracelet
            "popcorn" -> R.string.gift_name_popcorn
            "chicken-wings" -> R.string.gift_name_chicken_wings
            "macarons" -> R.string.gift_name_macarons
            "red-glass" -> R.string.gift_name_red_glass
            "tea" -> R.string.gift_name_tea
            "beer" -> R.string.gift_name_beer
            "blue" -> R.string.gift_name_blue
            "pink" -> R.string.gift_name_pink
            "wine" -> R.string.gift_name_wine
            "chips" -> R.string.gift_name_chips
            "money" -> R.string.gift_name_money
            "pasta" -> R.string.gift_name_pasta
            "pizza" -> R.string.gift_name_pizza
            "salad" -> R.string.gift_name_salad
            "slush" -> R.string.gift_name_slush
            "tulex" -> R.string.gift_name_tulex
            "evermore" -> R.string.gift_name_evermore
            "dream-mirror" -> R.string.gift_name_dream_mirror
            "chocolate" -> R.string.gift_name_chocolate
            "classic" -> R.string.gift_name_classic
            "cowgirl" -> R.string.gift_name_cowgirl
            "aladdin-lamp" -> R.string.gift_name_aladdin_lamp
            "croissant" -> R.string.gift_name_croissant
            "cupcake" -> R.string.gift_name_cupcake
            "golden-earrings" -> R.string.gift_name_golden_earrings
            "magic-wand" -> R.string.gift_name_magic_wand
            "gemstone" -> R.string.gift_name_gemstone
            "lemon-cone" -> R.string.gift_name_lemon_cone
            "black-panther" -> R.string.gift_name_black_panther
            "noodles" -> R.string.gift_name_noodles
            else -> R.string.home_gift
        }
        return getString(resId)
    }

    /**
     * Recognizes only the heart, inspire and epic keys, case-insensitively; anything else,
     * including null, yields the generic home_gift string.
     */
    private fun getLocalizedReaction(reactionType: String?): String {
        val resId = when (reactionType?.lowercase()) {
            "heart" -> R.string.reaction_heart
            "inspire" -> R.string.reaction_inspiring
            "epic" -> R.string.reaction_epic
            else -> R.string.home_gift
        }
        return getString(resId)
    }

    /**
     * All four ids are required, each accepted in camelCase or snake_case; if any is missing the
     * push is ignored.
     */
    private fun handleCallStart(data: Map<String, String>) {
        val callId = data["callId"] ?: data["call_id"]
        val chatId = data["chatId"] ?: data["chat_id"]
        val callerId = data["callerId"] ?: data["caller_id"]
        val roomName = data["roomName"] ?: data["room_name"]
        if (callId == null || chatId == null || callerId == null || roomName == null) return

        // Ensures the calls channel exists before the incoming call is handed to
        // CallSignalingManager.
        ensureChannel(CHANNEL_CALLS)

        // A missing call type defaults to "voice" before being converted by CallType.fromApiValue.
        val callTypeValue = data["callType"] ?: data["call_type"] ?: "voice"
        val callType = CallType.fromApiValue(callTypeValue)

        val callEvent = CallEvent(
            callId = callId,
            chatId = chatId,
            callerId = callerId,
            callType = callType,
            roomName = roomName
        )
        val callerName = data["callerName"] ?: data["caller_name"] ?: "User"
        // Avatar keys are tried in order and the first present wins; both avatar values may end up
        // null.
        val callerAvatarUrl = data["callerAvatar"] ?: data["caller_avatar"] ?: data["callerAvatarUrl"]
        val googleAvatarUrl = data["googlevatarurl"] ?: data["googleProfilePictureUrl"] ?: data["google_avatar_url"]

        // The incoming-call UI is shown synchronously inside the callback, while the matching
        // IncomingCall event is emitted later on serviceScope.
        callSignalingManager.showIncomingCall(callEvent, callerName, callerAvatarUrl, googleAvatarUrl)
        serviceScope.launch {
            eventBus.emit(ChatEvent.IncomingCall(callEvent, callerName, callerAvatarUrl, googleAvatarUrl))
        }
    }

    /**
     * Reads only the camelCase callId and just emits CallAnswered; no incoming-call UI is
     * dismissed here.
     */
    private fun handleCallAnswer(data: Map<String, String>) {
        val callId = data["callId"] ?: return
        serviceScope.launch { eventBus.emit(ChatEvent.CallAnswered(callId)) }
    }

    /**
     * Cancel and end both dismiss the incoming-call UI for that callId before emitting their own
     * event.
     */
    private fun handleCallCancel(data: Map<String, String>) {
        val callId = data["callId"] ?: return
        callSignalingManager.dismissIncomingCall(callId)
        serviceScope.launch { eventBus.emit(ChatEvent.CallCancelled(callId)) }
    }

    private fun handleCallEnd(data: Map<String, String>) {
        val callId = data["callId"] ?: return
        callSignalingManager.dismissIncomingCall(callId)
        serviceScope.launch { eventBus.emit(ChatEvent.CallEnded(callId)) }
    }

    private fun handleLowCreditWarning(data: Map<String, String>) {
        val callId = data["callId"] ?: data["call_id"] ?: return
        // A missing or non-numeric value falls back to 5 seconds; for example "12" gives 12 and
        // "abc" gives 5.
        val secondsLeft = (data["secondsLeft"] ?: data["seconds_left"])?.toIntOrNull() ?: 5
        serviceScope.launch { eventBus.emit(ChatEvent.LowCreditWarning(callId, secondsLeft)) }
    }

    /**
     * Posts a high-priority, auto-cancelling notification with the app icon and brand color,
     * attaching the tap action only when one is given.
     */
    private fun showNotification(
        channelId: String,
        notificationId: Int,
        title: String,
        body: String,
        pendingIntent: PendingIntent? = null,
    ) {
        ensureChannel(channelId)
        // Priority and defaults take effect only below Android 8.0; from then on the channel's
        // importance and settings govern how the notification behaves.
        val builder = NotificationCompat.Builder(applicationContext, channelId)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setSmallIcon(R.drawable.ic_stat_notify_mirror)
            .setColor(ContextCompat.getColor(this, R.color.mirror_brand_color))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent)
        }
        // Posting with an id already shown replaces that notification; on Android 13 and later it
        // appears only if notification permission was granted.
        NotificationManagerCompat.from(applicationContext).notify(notificationId, builder.build())
    }

    /**
     * Notification channels exist only from Android 8.0, so older versions return early. Because
     * an existing channel is left untouched, name, importance and sound set here apply only when
     * the channel is first created.
     */
    private fun ensureChannel(channelId: String) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (manager.getNotificationChannel(channelId) != null) return
        val isCalls = channelId == CHANNEL_CALLS
        val name = if (isCalls) "Calls" else "Messages"
        val importance = if (isCalls) NotificationManager.IMPORTANCE_HIGH else NotificationManager.IMPORTANCE_DEFAULT
        val channel = NotificationChannel(channelId, name, importance).apply {
            description = if (isCalls) "Incoming call notifications" else "Chat message notifications"
            enableLights(true)
            lightColor = Color.BLUE
            enableVibration(true)
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            // Calls get no channel sound and high importance; messages use default importance with
            // the default sound.
            if (isCalls) setSound(null, null)
        }
        manager.createNotificationChannel(channel)
    }

    /**
     * Channel settings are fixed once created, so changing one of these ids makes the system treat
     * it as a separate channel with fresh settings.
     */
    companion object {
        const val CHANNEL_MESSAGES = "mirror_messages"
        const val CHANNEL_CALLS = "mirror_calls_v3"
    }
}
