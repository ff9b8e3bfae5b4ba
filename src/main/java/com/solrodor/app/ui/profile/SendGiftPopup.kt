/*
 * Shows a full-screen dialog where the user picks a gift from a catalog grouped by category,
 * confirms it and sends it to the user identified by targetUid through GiftListViewModel.
 * SendGiftPopup observes the catalog, wallet balance, send result and loading flag from the view
 * model. It keeps the chosen gift in local state: null shows GiftGridSection, non-null shows
 * ConfirmGiftSection. A confirmed send is first checked against the local balance. A success flag
 * from the view model then shows a confirmation for two seconds before the popup resets to the
 * grid and reloads the balance. Category and gift ids are mapped to string resources, and unmapped
 * ids fall back to raw text.
 */
package com.solrodor.app.ui.profile

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.solrodor.app.R
import com.solrodor.app.data.models.GiftCatalogItem
import com.solrodor.app.gifts.effectFor
import com.solrodor.app.ui.components.AnimatedGiftImage
import com.solrodor.app.ui.theme.gunmetal
import com.solrodor.app.ui.theme.mirrorPrimary
import com.solrodor.app.ui.theme.onyx
import com.solrodor.app.ui.theme.shapes
import com.solrodor.app.ui.theme.textSecondary
import com.solrodor.app.utils.GiftSoundManager
import com.solrodor.app.utils.ImageUtils
import com.solrodor.app.viewmodel.GiftListViewModel

import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.milliseconds

/**
 * Entry point of the popup. The view model must expose groupedCatalog, balanceUSDTFlow,
 * sendSuccess and loading. Closing through the scrim, the close icon or a back press all go only
 * through onDismiss.
 */
@Composable
fun SendGiftPopup(
    viewModel: GiftListViewModel,
    targetUid: String,
    onDismiss: () -> Unit
) {
    // Starts as an empty list until the view model emits, so the grid first renders with no
    // headers or cards.
    val groupedCatalog by viewModel.groupedCatalog.observeAsState(emptyList())
    // This balance is used three ways: shown in the header, compared with each price to decide
    // whether a card animates, and checked before a send.
    val walletBalance by viewModel.balanceUSDTFlow.collectAsState()
    // Drives the success LaunchedEffect below. It counts as false until the LiveData holds a
    // value.
    val sendSuccess by viewModel.sendSuccess.observeAsState(false)
    val isLoading by viewModel.loading.observeAsState(false)

    // Doubles as the AnimatedContent target. Null means browsing the grid, and any gift means the
    // confirm view for that gift.
    var selectedGift by remember { mutableStateOf<GiftCatalogItem?>(null) }
    // Set only by the local balance check in onConfirm and cleared only by the cancel callback.
    // While true it keeps the confirm button disabled.
    var insufficientFunds by remember { mutableStateOf(false) }
    // Mirrors a successful send for the two-second confirmation window and is passed to
    // ConfirmGiftSection as isConfirmed.
    var showSuccess by remember { mutableStateOf(false) }
    
    // Hoisted above AnimatedContent so the grid's scroll position survives when the grid leaves
    // composition for the confirm view and comes back.
    val gridState = rememberLazyGridState()
    val context = LocalContext.current

    // Keyed on Unit, so the catalog load is requested once each time the popup enters composition,
    // not on every recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadCatalog()
    }

    // Restarts whenever sendSuccess changes. If it changes during the delay, the running coroutine
    // is cancelled and the reset steps after the delay are skipped.
    LaunchedEffect(sendSuccess) {
        if (sendSuccess) {
            showSuccess = true
            // Runs before selectedGift is cleared, because after the reset there is no gift left
            // to pass its id and price.
            selectedGift?.let { GiftSoundManager.playSent(context, it.id, it.price) }

            // Holds the confirm view in its confirmed state (scheduled text, green disabled
            // button) for 2 seconds before resetting.
            delay(2000.milliseconds)
            // Clearing the selection animates back to the grid. The action states are then cleared
            // and the balance is reloaded so the header shows the amount after the send.
            selectedGift = null
            showSuccess = false
            viewModel.clearActionStates()
            viewModel.loadWalletBalance()
        }
    }

    // Turning off the platform default width lets the Box below cover the whole screen as a dimmed
    // scrim instead of a narrow dialog window.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // Tapping anywhere on the dark scrim outside the card dismisses the popup.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.75f))
                .clickable { onDismiss() },
            contentAlignment = Alignment.Center
        ) {
            // The card takes 92% of the screen width. Its container is transparent so the gradient
            // painted by the inner Column is what shows.
            Card(
                modifier = Modifier
                    .fillMaxWidth(0.92f)
                    .clickable(enabled = false) { },
                shape = RoundedCornerShape(32.dp),
                colors = CardDefaults.cardColors(containerColor = Color.Transparent)
            ) {
                // Background and border use the same 32dp rounded shape as the card, so the
                // gradient and the faint top-lit outline follow its corners.
                Column(
                    modifier = Modifier
                        .background(
                            brush = Brush.verticalGradient(listOf(gunmetal, onyx)),
                            shape = RoundedCornerShape(32.dp)
                        )
                        .border(1.dp, Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.2f), Color.Transparent)), RoundedCornerShape(32.dp))
                        .padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Header
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column {
                            // The title follows the current mode: select while browsing, confirm
                            // once a gift is chosen.
                            val titleText = if (selectedGift == null) stringResource(R.string.gift_popup_select_title) else stringResource(R.string.gift_popup_confirm_title)
                            Text(
                                titleText.uppercase(java.util.Locale.US),
                                color = Color.White,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.ExtraBold,
                                letterSpacing = 0.5.sp
                            )
                            // The balance line only appears in grid mode. The confirm view shows
                            // the price instead.
                            if (selectedGift == null) {
                                Text(
                                    stringResource(R.string.gift_popup_balance_label, String.format(java.util.Locale.US, "%.2f", walletBalance)),
                                    color = mirrorPrimary,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Medium
                                )
                            }
                        }
                        IconButton(
                            onClick = onDismiss,
                            modifier = Modifier.clip(CircleShape).background(Color.White.copy(alpha = 0.05f))
                        ) {
                            Icon(Icons.Default.Close, null, tint = Color.White)
                        }
                    }

                    Spacer(modifier = Modifier.height(24.dp))

                    // --- MAIN CONTENT (Animated) ---
                    AnimatedContent(
                        targetState = selectedGift,
                        transitionSpec = {
                            (fadeIn(animationSpec = tween(500)) + scaleIn(initialScale = 0.92f)).togetherWith(
                                fadeOut(animationSpec = tween(400)) + scaleOut(targetScale = 1.05f)
                            )
                        },
                        label = "gift_popup_anim"
                    ) { gift ->
                        if (gift == null) {
                            // The lambda draws from its own gift parameter rather than
                            // selectedGift, so content that is animating out keeps showing the
                            // state it was created for during the crossfade.
                            GiftGridSection(
                                groupedCatalog = groupedCatalog,
                                walletBalance = walletBalance,
                                gridState = gridState,
                                onGiftSelect = { selectedGift = it }
                            )
                        } else {
                            // isConfirmed is the two-second success flag. The cancel path also
                            // resets insufficientFunds so a later pick starts without the warning.
                            ConfirmGiftSection(
                                gift = gift,
                                isInsufficient = insufficientFunds,
                                isLoading = isLoading,
                                isConfirmed = showSuccess,
                                onCancel = {
                                    selectedGift = null
                                    insufficientFunds = false
                                },
                                onConfirm = {
                                    if (walletBalance < gift.price) {
                                        // Local check only. For example, a balance of 4.00 and a
                                        // price of 5.0 sets the flag, showing the red warning and
                                        // disabling confirm until the user cancels.
                                        insufficientFunds = true
                                    } else {
                                        // The outcome returns only through the observed loading
                                        // and sendSuccess values, which drive the spinner and the
                                        // success effect above.
                                        viewModel.sendGift(targetUid, gift.id, gift.price)
                                    }
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Lays out the catalog in a fixed three-column grid with a fixed 360dp height. The popup keeps a
 * bounded size, and the grid scrolls inside it.
 */
@Composable
fun GiftGridSection(
    groupedCatalog: List<Pair<String, List<GiftCatalogItem>>>,
    walletBalance: Double,
    gridState: LazyGridState,
    onGiftSelect: (GiftCatalogItem) -> Unit
) {
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = Modifier.height(360.dp),
        state = gridState,
        contentPadding = PaddingValues(2.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Each category contributes one full-width header item followed by its gifts, so a
        // category always starts on a new row.
        groupedCatalog.forEach { (categoryName, items) ->
            item(span = { GridItemSpan(maxLineSpan) }) {
                // A mapped category uses its localized string resource.
                val stringRes = getCategoryStringRes(categoryName)
                // Unmapped categories are split on dashes and underscores and each word's first
                // letter is capitalized. For example, "home_decor" becomes "Home Decor".
                val displayName = if (stringRes != null) stringResource(stringRes) else categoryName.split("-", "_").joinToString(" ") { it.replaceFirstChar { char -> if (char.isLowerCase()) char.titlecase(java.util.Locale.US) else char.toString() } }
                CategoryHeader(displayName)
            }

            // The index is the position inside its category, so staggered animation offsets
            // restart at zero for each category.
            itemsIndexed(items) { index, gift ->
                AnimatedGiftCard(gift, index, walletBalance, onSend = { onGiftSelect(gift) })
            }
        }
    }
}

/**
 * Draws a category label in small bold secondary text above a 1dp line that fades from the accent
 * color to transparent.
 */
@Composable
fun CategoryHeader(name: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp, bottom = 8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = name,
            modifier = Modifier.padding(horizontal = 4.dp),
            color = textSecondary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.sp
        )
        Spacer(modifier = Modifier.height(4.dp))
        // Simple striking separator that only stays inside its column
        Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(Brush.horizontalGradient(listOf(mirrorPrimary.copy(alpha = 0.3f), Color.Transparent))))
    }
}

/**
 * Lowercases the raw name first, so "Drinks" and "drinks" both match. It returns null for any
 * unknown category, and the caller then builds a display name from the raw text.
 */
private fun getCategoryStringRes(rawCategory: String): Int? {
    return when (rawCategory.lowercase()) {
        "bouquets" -> R.string.gift_category_bouquets
        "lady-watches" -> R.string.gift_category_lady_watches
        "drinks" -> R.string.gift_category_drinks
        "luxuries" -> R.string.gift_category_luxuries
        "men-watches" -> R.string.gift_category_men_watches
        "wears" -> R.string.gift_category_wears
        "ice-cream-dessert" -> R.string.gift_category_ice_cream_dessert
        "lost-found" -> R.string.gift_category_lost_found
        "nourishment" -> R.string.gift_category_nourishment
        else -> null
    }
}

/**
 * One tappable catalog tile showing a glowing image, the localized name and the price. Tapping
 * anywhere on it calls onSend. The index only staggers the animations.
 */
@Composable
fun AnimatedGiftCard(gift: GiftCatalogItem, index: Int, walletBalance: Double, onSend: () -> Unit) {
    // Shimmering glow beneath the icon
    val infiniteTransition = rememberInfiniteTransition(label = "shimmer")
    // The glow alpha loops between 0.05 and 0.25 over 2500 ms and reverses each cycle. Its start
    // is offset by index * 100 ms, e.g. 300 ms for the fourth tile, so tiles do not pulse in
    // unison.
    val gAlpha by infiniteTransition.animateFloat(
        initialValue = 0.05f,
        targetValue = 0.25f,
        animationSpec = infiniteRepeatable(
            animation = tween(2500, delayMillis = index * 100, easing = LinearOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "glow_alpha"
    )

    // Falls back to the catalog's own name when the id has no string resource.
    val localizedName = getLocalizedGiftName(gift.id, gift.name)

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(Color.White.copy(alpha = 0.03f))
            .border(1.dp, Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.1f), Color.Transparent)), RoundedCornerShape(16.dp))
            .clickable { onSend() }
            .padding(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A 75dp circle with a pulsing radial glow sits behind the 60dp image, so the glow shows
        // as a ring around it.
        Box(modifier = Modifier.size(75.dp)
            .background(Brush.radialGradient(listOf(mirrorPrimary.copy(alpha = gAlpha), Color.Transparent)), CircleShape),
            contentAlignment = Alignment.Center) {
            // Animation is enabled only when the gift is affordable. For example, a balance of 3.0
            // against a price of 5.0 draws it still. phaseOffsetMs staggers tiles by 80 ms each.
            AnimatedGiftImage(
                imageUrl = com.solrodor.app.utils.ImageUtils.getFullUrl(gift.image),
                contentDescription = localizedName,
                modifier = Modifier.size(60.dp),
                animated = walletBalance >= gift.price,
                effect = effectFor(gift.id),
                phaseOffsetMs = index * 80
            )
        }
        Spacer(modifier = Modifier.height(10.dp))
        // A fixed 24dp height holds up to two name lines, so cards in a row keep the same layout
        // whatever the name length.
        Text(
            text = localizedName,
            modifier = Modifier.height(24.dp),
            color = Color.White,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 12.sp,
            textAlign = TextAlign.Center,
            maxLines = 2
        )
        // Whole prices drop the decimal part ("5 USDT"); fractional prices are shown in full ("9.99 USDT").
        Text("${if (gift.price % 1.0 == 0.0) gift.price.toInt().toString() else gift.price.toString()} USDT", color = mirrorPrimary, fontSize = 11.sp, fontWeight = FontWeight.Black)
    }
}

/**
 * Shows the chosen gift large, with its price, a status line and two buttons. Cancel is disabled
 * while loading or confirmed. Confirm is also disabled when funds are insufficient, so after a
 * success neither button works until the parent resets.
 */
@Composable
fun ConfirmGiftSection(
    gift: GiftCatalogItem,
    isInsufficient: Boolean,
    isLoading: Boolean,
    isConfirmed: Boolean,
    onCancel: () -> Unit,
    onConfirm: () -> Unit
) {
    // Uses the same localized name lookup as the grid card.
    val localizedName = getLocalizedGiftName(gift.id, gift.name)

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Hero Image Glow
        Box(
            modifier = Modifier
                .size(160.dp)
                .background(Brush.radialGradient(listOf(mirrorPrimary.copy(alpha = 0.15f), Color.Transparent)), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // The image path goes through ImageUtils.getFullUrl exactly as on the grid card, so
            // both views load the same URL.
            val rawUrl = gift.image
            val finalUrl = com.solrodor.app.utils.ImageUtils.getFullUrl(rawUrl)

            // Unlike the grid card, the large image always animates, whatever the balance.
            AnimatedGiftImage(
                imageUrl = finalUrl,
                contentDescription = localizedName,
                modifier = Modifier.size(130.dp),
                animated = true,
                effect = effectFor(gift.id)
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        Text(text = localizedName, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center)

        Row(modifier = Modifier.padding(vertical = 12.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // The price is printed with Double's toString here, so 5.0 shows as "5.0 USDT", while
            // the grid card shows "5 USDT".
            Text(text = "${gift.price} USDT", color = mirrorPrimary, fontSize = 24.sp, fontWeight = FontWeight.Black)
        }

        // The red warning replaces the status line, so the proceed or scheduled text is hidden
        // while funds are short.
        if (isInsufficient) {
            Surface(
                modifier = Modifier.padding(bottom = 20.dp),
                shape = shapes.medium,
                color = Color.Red.copy(alpha = 0.1f),
                border = BorderStroke(1.dp, Color.Red.copy(alpha = 0.3f))
            ) {
                Text(stringResource(R.string.gift_popup_insufficient_funds), modifier = Modifier.padding(12.dp), color = Color.Red, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
        } else {
            // After a successful send the status switches to the delivery scheduled text, drawn in
            // the accent color and bold.
            val confirmText = if (isConfirmed) R.string.gift_popup_delivery_scheduled else R.string.gift_popup_proceed_text
            Text(
                text = stringResource(confirmText),
                modifier = Modifier.padding(bottom = 24.dp),
                color = if (isConfirmed) mirrorPrimary else textSecondary,
                fontSize = 13.sp,
                fontWeight = if (isConfirmed) FontWeight.Bold else FontWeight.Normal
            )
        }

        // Buttons row
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Cancel Button
            Button(
                onClick = onCancel,
                modifier = Modifier.weight(1f).height(46.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color.White.copy(alpha = 0.08f)),
                enabled = !isLoading && !isConfirmed,
                contentPadding = PaddingValues(0.dp)
            ) {
                // The label is uppercased with Locale.US so the button reads the same on every
                // device locale.
                Text(
                    stringResource(R.string.gift_popup_cancel_button).uppercase(java.util.Locale.US),
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.ExtraBold,
                    textAlign = TextAlign.Center
                )
            }

            // Confirm Button
            Button(
                onClick = onConfirm,
                modifier = Modifier.weight(1f).height(46.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (isConfirmed) Color(0xFF43A047) else mirrorPrimary
                ),
                enabled = !isLoading && !isInsufficient && !isConfirmed,
                contentPadding = PaddingValues(0.dp)
            ) {
                // While a send is in flight, a small spinner replaces the label, and both buttons
                // are disabled by their enabled conditions.
                if (isLoading) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
                } else {
                    // In the confirmed state the label comes from the unlock_chat_confirmed
                    // resource instead of the confirm button string.
                    val confirmBtnText = if (isConfirmed) R.string.unlock_chat_confirmed else R.string.gift_popup_confirm_button
                    Text(
                        text = stringResource(confirmBtnText).uppercase(java.util.Locale.US),
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
            }
        }
    }
}

@Composable
private fun getLocalizedGiftName(giftId: String, defaultName: String): String {
    val resId = when (giftId.lowercase()) {
        "springy" -> R.string.gift_name_springy
        "sunrise" -> R.string.gift_name_sunrise
        "golden-boot" -> R.string.gift_name_golden_boot
        "colorful-cone" -> R.string.gift_name_colorful_cone
        "chocolate-cone" -> R.string.gift_name_chocolate_cone
        "lavinish" -> R.string.gift_name_lavinish
        "coffee" -> R.string.gift_name_coffee
        "cowboy" -> R.string.gift_name_cowboy
        "donuts" -> R.string.gift_name_donuts
        "strawberry-cone" -> R.string.gift_name_strawberry_cone
        "valentine" -> R.string.gift_name_valentine
        "hotdog" -> R.string.gift_name_hotdog
        "gem-earrings" -> R.string.gift_name_gem_earrings
        "glass-slipper" -> R.string.gift_name_glass_slipper
        "lionex" -> R.string.gift_name_lionex
        "matcha" -> R.string.gift_name_matcha
        "queenx" -> R.string.gift_name_queenx
        "emerald-bracelet" -> R.string.gift_name_emerald_bracelet
        "milkshake" -> R.string.gift_name_milkshake
        "tulips" -> R.string.gift_name_tulips
        "whites" -> R.string.gift_name_whites
        "wolfey" -> R.string.gift_name_wolfey
        "perfume" -> R.string.gift_name_perfume
        "diamond-bracelet" -> R.string.gift_name_diamond_bracelet
        "red-gems-bracelet" -> R.string.gift_name_red_gems_bracelet
        "popcorn" -> R.string.gift_name_popcorn
        "chicken-wings" -> R.string.gift_name_chicken_wings
        "macarons" -> R.string.gift_name_macarons
        "red-glass" -> R.string.gift_name_red_glass
        "tea" -> R.string.gift_name_tea
        "beer" -> R.string.gift_name_beer
        "blue" -> R.string.gift_name_blue
        "pink" -> R.string.gift_name_pink
        "wine" -> R.string.gift_name_wine
        "chips" -> R.string.gift_name_chips
        "money" -> R.string.gift_name_money
        "pasta" -> R.string.gift_name_pasta
        "pizza" -> R.string.gift_name_pizza
        "salad" -> R.string.gift_name_salad
        "slush" -> R.string.gift_name_slush
        "tulex" -> R.string.gift_name_tulex
        "evermore" -> R.string.gift_name_evermore
        "dream-mirror" -> R.string.gift_name_dream_mirror
        "chocolate" -> R.string.gift_name_chocolate
        "classic" -> R.string.gift_name_classic
        "cowgirl" -> R.string.gift_name_cowgirl
        "aladdin-lamp" -> R.string.gift_name_aladdin_lamp
        "croissant" -> R.string.gift_name_croissant
        "cupcake" -> R.string.gift_name_cupcake
        "golden-earrings" -> R.string.gift_name_golden_earrings
        "magic-wand" -> R.string.gift_name_magic_wand
        "gemstone" -> R.string.gift_name_gemstone
        "lemon-cone" -> R.string.gift_name_lemon_cone
        "black-panther" -> R.string.gift_name_black_panther
        "noodles" -> R.string.gift_name_noodles
        else -> null
    }
    // Any id not listed above returns the catalog's defaultName unchanged.
    return if (resId != null) stringResource(resId) else defaultName
}
