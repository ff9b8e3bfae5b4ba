/*
 * Checks that PhotoViewerActivity loads the image at the URL in its "image_url" extra into its
 * PhotoView, and that the activity finishes on a single tap. A MockWebServer serves a generated
 * PNG, and the activity is built under Robolectric. The test then pumps the main looper until the
 * drawable appears, checks the request path and the image width, and dispatches a down/up touch
 * pair.
 */
package com.solrodor.app.ui.profile

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.test.core.app.ApplicationProvider
import com.github.chrisbanes.photoview.PhotoView
import com.solrodor.app.R
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class PhotoViewerActivityTest {
    /**
     * As a JUnit rule, the server starts before the test and shuts down after it.
     */
    @get:Rule
    val server = MockWebServer()

    @Test
    fun showsTheImageFromItsUrlAndClosesOnTap() {
        val png = ByteArrayOutputStream().also {
            // A 16x12 RGB image is encoded as PNG with the JVM's ImageIO, because the test runs on
            // the desktop JVM. Its width, 16, is what the drawable check below expects.
            ImageIO.write(BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "png", it)
        }.toByteArray()
        // Only one response is queued, so takeRequest below sees the activity's fetch.
        server.enqueue(MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(png)))
        val intent = Intent(ApplicationProvider.getApplicationContext(), PhotoViewerActivity::class.java)
            .putExtra("image_url", server.url("/avatars/a.png").toString())

        // setup() takes the activity through create, start and resume, so the image load has begun
        // before the wait loop.
        val activity = Robolectric.buildActivity(PhotoViewerActivity::class.java, intent).setup().get()
        val photoView = activity.findViewById<PhotoView>(R.id.photo_view)!!
        // The fetch completes off the main thread and reaches the view through the main looper,
        // which Robolectric runs only when told. Each round idles the looper and sleeps 20 ms,
        // giving up after 10 s and leaving the failure to the assertions.
        val deadline = System.currentTimeMillis() + 10_000
        while (photoView.drawable == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals("/avatars/a.png", server.takeRequest().path)
        assertNotNull(photoView.drawable)
        // A width of 16 shows that the drawable is the served image.
        assertEquals(16, photoView.drawable.intrinsicWidth)

        assertFalse(activity.isFinishing)
        val now = SystemClock.uptimeMillis()
        // Down and up land at the same point 50 ms apart, well under the long-press timeout, so
        // the pair reads as a tap.
        photoView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        photoView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        assertTrue(activity.isFinishing)
    }
}
