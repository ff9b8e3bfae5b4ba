/*
 * Full-screen activity that loads a zoomable photo with Coil from a URL string in the launching
 * intent and closes itself on a tap.
 */
package com.solrodor.app.ui.profile

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest
import com.github.chrisbanes.photoview.PhotoView
import com.solrodor.app.R

/**
 * Shows the photo passed in the "image_url" extra; tapping the photo closes the screen.
 */
class PhotoViewerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_viewer)

        val imageUrl = intent.getStringExtra("image_url")
        val photoView = findViewById<PhotoView>(R.id.photo_view)

        // A null or empty extra skips loading and leaves the view as the layout defines it, but
        // the close-on-tap listener below is still set.
        if (!imageUrl.isNullOrEmpty()) {
            // PhotoView extends ImageView, so it can be the target of the Coil request.
            val imageView: ImageView = photoView!!
            val loader: ImageLoader = Coil.imageLoader(imageView.context)
            val builder = ImageRequest.Builder(imageView.context).data(imageUrl).target(imageView)
            builder.crossfade(true)
            // enqueue loads in the background and sets the result on the view with a crossfade
            // when it arrives.
            loader.enqueue(builder.build())
        }
        photoView!!.setOnViewTapListener { _, _, _ -> finish() }
    }
}
