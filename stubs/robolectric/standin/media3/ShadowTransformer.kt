// Stand-in for the device's media codecs behind Media3 Transformer, which can't export under Robolectric (no
// decoders, no GL frames): a Robolectric shadow of Transformer whose export writes the composition's input to the
// output file and reports the end to the listeners on the application looper, as the real one does.
package standin.media3

import android.os.Handler
import androidx.media3.transformer.Composition
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.Transformer
import java.io.File
import java.io.FileNotFoundException
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(value = Transformer::class, isInAndroidSdk = false)
class ShadowTransformer {
    @RealObject
    private lateinit var real: Transformer
    private val listeners = mutableListOf<Transformer.Listener>()

    @Implementation
    fun addListener(listener: Transformer.Listener) {
        listeners += listener
    }

    /** Copies the first item's media to [path]: onCompleted with the file's size, or onError when it can't be read. */
    @Implementation
    fun start(composition: Composition, path: String) {
        val uri = composition.sequences[0].editedMediaItems[0].mediaItem.localConfiguration?.uri
        val result = ExportResult.Builder()
        val error = try {
            val input = uri?.let { RuntimeEnvironment.getApplication().contentResolver.openInputStream(it) }
                ?: throw FileNotFoundException("No input: $uri")
            val size = input.use { stream -> File(path).outputStream().use { stream.copyTo(it) } }
            result.setFileSizeBytes(size)
            null
        } catch (e: Exception) {
            val code = if (e is FileNotFoundException) ExportException.ERROR_CODE_IO_FILE_NOT_FOUND else ExportException.ERROR_CODE_IO_UNSPECIFIED
            ExportException.createForAssetLoader(e, code).also { result.setExportException(it) }
        }
        val exportResult = result.build()
        Handler(real.applicationLooper).post {
            listeners.toList().forEach {
                if (error == null) it.onCompleted(composition, exportResult) else it.onError(composition, exportResult, error)
            }
        }
    }
}
