package com.google.firebase.messaging

import com.google.firebase.FirebaseApp

/**
 * The host's part of FCM here, where no Google Play services issue tokens: the registration token that FCM
 * issued this app, kept in firebase-messaging's own token store, where FirebaseMessaging.getToken() reads it;
 * null takes it back (the store outlives a test's application).
 */
fun issueFcmToken(token: String?) {
    val app = FirebaseApp.getInstance()
    FirebaseMessaging.clearStoreForTest()
    val store = Store(app.applicationContext)
    val sender = Metadata.getDefaultSenderId(app)
    if (token == null) store.deleteToken("", sender) else store.saveToken("", sender, token, Metadata(app.applicationContext).getAppVersionCode())
}
