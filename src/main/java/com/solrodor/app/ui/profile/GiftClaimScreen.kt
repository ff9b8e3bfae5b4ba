/*
 * Shows the outcome of a gift claim by observing two LiveData values from GiftListViewModel: the
 * claim response and the user it came from. Until the response arrives, a centered spinner is
 * shown. Once it is non-null, the screen plays a sound once for that gift id and lays out the
 * animated gift image, its name, an optional sender row, the amount and the message, ending with a
 * button. Both exits, the top bar back arrow and the bottom button, call clearActionStates before
 * onBack, in that order.
 */
package com.solrodor.app.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.solrodor.app.gifts.effectFor
import com.solrodor.app.ui.components.AnimatedGiftImage
import com.solrodor.app.ui.components.MirrorScaffold
import com.solrodor.app.ui.components.MirrorTopBar
import com.solrodor.app.ui.theme.mirrorPrimary
import com.solrodor.app.ui.theme.mirrorSecondary
import com.solrodor.app.ui.theme.mirrorTertiary
import com.solrodor.app.ui.theme.shapes
import com.solrodor.app.ui.theme.textSecondary
import com.solrodor.app.utils.GiftSoundManager
import com.solrodor.app.utils.ImageUtils
import com.solrodor.app.viewmodel.GiftListViewModel

@Composable
fun GiftClaimScreen(
    viewModel: GiftListViewModel,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    // observeAsState is given no initial value, so this is null until claimSuccess emits, and that
    // null is what keeps the spinner on screen.
    val response by viewModel.claimSuccess.observeAsState()
    // This is observed separately from the response, so it can still be null after the response
    // arrives; in that case the sender row is simply left out.
    val claimedUser by viewModel.lastClaimedFromUser.observeAsState()

    MirrorScaffold(
        topBar = {
            MirrorTopBar(
                title = "Gift Claimed",
                showBack = true,
                onBack = {
                    viewModel.clearActionStates()
                    onBack()
                }
            )
        }
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .background(Color.Transparent)
        ) {
            // Delegated properties cannot be smart-cast, so the value is copied into a local val
            // to let the else branch use res as non-null.
            val res = response
            if (res == null) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = mirrorPrimary)
                }
            } else {
                // Play received sound
                LaunchedEffect(res.giftId) {
                    // The surrounding LaunchedEffect is keyed on giftId, so recompositions for the
                    // same response do not replay the sound. A new giftId cancels the effect and
                    // plays again. If response goes back to null, the effect leaves composition
                    // and runs again when a value reappears.
                    GiftSoundManager.playReceived(context, res.type, res.receiverAmount)
                }

                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(24.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Box(
                        modifier = Modifier.size(240.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // The type value drives both the visual effect here, through effectFor,
                        // and the sound above, so one gift type gets a matching pair. The raw
                        // image field is passed through ImageUtils.getFullUrl, the same helper the
                        // avatar uses.
                        AnimatedGiftImage(
                            imageUrl = ImageUtils.getFullUrl(res.image),
                            contentDescription = res.giftName,
                            modifier = Modifier.fillMaxSize(),
                            animated = true,
                            effect = effectFor(res.type)
                        )
                    }

                    Spacer(modifier = Modifier.height(24.dp))

                    Text(
                        "You claimed ${res.giftName}!",
                        color = Color.White,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                    
                    // From info
                    claimedUser?.let { (name, pic, fullPic) ->
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start,
                            modifier = Modifier.padding(top = 12.dp)
                        ) {
                            // The destructuring above relies on the component order name, pic,
                            // fullPic. Here fullPic is preferred, and pic is used only when
                            // fullPic is null.
                            AsyncImage(
                                model = ImageUtils.getFullUrl(fullPic ?: pic),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(28.dp)
                                    .clip(CircleShape)
                                    .background(mirrorTertiary),
                                contentScale = ContentScale.Crop
                            )
                            // This fixed 8.dp gap keeps the 28.dp avatar apart from the text in a
                            // Row that is otherwise packed to the start.
                            Spacer(modifier = Modifier.width(8.dp))
                            // A null name falls back to the literal "User", so the row reads "Sent
                            // by User" rather than showing nothing.
                            Text(
                                "Sent by ${name ?: "User"}",
                                color = textSecondary,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Medium
                            )
                        }
                    }

                    // The amount goes through a plain string template with no number formatting,
                    // so it shows exactly as receiverAmount converts to text, followed by " USDT".
                    Text(
                        text = "${res.receiverAmount} USDT",
                        modifier = Modifier.padding(vertical = 16.dp),
                        color = mirrorPrimary,
                        fontSize = 32.sp,
                        fontWeight = FontWeight.Black
                    )

                    // The message is shown as received, with no null fallback, centered and padded
                    // horizontally so that long text wraps inside the column.
                    Text(
                        res.message,
                        modifier = Modifier.padding(horizontal = 16.dp),
                        color = textSecondary,
                        fontSize = 15.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 22.sp
                    )

                    Spacer(modifier = Modifier.height(48.dp))

                    // This click runs the same two calls in the same order as the top bar back
                    // action, so view model action state is cleared before navigation leaves this
                    // screen.
                    Button(
                        onClick = {
                            viewModel.clearActionStates()
                            onBack()
                        },
                        modifier = Modifier.fillMaxWidth().height(56.dp),
                        shape = shapes.medium,
                        colors = ButtonDefaults.buttonColors(containerColor = mirrorSecondary)
                    ) {
                        // Despite the label, the click handler only clears state and calls onBack;
                        // it opens no balance or shop destination itself.
                        Text("Check my balance/Spend in shop", fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
