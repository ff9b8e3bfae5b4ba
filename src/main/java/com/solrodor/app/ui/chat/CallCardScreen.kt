/*
 * Renders the call card store: a row of the user's owned cards, a list of purchasable card types,
 * and three dialogs layered over them. CallCardScreen reads uiState from CallCardViewModel and
 * keeps two local values, the tapped owned card and the tapped card type. These decide whether the
 * details dialog or PurchaseFlipDialog is shown. A purchase starts through viewModel.purchaseCard,
 * and the dialog then reacts to purchaseLoading and purchaseSuccess as they arrive in uiState.
 * MirrorCallingCard draws every card face in a full or mini size, with GoldChip as its chip
 * graphic, and any error in uiState opens a localized dialog that clears it through the view
 * model.
 */
package com.solrodor.app.ui.chat

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.solrodor.app.R
import com.solrodor.app.data.model.CallCardTypeDto
import com.solrodor.app.data.model.UserCardDto
import com.solrodor.app.data.network.ErrorMapper
import com.solrodor.app.ui.theme.Gunmetal
import com.solrodor.app.ui.theme.MirrorPrimary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * Holds only UI selection state; the data, loading flags and errors all come from viewModel. The
 * dialogs are placed after the Box so they draw above the list. Each dialog is shown only while
 * its backing value is non-null, so clearing that value is what closes it.
 */
@Composable
fun CallCardScreen(
    viewModel: CallCardViewModel
) {
    // collectAsState recomposes the screen whenever the view model emits a new state, and every
    // branch below reads this snapshot.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Non-null while the purchase dialog is open. A card type tap sets it, and cancel or dismiss
    // clears it.
    var selectedCardType by remember { mutableStateOf<CallCardTypeDto?>(null) }
    // Non-null while the details dialog for an owned card is open. A tap on a mini card in the
    // active row sets it.
    var purchasedCard by remember { mutableStateOf<UserCardDto?>(null) }

    Box(modifier = Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            // ── My Active Cards ─────────────────────────────────
            if (uiState.myCards.isNotEmpty()) {
                // The header and the whole horizontal row sit in one LazyColumn item, so the owned
                // cards scroll sideways inside a single vertical slot.
                item {
                    Text(stringResource(R.string.call_card_active_title), color = MirrorPrimary, fontSize = 12.sp, fontWeight = FontWeight.Black, letterSpacing = 2.sp)
                    Spacer(modifier = Modifier.height(12.dp))
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                        // secondsRemaining is passed modulo 60, so only the leftover seconds
                        // appear beside minutesRemaining; for example, secondsRemaining 125 gives
                        // 5, shown as minutes:05. These cards are mini, so expiry and status are
                        // passed in but not drawn.
                        items(uiState.myCards) { card ->
                            MirrorCallingCard(
                                type = card.cardTypeId,
                                durationMinutes = card.minutesRemaining,
                                secondsRemaining = card.secondsRemaining % 60,
                                expiresAt = card.expiresAt,
                                isExpired = card.expired,
                                status = card.status,
                                modifier = Modifier.width(260.dp),
                                isMini = true,
                                onClick = { purchasedCard = card }
                            )
                        }
                    }
                }
            }

            // ── Paused notice ────────────────────────────────────
            if (uiState.callCardsPaused) {
                // The notice appears only when purchasing is paused. The same flag also disables
                // the card type tiles below through isSoldOut.
                item {
                    PausedLabel()
                }
            }

            // ── Available Card Types ─────────────────────────────
            item {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(stringResource(R.string.call_card_available_title), color = MirrorPrimary, fontSize = 12.sp, fontWeight = FontWeight.Black, letterSpacing = 2.sp)
                    // The reset date is shown only when the period end is known, and end is read
                    // by Date as epoch milliseconds. The formatter is remembered with no key, so
                    // one instance is reused while this item stays composed.
                    uiState.periodResetsAt?.let { end ->
                        val resetDate = remember { SimpleDateFormat("MMM dd", Locale.getDefault()) }
                        Text(
                            stringResource(R.string.call_card_resets_on, resetDate.format(Date(end))),
                            color = Color.White.copy(alpha = 0.5f),
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            }
            // Draws one full-size card per purchasable type, and a tap stores the type to open
            // PurchaseFlipDialog. When callCardsPaused is true, isSoldOut turns the click off, so
            // no dialog can open.
            items(uiState.cardTypes) { type ->
                MirrorCallingCard(
                    type = type.id,
                    durationMinutes = type.durationMinutes,
                    priceUSDT = type.priceUSDT,
                    isSoldOut = uiState.callCardsPaused,
                    onClick = { selectedCardType = type }
                )
            }
        }

        // Drawn after the list inside the same Box, so the spinner overlays the centre of the
        // content instead of replacing it.
        if (uiState.isLoading) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = MirrorPrimary)
        }
    }

    // Dismissing and the confirm button both only null purchasedCard, and nothing goes to the view
    // model from this dialog.
    purchasedCard?.let { card ->
        AlertDialog(
            onDismissRequest = { purchasedCard = null },
            containerColor = Gunmetal,
            confirmButton = { TextButton(onClick = { purchasedCard = null }) { ConfirmLabel() } },
            title = { CardDetailsTitle() },
            text = {
                val minutes = card.minutesRemaining
                val seconds = card.secondsRemaining % 60
                val dateFormat = SimpleDateFormat("MMM dd, HH:mm", Locale.getDefault())
                Column {
                    // Known ids are matched case-insensitively and map to localized words. Any
                    // other id is shown as-is with its first letter capitalized, so premium
                    // becomes Premium.
                    val typeLabel = when (card.cardTypeId.lowercase()) {
                        "voice" -> stringResource(R.string.chat_voice)
                        "video" -> stringResource(R.string.chat_video)
                        else -> card.cardTypeId.replaceFirstChar { it.uppercase() }
                    }
                    // Any status other than active or expired falls back to the raw value in upper
                    // case.
                    val statusLabel = when (card.status.lowercase()) {
                        "active" -> stringResource(R.string.call_card_status_active)
                        "expired" -> stringResource(R.string.call_card_status_expired)
                        else -> card.status.uppercase()
                    }
                    Text(stringResource(R.string.call_card_type_label, typeLabel), color = Color.White.copy(alpha = 0.7f))
                    // Seconds are zero-padded to two digits, so 3 minutes and 7 leftover seconds
                    // read 3:07.
                    Text(
                        stringResource(R.string.call_card_remaining_label, "$minutes:${seconds.toString().padStart(2, '0')}"),
                        color = MirrorPrimary,
                        fontWeight = FontWeight.Bold
                    )
                    // expiresAt is formatted as epoch milliseconds with month, day and 24-hour
                    // time in the default locale. The formatter is created again each time this
                    // text block recomposes.
                    Text(
                        stringResource(R.string.call_card_expires_label, dateFormat.format(Date(card.expiresAt))),
                        color = Color.White.copy(alpha = 0.7f)
                    )
                    // The colour comes from the boolean expired flag, not from statusLabel.
                    Text(
                        stringResource(R.string.call_card_status_label, statusLabel),
                        color = if (card.expired) Color.Red else Color.Green,
                        fontSize = 12.sp
                    )
                }
            }
        )
    }

    // onConfirm starts the purchase for this type's id. onDismiss closes the dialog and also
    // clears purchaseSuccess, so the next dialog starts from the confirm face and not the success
    // face. onCancel only closes it; cancel is reachable only on the confirm face, where
    // successCard is null.
    selectedCardType?.let { type ->
        PurchaseFlipDialog(
            type = type,
            onConfirm = { viewModel.purchaseCard(type.id) },
            onCancel = { selectedCardType = null },
            isLoading = uiState.purchaseLoading,
            successCard = uiState.purchaseSuccess,
            onDismiss = {
                selectedCardType = null
                viewModel.clearPurchaseSuccess()
            }
        )
    }

    // Error Dialog (Localized)
    uiState.error?.let { error ->
        val msg = remember(error) {
            // remember(error) recomputes the text only when a different error arrives. Api errors
            // hand their structured apiError to getFormattedMessage, and Raw errors pass their
            // message string to getMessageFromCode. Both also forward cardType.
            when (error) {
                is CallCardError.Api -> ErrorMapper.getFormattedMessage(context, error.apiError, error.cardType)
                is CallCardError.Raw -> ErrorMapper.getMessageFromCode(context, error.message, error.cardType)
            }
        }
        // Both ways of closing call clearError, and the dialog goes away once uiState.error
        // becomes null.
        AlertDialog(
            onDismissRequest = { viewModel.clearError() },
            containerColor = Gunmetal,
            title = { DialogErrorTitle() },
            text = { Text(msg, color = Color.White.copy(alpha = 0.7f)) },
            confirmButton = {
                TextButton(onClick = { viewModel.clearError() }) { ConfirmLabel() }
            }
        )
    }
}

/**
 * Draws the chip on a card: a gradient rectangle of 32 by 24 dp in mini mode or 46 by 34 dp
 * otherwise, crossed by three thin dark lines.
 */
@Composable
fun GoldChip(isMini: Boolean) {
    val width = if (isMini) 32.dp else 46.dp
    val height = if (isMini) 24.dp else 34.dp
    // The padding comes after the background. The gradient therefore fills the whole chip, while
    // the Canvas below is inset by 4 dp on every side.
    Box(
        modifier = Modifier
            .size(width, height)
            .clip(RoundedCornerShape(4.dp))
            .background(
                brush = Brush.linearGradient(
                    colors = listOf(
                        Color(0xFFF9E498),
                        Color(0xFFB8860B),
                        Color(0xFFF9E498)
                    ),
                    start = Offset.Zero,
                    end = Offset(100f, 100f)
                )
            )
            .padding(4.dp)
    ) {
        // Lines are placed by fraction of the inset canvas, so they scale with the chip: two
        // vertical lines at 35% and 65% of the width, and one horizontal line at half the height.
        Canvas(modifier = Modifier.fillMaxSize()) {
            val strokeWidth = 1.dp.toPx()
            val color = Color.Black.copy(alpha = 0.4f)
            // Vertical lines
            drawLine(color, Offset(size.width * 0.35f, 0f), Offset(size.width * 0.35f, size.height), strokeWidth)
            drawLine(color, Offset(size.width * 0.65f, 0f), Offset(size.width * 0.65f, size.height), strokeWidth)
            // Horizontal lines
            drawLine(color, Offset(0f, size.height * 0.5f), Offset(size.width, size.height * 0.5f), strokeWidth)
        }
    }
}

/**
 * Draws one card face, used both for purchasable types and for owned cards. Optional parameters
 * switch content on: secondsRemaining adds a seconds part, and expiresAt and status add text only
 * at full size. onClick together with isSoldOut decides whether the card reacts to taps, and
 * isMini shrinks padding, text, chip, icon, border and shadow.
 */
@Composable
fun MirrorCallingCard(
    type: String,
    durationMinutes: Int,
    secondsRemaining: Int? = null,
    expiresAt: Long? = null,
    priceUSDT: Double? = null,
    isSoldOut: Boolean = false,
    isExpired: Boolean = false,
    status: String? = null,
    modifier: Modifier = Modifier,
    isMini: Boolean = false,
    onClick: (() -> Unit)? = null
) {
    val context = LocalContext.current
    // The comparison is case-insensitive. Any type other than video, unknown ones included, gets
    // the voice styling and the call icon.
    val isVideo = type.lowercase() == "video"

    // Gold for video, silver for voice
    val baseGradient = if (isVideo) {
        // Both gradients end at a fixed 800 px diagonal point, not at the card's measured size.
        // The colour bands therefore keep the same pixel spacing at any card width.
        Brush.linearGradient(
            colors = listOf(
                Color(0xFFF9E498),
                Color(0xFFB8860B),
                Color(0xFFF9E498),
                Color(0xFF8B4513)
            ),
            start = Offset.Zero,
            end = Offset(800f, 800f)
        )
    } else {
        Brush.linearGradient(
            colors = listOf(
                Color(0xFFFFFFFF),
                Color(0xFFB0B0B0),
                Color(0xFFFFFFFF),
                Color(0xFF707070)
            ),
            start = Offset.Zero,
            end = Offset(800f, 800f)
        )
    }

    // The dark border gradient is the same for both card kinds.
    val borderGradient = Brush.linearGradient(
        colors = listOf(Color(0xFF2C2C2C), Color(0xFF000000)),
        start = Offset.Zero,
        end = Offset(1000f, 1000f)
    )

    val cardBrush = baseGradient

    // With seconds the label reads minutes:SS, so 12 and 4 give 12:04. Without seconds, only the
    // minute count goes into the same string resource.
    val timeText = if (secondsRemaining != null) {
        stringResource(R.string.call_card_minutes_label, "$durationMinutes:${secondsRemaining.toString().padStart(2, '0')}")
    } else {
        stringResource(R.string.call_card_minutes_label, durationMinutes.toString())
    }

    // The text is built inside remember, which is not a composable scope, so it uses
    // context.getString instead of stringResource. It is recomputed only when expiresAt changes,
    // and it is null when there is no expiry.
    val exiryFormatted = remember(expiresAt) {
        expiresAt?.let {
            val date = SimpleDateFormat("MMM dd", Locale.getDefault()).format(Date(it))
            context.getString(R.string.call_card_expiry_short, date)
        }
    }

    // The 1.6 aspect ratio fixes the height from the width, so callers size the card by width
    // alone. The shadow's spot colour follows the card kind.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(1.6f)
            .shadow(
                elevation = if (isMini) 8.dp else 16.dp,
                shape = RoundedCornerShape(20.dp),
                spotColor = (if (isVideo) Color(0xFFF9E498) else Color.White).copy(alpha = 0.3f)
            ),
        shape = RoundedCornerShape(20.dp),
        color = Color.Black,
    ) {
        // Modifier order matters here: the gradient is painted, the border is drawn over it, and
        // the click area covers the whole card. With onClick null or isSoldOut true, the card
        // still shows but ignores taps.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(brush = cardBrush)
                .border(
                    width = if (isMini) 1.5.dp else 2.5.dp,
                    brush = borderGradient,
                    shape = RoundedCornerShape(20.dp)
                )
                .clickable(enabled = onClick != null && !isSoldOut) { onClick?.invoke() }
        ) {
            // Draws two faint diagonal strokes across the corners, placed by fraction of the card
            // size so they scale with it.
            Canvas(modifier = Modifier.fillMaxSize()) {
                val strokeWidth = 1.dp.toPx()
                drawLine(Color.White.copy(alpha = 0.08f), Offset(size.width * 0.7f, size.height), Offset(size.width, size.height * 0.7f), strokeWidth)
                drawLine(Color.White.copy(alpha = 0.05f), Offset(0f, size.height * 0.6f), Offset(size.width * 0.6f, 0f), strokeWidth)
            }

            // SpaceBetween spreads the three rows to the top, middle and bottom of the card.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(if (isMini) 16.dp else 24.dp),
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Column {
                        Text(stringResource(R.string.call_card_brand), color = Color.White, fontSize = if (isMini) 14.sp else 22.sp, fontWeight = FontWeight.Black, letterSpacing = 1.2.sp)
                        // Expiry is hidden on mini cards, so the active row never shows it even
                        // though it passes expiresAt.
                        if (exiryFormatted != null && !isMini) {
                            Text(
                                text = exiryFormatted,
                                color = Color.White.copy(alpha = 0.4f),
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    GoldChip(isMini = isMini)
                    Spacer(modifier = Modifier.width(if (isMini) 24.dp else 40.dp))
                    Icon(
                        imageVector = if (isVideo) Icons.Default.Videocam else Icons.Default.Call,
                        contentDescription = null,
                        modifier = Modifier.size(if (isMini) 56.dp else 88.dp),
                        tint = Color.White.copy(alpha = 0.9f)
                    )
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Bottom
                ) {
                    Text(timeText, color = Color.White, fontSize = if (isMini) 14.sp else 20.sp, fontWeight = FontWeight.Bold)
                    // Status text appears only on full-size cards that are given a status, in grey
                    // when isExpired. CallCardScreen passes status only together with isMini true,
                    // so there it stays hidden.
                    if (status != null && !isMini) {
                        val statusLabel = when (status.lowercase()) {
                            "active" -> stringResource(R.string.call_card_status_active)
                            "expired" -> stringResource(R.string.call_card_status_expired)
                            else -> status.uppercase()
                        }
                        Text(
                            statusLabel,
                            color = if (isExpired) Color.Gray else MirrorPrimary,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Black
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows a full-screen purchase dialog in which the card front turns over to a payment face. The
 * back face shows, in order of priority, a success state when successCard is set, a spinner while
 * isLoading, and otherwise the price with cancel and confirm buttons.
 */
@Composable
fun PurchaseFlipDialog(
    type: CallCardTypeDto,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
    isLoading: Boolean,
    successCard: UserCardDto?,
    onDismiss: () -> Unit
) {
    var flipped by remember { mutableStateOf(false) }

    // rotation eases from 0 to 180 degrees over 600 ms once flipped becomes true, and back to 0 if
    // flipped were reset.
    val rotation by animateFloatAsState(
        targetValue = if (flipped) 180f else 0f,
        animationSpec = tween(600, easing = FastOutSlowInEasing)
    )

    // Sets flipped 300 ms after the dialog enters composition, so the front is seen briefly before
    // the turn. LaunchedEffect(Unit) runs once per entry, so each opening of the dialog replays
    // the flip.
    LaunchedEffect(Unit) {
        delay(300)
        flipped = true
    }

    // usePlatformDefaultWidth false lets the dark scrim fill the screen. A tap on the scrim, or
    // the platform's dismiss request, calls onDismiss.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.85f))
                .clickable { onDismiss() },
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier.clickable(enabled = false) { },
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The card takes 90% of the width at the same 1.6 ratio as MirrorCallingCard.
                // cameraDistance is scaled by density, so the perspective during the turn looks
                // alike on screens of different density.
                Box(
                    modifier = Modifier
                        .fillMaxWidth(0.9f)
                        .aspectRatio(1.6f)
                        .graphicsLayer {
                            rotationY = rotation
                            cameraDistance = 12f * density
                        }
                ) {
                    // At 90 degrees the card is edge-on, so swapping faces there hides the switch.
                    // The back Surface is itself rotated 180 degrees; with the parent at 180, the
                    // two turns cancel and its text reads unmirrored.
                    if (rotation <= 90f) {
                        MirrorCallingCard(type = type.id, durationMinutes = type.durationMinutes)
                    } else {
                        Surface(
                            modifier = Modifier
                                .fillMaxSize()
                                .graphicsLayer { rotationY = 180f },
                            shape = RoundedCornerShape(20.dp),
                            color = Gunmetal,
                            border = BorderStroke(2.dp, MirrorPrimary)
                        ) {
                            Column(
                                modifier = Modifier.fillMaxSize().padding(24.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.Center
                            ) {
                                // Success is checked before loading, so once purchaseSuccess
                                // arrives it replaces the spinner even if the loading flag is
                                // still set.
                                if (successCard != null) {
                                    Icon(Icons.Default.CheckCircle, null, modifier = Modifier.size(56.dp), tint = Color.Green)
                                    Spacer(Modifier.height(8.dp))
                                    Text(stringResource(R.string.call_card_purchased_success), color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Black, letterSpacing = 2.sp)
                                    Spacer(Modifier.height(16.dp))
                                    Button(onClick = onDismiss, shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = MirrorPrimary)) { DoneLabel() }
                                } else if (isLoading) {
                                    CircularProgressIndicator(modifier = Modifier.size(48.dp), color = MirrorPrimary)
                                    Text(stringResource(R.string.call_card_processing), modifier = Modifier.padding(top=16.dp), color = Color.White, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
                                } else {
                                    Text(stringResource(R.string.call_card_confirm_payment_title), color = MirrorPrimary, fontSize = 12.sp, fontWeight = FontWeight.Black, letterSpacing = 2.sp)
                                    Spacer(Modifier.height(8.dp))
                                    // Whole prices drop the decimal part: 5.0 is shown as 5 USDT,
                                    // while 4.5 stays 4.5 USDT.
                                    Text("${if (type.priceUSDT % 1.0 == 0.0) type.priceUSDT.toInt().toString() else type.priceUSDT.toString()} USDT", color = Color.White, fontSize = 36.sp, fontWeight = FontWeight.ExtraBold)

                                    // Uses the same label mapping as the details dialog: localized
                                    // words for voice and video, otherwise the id with its first
                                    // letter capitalized.
                                    val typeLabel = when (type.id.lowercase()) {
                                        "voice" -> stringResource(R.string.chat_voice)
                                        "video" -> stringResource(R.string.chat_video)
                                        else -> type.id.replaceFirstChar { it.uppercase() }
                                    }

                                    Text(
                                        stringResource(R.string.call_card_purchase_description, type.durationMinutes, typeLabel),
                                        color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp
                                    )
                                    Spacer(Modifier.height(24.dp))
                                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                                        TextButton(onClick = onCancel, modifier = Modifier.weight(1f)) { CancelLabel() }
                                        // Confirm calls onConfirm, which starts the purchase. This
                                        // face then switches to the spinner or to the success
                                        // state as uiState changes.
                                        Button(onClick = onConfirm, modifier = Modifier.weight(1f), shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = MirrorPrimary)) { ConfirmPaymentLabel() }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Notice text for the paused state, in a dimmed accent colour.
 */
@Composable
private fun PausedLabel() {
    Text(
        text = stringResource(R.string.call_card_paused_notice),
        color = MirrorPrimary.copy(alpha = 0.7f),
        fontSize = 11.sp,
        fontWeight = FontWeight.Medium
    )
}

/**
 * Confirm text in the accent colour, used as the button label in both the card details dialog and
 * the error dialog.
 */
@Composable
private fun ConfirmLabel() {
    Text(
        text = stringResource(R.string.call_card_confirm),
        color = MirrorPrimary,
        fontWeight = FontWeight.Bold
    )
}

/**
 * Title for the card details dialog, reusing the active cards heading string.
 */
@Composable
private fun CardDetailsTitle() {
    Text(
        text = stringResource(R.string.call_card_active_title),
        color = MirrorPrimary,
        fontWeight = FontWeight.Bold
    )
}

@Composable
private fun CancelLabel() {
    Text(stringResource(R.string.call_card_cancel))
}

/**
 * Label for the button that closes the dialog after a successful purchase.
 */
@Composable
private fun DoneLabel() {
    Text(stringResource(R.string.call_card_done))
}

/**
 * Uses the same confirm string as ConfirmLabel but in black, because it sits on the button filled
 * with MirrorPrimary.
 */
@Composable
private fun ConfirmPaymentLabel() {
    Text(
        text = stringResource(R.string.call_card_confirm),
        color = Color.Black,
        fontWeight = FontWeight.Bold
    )
}

/**
 * Red title used by the error dialog.
 */
@Composable
private fun DialogErrorTitle() {
    Text(
        text = stringResource(R.string.common_error),
        color = Color.Red
    )
}
