package com.solrodor.app.ui.profile

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.solrodor.app.R
import com.solrodor.app.data.models.ReceivedGiftDto
import com.solrodor.app.gifts.effectFor
import com.solrodor.app.ui.components.AnimatedGiftImage
import com.solrodor.app.ui.components.MirrorScaffold
import com.solrodor.app.ui.components.MirrorTopBar
import com.solrodor.app.ui.theme.Gunmetal
import com.solrodor.app.ui.theme.MirrorPrimary
import com.solrodor.app.ui.theme.MirrorTertiary
import com.solrodor.app.ui.theme.Shapes
import com.solrodor.app.ui.theme.TextSecondary
import com.solrodor.app.ui.theme.TextTertiary
import com.solrodor.app.utils.GiftSoundManager
import com.solrodor.app.utils.ImageUtils
import com.solrodor.app.viewmodel.GiftListViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.milliseconds

@Composable
fun GiftListScreen(
    viewModel: GiftListViewModel,
    onBack: () -> Unit,
    onClaimSuccess: () -> Unit
) {
    val context = LocalContext.current
    // These defaults are shown until each LiveData emits, so the first frame renders as an empty,
    // idle list.
    val receivedGifts by viewModel.receivedGifts.observeAsState(emptyList())
    val loading by viewModel.loading.observeAsState(false)
    val isRefreshing by viewModel.isRefreshing.observeAsState(false)
    val sendSuccess by viewModel.sendSuccess.observeAsState(false)

    var selectedGift by remember { mutableStateOf<ReceivedGiftDto?>(null) }

    // Keyed on Unit, so the initial load runs once each time this screen enters composition, not
    // on recomposition. Later reloads come from pull-to-refresh.
    LaunchedEffect(Unit) {
        viewModel.loadReceivedGifts(false)
    }

    MirrorScaffold(
        topBar = {
            MirrorTopBar(
                title = stringResource(R.string.gift_list_title),
                showBack = true,
                onBack = onBack
            )
        }
    ) { padding ->
        PullToRefreshBox(
            isRefreshing = isRefreshing,
            onRefresh = { viewModel.refresh(true) },
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Transparent)
            ) {
                // The empty message needs both an empty list and no load in progress. During the
                // first load the list is still empty, so an empty LazyColumn shows instead and the
                // message does not flash.
                if (receivedGifts.isEmpty() && !loading) {
                    Text(
                        text = stringResource(R.string.gift_list_empty),
                        modifier = Modifier.align(Alignment.Center),
                        color = TextSecondary
                    )
                } else {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        items(receivedGifts) { gift ->
                            ReceivedGiftItem(gift) {
                                // The tapped gift object itself is kept. The popup keeps showing
                                // it even if a refresh later replaces the list.
                                selectedGift = gift
                            }
                        }
                    }
                }
            }
        }
    }

    // The popup is drawn outside the scaffold and only while a gift is selected. The back press and
    // the close icon go through onDismiss, which resets the selection and the view model's action
    // states together; after a claim, onClaimSuccess leads on and GiftClaimScreen shows the result.
    selectedGift?.let { gift ->
        ClaimGiftPopup(
            gift = gift,
            viewModel = viewModel,
            onDismiss = {
                selectedGift = null
                viewModel.clearActionStates()
            },
            onClaimSuccess = onClaimSuccess
        )
    }
}

@Composable
fun ReceivedGiftItem(gift: ReceivedGiftDto, onCheck: () -> Unit) {
    // The gift type is the lookup key, and giftName is only the fallback.
    val localizedName = getLocalizedGiftName(gift.type, gift.giftName)
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = Shapes.medium,
        colors = CardDefaults.cardColors(containerColor = Gunmetal)
    ) {
        Row(
            modifier = Modifier
                .padding(12.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A fixed 64dp box keeps every row the same height whatever the image's own size.
            Box(modifier = Modifier.size(64.dp)) {
                AnimatedGiftImage(
                    imageUrl = ImageUtils.getFullUrl(gift.image),
                    contentDescription = localizedName,
                    modifier = Modifier.fillMaxSize(),
                    effect = effectFor(gift.type)
                )
            }
            
            Column(
                modifier = Modifier
                    .padding(start = 12.dp)
                    .weight(1f)
            ) {
                Text(
                    text = localizedName,
                    fontWeight = FontWeight.Bold,
                    color = Color.White,
                    fontSize = 15.sp
                )
                Row(modifier = Modifier.padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Use Google profile picture first, then fall back to the sender's avatar
                    val avatarUrl = gift.fromGoogleProfilePictureUrl ?: gift.googleProfilePictureUrl ?: gift.fromAvatarUrl
                    // With no image or while it loads, the clipped MirrorTertiary background shows
                    // as a plain 16dp circle.
                    AsyncImage(
                        model = ImageUtils.getFullUrl(avatarUrl),
                        contentDescription = null,
                        modifier = Modifier
                            .size(16.dp)
                            .clip(CircleShape)
                            .background(MirrorTertiary),
                        contentScale = ContentScale.Crop
                    )
                    Spacer(Modifier.width(6.dp))
                    // The sender name falls back from fromUsername to username to the localized
                    // anonymous label. The popup uses the same order.
                    Text(
                        text = stringResource(R.string.gift_list_from, gift.fromUsername ?: gift.username ?: stringResource(R.string.home_anonymous)),
                        color = TextSecondary,
                        fontSize = 12.sp
                    )
                }
                // The amount prints through the string template as-is, with no rounding or
                // currency formatting. The popup repeats this at a larger size.
                Text(
                    text = "${gift.receiverAmount} USDT",
                    color = MirrorPrimary,
                    fontWeight = FontWeight.Bold,
                    fontSize = 13.sp,
                    modifier = Modifier.padding(top = 4.dp)
                )
            }

            // Claimed gifts show a label instead of the button. Only unclaimed gifts can open the
            // claim popup from the list.
            if (gift.claimed) {
                 Text(
                    text = stringResource(R.string.gift_list_claimed),
                    color = TextTertiary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )
            } else {
                IconButton(
                    onClick = onCheck,
                    modifier = Modifier
                        .size(36.dp)
                        .background(MirrorPrimary.copy(alpha = 0.1f), CircleShape)
                ) {
                    Icon(
                        Icons.Default.CheckCircle,
                        contentDescription = stringResource(R.string.gift_list_claim_cd),
                        tint = MirrorPrimary
                    )
                }
            }
        }
    }
}

@Composable
fun ClaimGiftPopup(
    gift: ReceivedGiftDto,
    viewModel: GiftListViewModel,
    onDismiss: () -> Unit,
    onClaimSuccess: () -> Unit
) {
    val claimSuccess by viewModel.claimSuccess.observeAsState()
    // This is the same loading flag the list screen observes. A list load or refresh also disables
    // this button and shows the spinner.
    val loading by viewModel.loading.observeAsState(false)
    var claimedConfirmed by remember { mutableStateOf(false) }
    // This starts false and is flipped inside an effect. AnimatedVisibility only runs its enter
    // transition when visible changes after first composition, so starting it true would show the
    // card without the fade and scale.
    var startAnimation by remember { mutableStateOf(false) }
    val context = LocalContext.current
    val localizedName = getLocalizedGiftName(gift.type, gift.giftName)

    LaunchedEffect(Unit) {
        startAnimation = true
    }

    // This restarts whenever claimSuccess changes. A null value means no claim result yet. Any
    // non-null value locks the button, plays the receive sound, then calls onClaimSuccess, with the
    // result still held for GiftClaimScreen (its back clears it).
    LaunchedEffect(claimSuccess) {
        if (claimSuccess != null) {
            claimedConfirmed = true
            // Play sound for receiver when confirmation is successful
            GiftSoundManager.playReceived(context, gift.type, gift.receiverAmount)
            // The one-second pause keeps the confirmed state on screen before the popup closes. If
            // the user closes the popup during this pause, it leaves composition, the effect is
            // cancelled, and onClaimSuccess is never called.
            delay(1000.milliseconds)
            onClaimSuccess()
        }
    }

    // Turning off the platform width lets the Box cover the whole window, so the 0.8-alpha black
    // scrim reaches the edges. onDismissRequest also handles the back press.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.8f))
                .padding(24.dp),
            contentAlignment = Alignment.Center
        ) {
            AnimatedVisibility(
                visible = startAnimation,
                enter = fadeIn(animationSpec = tween(600)) + scaleIn(initialScale = 0.9f, animationSpec = tween(600)),
                exit = fadeOut() + scaleOut()
            ) {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(24.dp),
                    colors = CardDefaults.cardColors(containerColor = Gunmetal)
                ) {
                    Column(
                        modifier = Modifier
                            .padding(24.dp)
                            .fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                         // The close icon sits in its own full-width row, aligned to the end, so
                         // it stays in the top corner above the centered content.
                         Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                            IconButton(onClick = onDismiss) {
                                Icon(Icons.Default.Close, contentDescription = stringResource(R.string.common_close), tint = Color.White)
                            }
                        }

                        // Gift Image with Glow
                        Box(
                            modifier = Modifier
                                .size(140.dp)
                                .background(
                                    Brush.radialGradient(
                                        listOf(MirrorPrimary.copy(alpha = 0.15f), Color.Transparent)
                                    ),
                                    CircleShape
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            AnimatedGiftImage(
                                imageUrl = ImageUtils.getFullUrl(gift.image),
                                contentDescription = localizedName,
                                modifier = Modifier.size(100.dp),
                                effect = effectFor(gift.type)
                            )
                        }
                        
                        // The spacers set the card's vertical rhythm: 20dp under the image, 16dp
                        // before the amount, 32dp before the button.
                        Spacer(Modifier.height(20.dp))
                        
                        Text(
                            text = localizedName,
                            fontSize = 22.sp,
                            fontWeight = FontWeight.ExtraBold,
                            color = Color.White
                        )
                        
                        // Avatar and Name in the middle
                        Row(
                            modifier = Modifier.padding(top = 12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Use Google profile picture first, then fall back to the sender's avatar
                            val avatarUrl = gift.fromGoogleProfilePictureUrl ?: gift.googleProfilePictureUrl ?: gift.fromAvatarUrl
                            AsyncImage(
                                model = ImageUtils.getFullUrl(avatarUrl),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(32.dp)
                                    .clip(CircleShape)
                                    .background(MirrorTertiary),
                                contentScale = ContentScale.Crop
                            )
                            Spacer(Modifier.width(10.dp))
                            val username = gift.fromUsername ?: gift.username ?: stringResource(R.string.home_anonymous)
                            Text(
                                text = stringResource(R.string.gift_list_sent_by, username),
                                color = Color.White,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }

                        // Date and Time below sent by
                        val dateFormat = SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.getDefault())
                        // Date(Long) reads the timestamp as epoch milliseconds. The text uses the
                        // device locale and default time zone, with a 24-hour clock.
                        val dateStr = dateFormat.format(Date(gift.timestamp))
                        Text(
                            text = dateStr,
                            color = TextTertiary,
                            fontSize = 12.sp,
                            modifier = Modifier.padding(top = 4.dp)
                        )

                        Spacer(Modifier.height(16.dp))

                        Text(
                            text = "${gift.receiverAmount} USDT",
                            color = MirrorPrimary,
                            fontSize = 28.sp,
                            fontWeight = FontWeight.Black
                        )
                        
                        Spacer(Modifier.height(32.dp))

                        Button(
                            onClick = { viewModel.claimGift(gift.id, gift.fromUsername ?: gift.username, gift.fromAvatarUrl, gift.fromGoogleProfilePictureUrl ?: gift.googleProfilePictureUrl) },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(56.dp),
                            enabled = !loading && !claimedConfirmed,
                            shape = CircleShape,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = if (claimedConfirmed) Color(0xFF4CAF50) else MirrorPrimary
                            )
                        ) {
                            // While loading, the spinner replaces the label, so neither the claim
                            // nor the confirmed text shows.
                            if (loading) {
                                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color.White)
                            } else {
                                Text(
                                    text = if(claimedConfirmed) stringResource(R.string.gift_list_confirmed) else stringResource(R.string.gift_list_claim),
                                    color = Color.White,
                                    fontWeight = FontWeight.Bold,
                                    fontSize = 16.sp
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun getLocalizedGiftName(giftId: String, defaultName: String): String {
    // Gift types are lowercased first, so type strings that differ only in case map to the same
    // resource.
    val id = giftId.lowercase()
    val resId = when (id) {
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
    // Types not listed above fall back to the name supplied with the gift, so new server-side
    // gifts still show a name before a resource exists.
    return if (resId != null) stringResource(resId) else defaultName
}
