package com.google.firebase.messaging

import com.google.firebase.FirebaseApp

/**
 * The host's part of FCM here, where no Google Play services issue tokens: the registration token that FCM
 * issued this app, kept in firebase-messaging's own token store, where FirebaseMessaging.getToken() reads it.
 */
fun issueFcmToken(token: String) {
    val app = FirebaseApp.getInstance()
    FirebaseMessaging.clearStoreForTest()
    Store(app.applicationContext).saveToken("", Metadata.getDefaultSenderId(app), token, Metadata(app.applicationContext).getAppVersionCode())
}
