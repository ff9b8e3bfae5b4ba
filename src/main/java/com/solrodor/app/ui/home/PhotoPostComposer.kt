/*
 * Runs a photo post in steps. With no picture yet it offers the gallery picker, then a filter and
 * crop step shows the picture under the chosen filter, then a caption step follows. The picture,
 * filter, crop shape, caption, suggestions and posting state all live in
 * PhotoPostComposerViewModel; the screen only reads its flows and calls it back. centredCrop turns
 * the chosen shape into crop fractions for the post call. SelectMedia, ComposerCaption and
 * ComposerChecks are internal pieces for composer screens.
 */
package com.solrodor.app.ui.home

import android.graphics.Bitmap
import android.graphics.RectF
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.CropPortrait
import androidx.compose.material.icons.filled.CropSquare
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.solrodor.app.R
import com.solrodor.app.data.network.ErrorMapper
import com.solrodor.app.ui.components.MirrorScaffold
import com.solrodor.app.ui.theme.Gunmetal
import com.solrodor.app.ui.theme.MirrorPrimary
import com.solrodor.app.ui.theme.TextSecondary
import com.solrodor.app.viewmodel.ComposerError
import com.solrodor.app.viewmodel.PhotoPostComposerViewModel

/**
 * A photo post: a photo picked from the gallery, its filter and crop (square or 4:5), then a caption with hashtag
 * suggestions; Post uploads the filtered, cropped picture and, once it is up, [onPosted].
 */
@Composable
fun PhotoPostComposerScreen(viewModel: PhotoPostComposerViewModel, onBack: () -> Unit, onPosted: () -> Unit) {
    // The back, next and post labels, the back icon and the caption placeholder are all taken from
    // PhotoPostComposerScreenSingletons.
    val singletons = PhotoPostComposerScreenSingletons
    val bitmap by viewModel.originalBitmap.collectAsStateWithLifecycle()
    val filter by viewModel.currentFilter.collectAsStateWithLifecycle()
    val isSquareCrop by viewModel.isSquareCrop.collectAsStateWithLifecycle()
    val caption by viewModel.caption.collectAsStateWithLifecycle()
    val suggestions by viewModel.hashtagSuggestions.collectAsStateWithLifecycle()
    val isProcessing by viewModel.isProcessing.collectAsStateWithLifecycle()
    val canPost by viewModel.canPost.collectAsStateWithLifecycle()
    val error by viewModel.error.collectAsStateWithLifecycle()
    val photoMeta by viewModel.photoMeta.collectAsStateWithLifecycle()
    // false means the filter and crop step, true the caption step. It is held here and not in the
    // view model, so back from the caption step returns to filtering before onBack leaves the
    // screen.
    var captionStep by remember { mutableStateOf(false) }
    // A cancelled pick yields a null uri and changes nothing.
    val picker = rememberLauncherForActivityResult(PickVisualMedia()) { uri -> uri?.let(viewModel::setImageUri) }
    // Width over height: 1 for square, 0.8 for the 4:5 portrait crop.
    val ratio = if (isSquareCrop) 1f else 4f / 5f
    // The limit is asked for once, on entry. Until the answer comes, canPost can be null, which
    // ComposerChecks ignores and which still lets Post be pressed, since only false disables it.
    LaunchedEffect(Unit) { viewModel.checkDailyLimit() }
    ComposerChecks(canPost, error, viewModel::clearError, onBack, singletons.backLabel)

    // The filter title shows only while a picture exists and the caption step is closed; before
    // any pick the new post title shows. The top bar has no actions until a picture exists, then
    // Next, or Post in the caption step.
    MirrorScaffold(
        topBar = {
            TopAppBar(
                title = {
                    val title = if (bitmap != null && !captionStep) R.string.composer_title_filter else R.string.composer_title_new_post
                    Text(stringResource(title), fontWeight = FontWeight.Bold)
                },
                navigationIcon = { IconButton(onClick = { if (captionStep) captionStep = false else onBack() }, content = singletons.backIcon) },
                actions = {
                    val image = bitmap ?: return@TopAppBar
                    if (!captionStep) {
                        TextButton(onClick = { captionStep = true }, content = singletons.nextLabel)
                    } else {
                        // The crop is sent as fractions for the current ratio, together with the
                        // original bitmap; onPosted runs only when post reports success.
                        TextButton(
                            onClick = { viewModel.post(centredCrop(image, ratio)) { if (it) onPosted() } },
                            enabled = !isProcessing && canPost != false,
                            content = singletons.postLabel,
                        )
                    }
                },
            )
        }
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // A local copy is needed because the delegated bitmap state cannot be smart-cast after
            // the null check.
            val image = bitmap
            // One filter serves both the large preview and the caption step's thumbnail.
            val colorFilter = ColorFilter.colorMatrix(ColorMatrix(filter.matrixValues))
            if (image == null) {
                SelectMedia(Icons.Default.AddPhotoAlternate, stringResource(R.string.composer_title_select_photo)) {
                    picker.launch(PickVisualMediaRequest(PickVisualMedia.ImageOnly))
                }
            } else if (!captionStep) {
                // weight(1f) gives the preview the height left in the column. ContentScale.Crop
                // with the Image's default centre alignment shows the same centred region that
                // centredCrop computes for the post.
                Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Image(
                        image.asImageBitmap(), null, Modifier.aspectRatio(ratio).clip(RoundedCornerShape(12.dp)),
                        contentScale = ContentScale.Crop, colorFilter = colorFilter,
                    )
                }
                IconButton(onClick = viewModel::toggleAspectRatio) {
                    Icon(if (isSquareCrop) Icons.Default.CropSquare else Icons.Default.CropPortrait, stringResource(R.string.composer_title_crop), tint = Color.White)
                }
                val filters = PhotoFilter.entries.toTypedArray()
                LazyRow {
                    // FilterStepItemContent is called with the filters, the picture, the current
                    // filter and setFilter; the content it returns is then invoked with this item
                    // scope and the index.
                    items(filters.size) { FilterStepItemContent(filters, image, filter, viewModel::setFilter)(this, it) }
                }
            } else {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Image(
                        image.asImageBitmap(), null, Modifier.height(96.dp).aspectRatio(ratio).clip(RoundedCornerShape(8.dp)),
                        contentScale = ContentScale.Crop, colorFilter = colorFilter,
                    )
                    // When the view model's photoMeta has an instruction, it replaces the default
                    // text beside the thumbnail.
                    Text(photoMeta?.instruction ?: stringResource(R.string.composer_photo_meta_instruction), color = TextSecondary, modifier = Modifier.padding(start = 12.dp))
                }
                ComposerCaption(caption, suggestions, viewModel::setCaption, viewModel::onSuggestionClick, singletons.captionPlaceholder)
                TextButton(onClick = { captionStep = false }, content = singletons.backLabel)
                if (isProcessing) CircularProgressIndicator(color = MirrorPrimary)
            }
        }
    }
}

/** The crop in fractions of [image]: the centred part of it with the width to height [ratio]. */
private fun centredCrop(image: Bitmap, ratio: Float): RectF {
    // Compares the picture's shape with the target. A 2000x1000 picture cut square has imageRatio
    // 2, above 1, so width is 0.5 and the crop spans 0.25 to 0.75 across at full height. A
    // 1000x2000 picture at 4:5 has imageRatio 0.5, below 0.8, so height is 0.625 and the crop
    // spans 0.1875 to 0.8125 down at full width. A picture already at the ratio takes the else
    // branch with height 1.
    val imageRatio = image.width.toFloat() / image.height
    return if (imageRatio > ratio) {
        val width = ratio / imageRatio
        RectF((1f - width) / 2f, 0f, (1f + width) / 2f, 1f)
    } else {
        val height = imageRatio / ratio
        RectF(0f, (1f - height) / 2f, 1f, (1f + height) / 2f)
    }
}

/** Before anything is picked: the gallery's entry. */
@Composable
internal fun ColumnScope.SelectMedia(icon: ImageVector, label: String, onClick: () -> Unit) {
    // Declared on ColumnScope so it can use weight(1f) and fill the column's free height; the
    // whole area is the click target.
    Column(
        Modifier.weight(1f).fillMaxWidth().clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Icon(icon, null, tint = MirrorPrimary, modifier = Modifier.size(64.dp))
        Text(label, color = Color.White, modifier = Modifier.padding(top = 8.dp))
    }
}

/** The caption field and, while a #tag is being typed, the hashtags that the server suggests for it. */
@Composable
internal fun ComposerCaption(
    caption: String,
    suggestions: List<String>,
    onCaptionChange: (String) -> Unit,
    onSuggestionClick: (String) -> Unit,
    placeholder: @Composable () -> Unit,
) {
    // At least two lines high. Every edit goes straight to onCaptionChange, and the field shows
    // only the caption it is given.
    OutlinedTextField(value = caption, onValueChange = onCaptionChange, placeholder = placeholder, modifier = Modifier.fillMaxWidth(), minLines = 2)
    // The row renders whatever list it receives, so an empty list leaves it blank; a tap passes
    // the tag as given, without the "#" shown in front of it.
    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())) {
        suggestions.forEach { tag ->
            Text("#$tag", color = MirrorPrimary, modifier = Modifier.clickable { onSuggestionClick(tag) }.padding(8.dp))
        }
    }
}

/**
 * A composer's checks: its view model's error as a toast, and, when the server allows no photo or video post now
 * ([canPost] false after checkDailyLimit), the daily-limit dialog, whose button leads back.
 */
@Composable
internal fun ComposerChecks(
    canPost: Boolean?,
    error: ComposerError?,
    onErrorShown: () -> Unit,
    onBack: () -> Unit,
    backLabel: @Composable RowScope.() -> Unit,
) {
    val context = LocalContext.current
    LaunchedEffect(error) {
        // A null error ends the effect at once. API errors are turned into text by ErrorMapper,
        // and raw ones show their message.
        val text = when (val shown = error ?: return@LaunchedEffect) {
            is ComposerError.Api -> ErrorMapper.getFormattedMessage(context, shown.apiError)
            is ComposerError.Raw -> shown.message
        }
        Toast.makeText(context, text, Toast.LENGTH_LONG).show()
        // onErrorShown follows the toast. The effect is keyed on the error, so only a changed
        // error value runs it again.
        onErrorShown()
    }
    // Only an explicit false shows the dialog; null, meaning not yet known, shows nothing.
    // Dismissing the dialog by tapping outside or pressing back leads back just as the button
    // does.
    if (canPost == false) {
        AlertDialog(
            onDismissRequest = onBack,
            title = { Text(stringResource(R.string.composer_daily_limit_title), color = Color.White) },
            text = { Text(stringResource(R.string.composer_daily_limit_body), color = TextSecondary) },
            confirmButton = { TextButton(onClick = onBack, content = backLabel) },
            containerColor = Gunmetal,
        )
    }
}
