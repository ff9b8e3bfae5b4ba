/*
 * Renders one feed post as a card and lets the viewer pay for a single reaction on it. The chosen
 * reaction and the counts start from ReactionStateStore, keyed by post id and seeded with the
 * server values. A tap calls onLikeClick at once and then onGiftClick. Only when the gift's
 * callback runs are the new counts written back to the store and into local state, so the card
 * updates without a reload. The text is scanned for hashtags, which become clickable links. The
 * media image is picked from the poster or the photo fields. Deleting needs a confirmation dialog
 * before onDeleteClick runs.
 */
package com.solrodor.app.ui.home

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.solrodor.app.R
import com.solrodor.app.data.models.PostDto
import com.solrodor.app.ui.components.MirrorAvatar
import com.solrodor.app.ui.theme.Gunmetal
import com.solrodor.app.ui.theme.MirrorPrimary
import com.solrodor.app.ui.theme.TextSecondary
import com.solrodor.app.ui.theme.TextTertiary
import com.solrodor.app.utils.ImageUtils
import com.solrodor.app.utils.TimeUtils

/** The paid reactions: type sent to the server, price in USDT, icon when given and when not. */
private val reactions = listOf(
    Triple("heart", 0.1, R.drawable.ic_reaction_heart_filled to R.drawable.ic_reaction_heart_outline),
    Triple("inspire", 0.2, R.drawable.ic_reaction_rocket_filled to R.drawable.ic_reaction_rocket),
    Triple("epic", 0.3, R.drawable.ic_reaction_fire to R.drawable.ic_reaction_fire),
)

/**
 * Matches a '#' followed by one or more Unicode letters, digits or underscores; group 1 is the tag
 * without the '#'. In "hi #café_2!" it matches "#café_2" with tag "café_2", while a bare "#" or
 * "#-x" does not match.
 */
private val hashtag = Regex("#([\\p{L}\\p{N}_]+)")

/**
 * The feed card of a post: author line, text and media, the three paid reactions (each tap is
 * reported to [onLikeClick] and paid through [onGiftClick], whose callback marks it given) and, with
 * [showMenu] on the author's own post, an edit/delete menu. Its #tags go to [onHashtagClick]; with
 * [onDownloadClick], a post with media offers its download.
 */
@Composable
fun PostItem(
    post: PostDto,
    isOwnPost: Boolean = false,
    onGiftClick: (String, () -> Unit) -> Unit = { _, _ -> },
    onLikeClick: (String, String) -> Unit = { _, _ -> },
    onDeleteClick: () -> Unit = {},
    onEditClick: () -> Unit = {},
    onOpenProfileClick: (String) -> Unit = {},
    onSeeViewersClick: () -> Unit = {},
    walletBalance: Double = 0.0,
    visibilityIcon: ImageVector? = null,
    profileUsername: String? = null,
    profileAvatar: String? = null,
    isPro: Boolean = false,
    showMenu: Boolean = false,
    onHashtagClick: (String) -> Unit = {},
    onDownloadClick: (() -> Unit)? = null,
) {
    val context = LocalContext.current
    // Uses the local type names as keys. The server's field for the middle reaction is
    // "inspiring", but here it is keyed "inspire". The map is rebuilt on each composition, but map
    // equality compares contents, so the remember below resets only when a server count actually
    // changes.
    val serverCounts = mapOf("heart" to post.reactionCounts.heart, "inspire" to post.reactionCounts.inspiring, "epic" to post.reactionCounts.epic)
    // Re-keyed on post id and the server's myReaction, so a new server value rereads the store;
    // otherwise a local pick survives recomposition.
    var myReaction by remember(post.id, post.myReaction) { mutableStateOf(ReactionStateStore.getReaction(post.id, post.myReaction)) }
    var counts by remember(post.id, serverCounts) { mutableStateOf(ReactionStateStore.getCounts(post.id, serverCounts)) }
    var menuOpen by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }
    // Resolved here because the click handler below is not composable and cannot call
    // stringResource itself.
    val insufficient = stringResource(R.string.home_insufficient_balance)

    Column(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)
            .clip(RoundedCornerShape(20.dp)).background(Gunmetal).padding(16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A given profileAvatar takes precedence over the post's own avatar; tapping opens the
            // author's profile by uid.
            MirrorAvatar(
                avatarUrl = ImageUtils.getFullUrl(profileAvatar ?: post.avatarUrl),
                googleUrl = post.googleProfilePictureUrl,
                size = 40.dp,
                onClick = { onOpenProfileClick(post.uid) }
            )
            Column(Modifier.weight(1f).padding(start = 12.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Falls back in order: a non-empty profileUsername, then post.username, then
                    // the localized anonymous label. An empty post.username is still shown,
                    // because only null falls through.
                    Text(
                        profileUsername?.takeIf { it.isNotEmpty() } ?: post.username ?: stringResource(R.string.home_anonymous),
                        color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold
                    )
                    if (isPro) {
                        Text(stringResource(R.string.media_card_badge_premium), color = MirrorPrimary, fontSize = 10.sp, fontWeight = FontWeight.Black, modifier = Modifier.padding(start = 6.dp))
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    val time = TimeUtils.getRelativeTime(
                        post.displayTimestamp,
                        stringResource(R.string.home_time_just_now),
                        stringResource(R.string.home_time_minutes_ago),
                        stringResource(R.string.home_time_hours_ago),
                        stringResource(R.string.home_time_days_ago),
                    )
                    // The edited marker appears whenever editedAt is set, whatever its value.
                    val edited = if (post.editedAt != null) " · " + stringResource(R.string.home_edited) else ""
                    Text(time + edited, color = TextTertiary, fontSize = 12.sp)
                    visibilityIcon?.let { Icon(it, contentDescription = null, tint = TextTertiary, modifier = Modifier.padding(start = 4.dp).size(12.dp)) }
                }
            }
            // The menu needs both flags; showMenu alone on someone else's post shows nothing.
            if (showMenu && isOwnPost) {
                Box {
                    IconButton(onClick = { menuOpen = true }) {
                        Icon(Icons.Default.MoreVert, contentDescription = stringResource(R.string.home_actions), tint = TextSecondary)
                    }
                    DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                        DropdownMenuItem(text = { Text(stringResource(R.string.home_edit)) }, onClick = { menuOpen = false; onEditClick() })
                        // Delete only raises the confirmation dialog below; onDeleteClick runs
                        // from that dialog.
                        DropdownMenuItem(text = { Text(stringResource(R.string.home_delete), color = Color.Red) }, onClick = { menuOpen = false; confirmDelete = true })
                    }
                }
            }
        }
        // Null or blank text shows nothing. Otherwise the text is copied piece by piece: plain
        // runs between matches, and each match as a link.
        post.text?.takeIf { it.isNotBlank() }?.let { text ->
            val linked = buildAnnotatedString {
                // at is the index of the first character not yet appended. For "a #b c" the match
                // spans 2..3: "a " is appended, then the link "#b", then at becomes 4 and " c" is
                // appended after the loop.
                var at = 0
                hashtag.findAll(text).forEach { match ->
                    append(text.substring(at, match.range.first))
                    val tag = match.groupValues[1]
                    // The tag string doubles as the LinkAnnotation's tag; a click calls
                    // onHashtagClick with the tag without '#'.
                    withLink(LinkAnnotation.Clickable(tag, TextLinkStyles(SpanStyle(color = MirrorPrimary))) { onHashtagClick(tag) }) {
                        append(match.value)
                    }
                    at = match.range.last + 1
                }
                append(text.substring(at))
            }
            Text(linked, color = Color.White, fontSize = 15.sp, modifier = Modifier.padding(top = 12.dp))
        }
        // A video shows its poster; a photo post its picture.
        val media = if (post.mediaType == "video" || post.videoUrl != null) post.posterUrl else post.photoUrl ?: post.mediaUrl
        // The else branch is photoUrl ?: mediaUrl, so a photo falls back to mediaUrl. A video with
        // no posterUrl shows no image, and with no media the download button below is also hidden.
        media?.let {
            AsyncImage(
                model = ImageUtils.getFullUrl(it),
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.padding(top = 12.dp).fillMaxWidth().heightIn(max = 360.dp).clip(RoundedCornerShape(16.dp))
            )
        }
        Row(Modifier.padding(top = 12.dp).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // A reaction counts as given when myReaction equals its type; "inspire" also accepts
            // the server's "inspiring".
            reactions.forEach { (type, price, icons) ->
                val given = myReaction == type || (type == "inspire" && myReaction == "inspiring")
                // One reaction per post, and none on one's own post.
                val enabled = !isOwnPost && myReaction == null
                // When disabled, the row ignores taps entirely, so no toast and no callbacks.
                Row(
                    Modifier.clip(RoundedCornerShape(50)).clickable(enabled = enabled) {
                        // A tap proceeds only if walletBalance covers the price. With balance
                        // 0.15, heart (0.1) goes ahead and epic (0.3) shows the toast. With the
                        // default balance of 0.0, every tap shows the toast.
                        if (walletBalance < price) {
                            Toast.makeText(context, insufficient, Toast.LENGTH_SHORT).show()
                        } else {
                            // The like is reported before the gift's outcome is known. If
                            // onGiftClick never calls its callback, the card keeps its old counts
                            // and stays enabled.
                            onLikeClick(post.id, type)
                            onGiftClick(type) {
                                // "to" binds looser than "+", so this adds type to (old + 1). From
                                // {heart 4, inspire 1, epic 0}, tapping heart gives heart 5.
                                // Setting myReaction then disables all three reactions.
                                val updated = counts + (type to (counts[type] ?: 0) + 1)
                                ReactionStateStore.setReaction(post.id, type, updated)
                                myReaction = type
                                counts = updated
                            }
                        }
                    }.padding(horizontal = 8.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Filled icon when given, outline otherwise. Epic uses the same drawable for
                    // both, so only the alpha tells its states apart; disabled reactions that were
                    // not given are drawn at half opacity.
                    Image(
                        painterResource(if (given) icons.first else icons.second),
                        contentDescription = type,
                        modifier = Modifier.size(20.dp).alpha(if (enabled || given) 1f else 0.5f)
                    )
                    Text((counts[type] ?: 0).toString(), color = TextSecondary, fontSize = 13.sp, modifier = Modifier.padding(start = 4.dp))
                }
            }
            // Takes the remaining width, pushing the download button and gift count to the row's
            // end.
            Spacer(Modifier.weight(1f))
            if (media != null && onDownloadClick != null) {
                IconButton(onClick = onDownloadClick) {
                    Icon(Icons.Default.Download, contentDescription = stringResource(R.string.download_media_desc), tint = TextSecondary)
                }
            }
            // The gift count comes straight from the post and is not changed by local reactions;
            // tapping opens the viewers list.
            Row(Modifier.clip(RoundedCornerShape(50)).clickable(onClick = onSeeViewersClick).padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(painterResource(R.drawable.ic_gift), contentDescription = stringResource(R.string.home_gift), tint = TextSecondary, modifier = Modifier.size(18.dp))
                Text(post.giftsCount.toString(), color = TextSecondary, fontSize = 13.sp, modifier = Modifier.padding(start = 4.dp))
            }
        }
    }

    // The dialog sits outside the card's Column. Every path clears confirmDelete, and confirm
    // clears it before calling onDeleteClick.
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            text = { Text(stringResource(R.string.home_delete_confirm_text)) },
            confirmButton = { TextButton(onClick = { confirmDelete = false; onDeleteClick() }) { Text(stringResource(R.string.home_delete), color = Color.Red) } },
            dismissButton = { TextButton(onClick = { confirmDelete = false }) { Text(stringResource(R.string.home_cancel)) } },
            containerColor = Gunmetal,
        )
    }
}
