// Stand-in for the app's backend: uploaded files served back, gift pictures (plain placeholders), the update manifest,
// and the seed and push-outbox calls that only tests and the standalone start use.
package standin.server

import java.awt.Color
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

internal fun StandInServer.fileRoutes() {
    route("GET", "/files/{id}", auth = false) { c ->
        val blob = state.files[c.param("id")] ?: fail(404, "NOT_FOUND", "No such file")
        // A chat photo is view-once: its download is the receiver's view, after which it is expired for both parties.
        state.chats.values.firstNotNullOfOrNull { chat -> chat.messages.firstOrNull { it.type == "photo" && it.mediaPublicId == blob.id }?.let { chat to it } }
            ?.let { (chat, msg) ->
                if (msg.heardAt != null) fail(410, "PHOTO_EXPIRED", "This photo was already viewed")
                msg.heardAt = state.now()
                val frame = mapOf("type" to "photo_expired", "chatId" to chat.id, "messageId" to msg.id)
                state.sendTo(chat.a, frame)
                state.sendTo(chat.b, frame)
            }
        bytes(blob.data, blob.contentType)
    }

    route("GET", "/gift/{category}/{file}", auth = false) { c ->
        val id = c.param("file").removeSuffix(".png")
        val item = state.catalog.firstOrNull { it.id == id && it.category == c.param("category") } ?: fail(404, "NOT_FOUND", "No such gift")
        bytes(placeholder(item.id), "image/png")
    }

    route("GET", "/version.json", auth = false) { state.version }

    route("POST", "/__seed", auth = false) { c ->
        mapOf("accounts" to Seeder(state).apply(c.body))
    }

    route("GET", "/__pushes", auth = false) { c ->
        val uid = c.query("uid").orEmpty()
        state.pushes.filter { it.first == uid }.also { state.pushes.removeAll(it) }.map { it.second }
    }
}

/**
 * Stores the file part named one of [names] (or any file part when none of them is there) as [kind] ("image", "video"
 * or "audio") after the size, type and storage checks the app maps (413, 415, 429).
 */
internal fun StandInServer.upload(c: Ctx, kind: String, names: List<String>, maxMb: Int): Blob {
    val part = names.firstNotNullOfOrNull { c.parts[it] } ?: c.parts.values.firstOrNull { it.filename != null }
        ?: fail(400, "FILE_REQUIRED", "No file was sent")
    val type = part.contentType?.substringBefore(';')?.trim()?.lowercase()
    val accepted = type == null || type == "application/octet-stream" || type.startsWith("$kind/") ||
        (kind == "audio" && type in listOf("video/webm", "video/mp4", "video/ogg"))
    if (!accepted) fail(415, "UNSUPPORTED_TYPE", "Unsupported format")
    if (part.data.isEmpty()) fail(400, "FILE_REQUIRED", "The file is empty")
    if (part.data.size > maxMb * 1024 * 1024) fail(413, "FILE_TOO_LARGE", "File too large")
    if (state.storageUsed(c.me.uid) + part.data.size > Rules.STORAGE_LIMIT_BYTES) fail(429, "STORAGE_LIMIT_REACHED", "Storage limit reached")
    val contentType = type?.takeIf { it != "application/octet-stream" } ?: when (kind) {
        "image" -> "image/jpeg"; "video" -> "video/mp4"; else -> "audio/mp4"
    }
    return Blob(state.id("file"), c.me.uid, kind, contentType, part.data).also { state.files[it.id] = it }
}

/** A plain placeholder picture: one solid disc whose colour follows the id (a gift's, a seeded moment's author). */
internal fun placeholder(id: String): ByteArray {
    val image = BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB)
    val g = image.createGraphics()
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
    g.color = Color.getHSBColor((id.hashCode() and 0xFFFF) / 65536f, 0.6f, 0.9f)
    g.fillOval(8, 8, 112, 112)
    g.dispose()
    return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}
