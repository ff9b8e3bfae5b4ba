package com.solrodor.app

import androidx.test.core.app.ApplicationProvider
import com.solrodor.app.push.MirrorFirebaseMessagingService
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MirrorApplicationTest {
    @Test
    fun startsWithItsInjectedGraphAndDatabase() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<android.content.Context>()
        assertTrue(app is MirrorApplication)
        app as MirrorApplication
        assertNotNull(app.workerFactory)
        assertNotNull(app.okHttpClient)
        assertNotNull(app.appLifecycleObserver)

        // The messaging service is injected from the same graph; the ChatDao of its ChatRepository
        // writes a chat row to the Room database the graph provides and reads it back.
        val chatDao = Robolectric.setupService(MirrorFirebaseMessagingService::class.java).chatRepository.chatDao
        chatDao.insertEmptyChat("chat_me_you", "me", "you", "You", null, null, null, null, false, 1L, "text", null, null)
        val chats = chatDao.getChatList("me").first()
        assertEquals(listOf(Triple("chat_me_you", "you", false)), chats.map { Triple(it.chatId, it.otherUid, it.historyEndReached) })
    }
}
