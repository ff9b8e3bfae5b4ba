package com.solrodor.app.ui.wallet

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrodor.app.R
import com.solrodor.app.data.models.DepositInitResponse
import com.solrodor.app.ui.theme.mirrorError
import com.solrodor.app.ui.theme.mirrorPrimary
import com.solrodor.app.ui.theme.mirrorSecondary
import com.solrodor.app.ui.theme.mirrorTertiary
import com.solrodor.app.ui.theme.shapes
import com.solrodor.app.ui.theme.textSecondary

/**
 * Sheet body for a deposit. When depositInit requires it, the user first proves the deposit
 * address. The address is registered and then returned to the caller. The caller hands back
 * createdSignature. The user submits a signature for it together with the same address. The
 * transaction hash step below is always shown. Caller callbacks do all the work, and this function
 * only holds the typed text.
 */
@Composable
fun ColumnScope.depositSheetContent(
    snackbarHostState: SnackbarHostState,
    depositInit: DepositInitResponse?,
    isAddressVerified: Boolean,
    createdSignature: String?,
    walletRegister: (String) -> Unit,
    context: Context,
    isDepositLoading: Boolean,
    walletVerifyAddress: (String, String) -> Unit,
    depositConfirmed: Boolean,
    depositVerify: (String) -> Unit,
    depositError: String?,
    clipboardManager: ClipboardManager,
) {
    // These use plain remember, not rememberSaveable, so typed text is lost on a configuration
    // change or when the sheet leaves composition.
    var verificationSignature by remember { mutableStateOf("") }
    // The address field stays editable after signing. walletVerifyAddress receives this field's
    // text at click time, which can differ from what was passed to walletRegister.
    var ethAddress by remember { mutableStateOf("") }
    var txHash by remember { mutableStateOf("") }
    // The Box lets the SnackbarHost be drawn over the scrolling column. It is declared last so it
    // sits on top.
    Box(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier
                .padding(24.dp)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.wallet_deposit_title),
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 2.sp,
            )

            Spacer(modifier = Modifier.height(16.dp))

            // Errors from any step share this one slot above the address.
            if (depositError != null) {
                Text(
                    text = depositError,
                    color = mirrorError,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(bottom = 8.dp)
                )
            }

            Text(
                text = stringResource(R.string.wallet_deposit_send_to),
                color = textSecondary,
                fontSize = 14.sp
            )

            // While depositInit is null the placeholder is shown, and it is also what the copy
            // button puts on the clipboard.
            val address = depositInit?.address ?: "Loading..."
            Row(
                modifier = Modifier.padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The weight lets a long address wrap while the copy button keeps its size.
                Text(
                    text = address,
                    color = Color.White,
                    fontSize = 12.sp,
                    modifier = Modifier.weight(1f)
                )
                IconButton(onClick = { clipboardManager.setText(AnnotatedString(address)) }) {
                    copyAddressIcon()
                }
            }

            // A null depositInit makes this false, so the whole verification block is hidden until
            // init arrives.
            if (depositInit?.depositAddressVerificationRequired == true) {
                Spacer(modifier = Modifier.height(24.dp))
                Text(
                    text = stringResource(R.string.wallet_deposit_verification_required),
                    color = mirrorPrimary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = stringResource(R.string.wallet_deposit_verification_hint),
                    color = textSecondary,
                    fontSize = 11.sp,
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(12.dp))

                // After verification the input fields are replaced by a status button. Before it,
                // createdSignature picks between the register and verify phases.
                if (!isAddressVerified) {
                    OutlinedTextField(
                        value = ethAddress,
                        onValueChange = { ethAddress = it },
                        label = { Text("ETH Wallet Address", color = textSecondary) },
                        modifier = Modifier.fillMaxWidth(),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = Color.White,
                            unfocusedTextColor = Color.White,
                            focusedBorderColor = mirrorPrimary,
                            unfocusedBorderColor = mirrorTertiary
                        )
                    )
                    // No signature yet, so only registration is offered. The address is passed as
                    // typed, even if empty, and this button ignores isDepositLoading.
                    if (createdSignature == null) {
                        Button(
                            onClick = { walletRegister(ethAddress) },
                            modifier = Modifier
                                .padding(top = 12.dp)
                                .fillMaxWidth(),
                            colors = ButtonDefaults.buttonColors(containerColor = mirrorSecondary),
                        ) {
                            Text("Sign Message")
                        }
                    } else {
                        Spacer(modifier = Modifier.height(12.dp))
                        Text(
                            stringResource(R.string.wallet_deposit_sign_hint),
                            color = textSecondary,
                            fontSize = 12.sp
                        )
                        Box(
                            modifier = Modifier
                                .padding(vertical = 8.dp)
                                .background(Color.Black.copy(alpha = 0.3f), shapes.small)
                                .padding(8.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // createdSignature is an immutable parameter, so the null check
                                // above smart-casts it to String here and inside the click lambda.
                                Text(
                                    text = createdSignature,
                                    color = Color.White,
                                    fontSize = 10.sp,
                                    modifier = Modifier.weight(1f)
                                )
                                IconButton(onClick = {
                                    clipboardManager.setText(
                                        AnnotatedString(
                                            createdSignature
                                        )
                                    )
                                }) {
                                    copySignatureIcon()
                                }
                            }
                        }

                        OutlinedTextField(
                            value = verificationSignature,
                            onValueChange = { verificationSignature = it },
                            label = { Text("ETH Wallet Signature", color = textSecondary) },
                            modifier = Modifier.fillMaxWidth(),
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedTextColor = Color.White,
                                unfocusedTextColor = Color.White,
                                focusedBorderColor = mirrorPrimary,
                                unfocusedBorderColor = mirrorTertiary
                            )
                        )
                        // This button shares isDepositLoading with the transaction button, so
                        // either request disables both.
                        Button(
                            onClick = {
                                walletVerifyAddress(
                                    verificationSignature,
                                    ethAddress
                                )
                            },
                            modifier = Modifier
                                .padding(top = 12.dp)
                                .fillMaxWidth(),
                            colors = ButtonDefaults.buttonColors(containerColor = mirrorPrimary),
                            enabled = !isDepositLoading
                        ) {
                            // A spinner replaces the label while loading so the button keeps its
                            // place.
                            if (isDepositLoading) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(20.dp),
                                    color = Color.White,
                                    strokeWidth = 2.dp
                                )
                            } else {
                                Text(
                                    stringResource(R.string.wallet_deposit_verify_address),
                                    color = Color.White
                                )
                            }
                        }
                    }
                } else {
                    // A disabled button is used only as a status badge. The disabled colours make
                    // it show green instead of dimmed, and its empty onClick never fires.
                    Button(
                        onClick = {},
                        modifier = Modifier.fillMaxWidth(),
                        enabled = false,
                        colors = ButtonDefaults.buttonColors(
                            disabledContainerColor = Color.Green,
                            disabledContentColor = Color.White
                        ),
                        shape = shapes.medium,
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Default.Language, contentDescription = null, tint = Color.White)
                            Text(
                                "Register with deposit address manually",
                                modifier = Modifier.padding(start = 8.dp)
                            )
                        }
                    }
                }

                // The divider belongs to the verification block, so it disappears along with it.
                HorizontalDivider(
                    modifier = Modifier.padding(vertical = 24.dp),
                    color = mirrorTertiary
                )
            }

            // Transaction verification does not depend on isAddressVerified.
            Text(
                text = stringResource(R.string.wallet_deposit_verify_tx),
                color = textSecondary,
                fontSize = 14.sp
            )

            OutlinedTextField(
                value = txHash,
                onValueChange = { txHash = it },
                label = { Text("Hash from your wallet", color = textSecondary) },
                modifier = Modifier.fillMaxWidth(),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedBorderColor = mirrorPrimary,
                    unfocusedBorderColor = mirrorTertiary
                )
            )

            // Once depositConfirmed is true the button stays disabled. disabledContainerColor
            // keeps it green, while a merely loading button is drawn at 50% alpha.
            Button(
                onClick = { depositVerify(txHash) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 24.dp),
                enabled = !isDepositLoading && !depositConfirmed,
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (depositConfirmed) Color.Green else mirrorPrimary,
                    disabledContainerColor = if (depositConfirmed) Color.Green else mirrorPrimary.copy(
                        alpha = 0.5f
                    ),
                ),
                shape = shapes.medium
            ) {
                // Loading is checked before confirmation, so a spinner wins even when
                // depositConfirmed is already true.
                if (isDepositLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = Color.White,
                        strokeWidth = 2.dp
                    )
                } else if (depositConfirmed) {
                    Text(
                        stringResource(R.string.wallet_deposit_confirmed),
                        color = Color.White,
                        fontWeight = FontWeight.Bold
                    )
                } else {
                    Text(
                        stringResource(R.string.wallet_deposit_verify_button),
                        color = Color.White
                    )
                }
            }

            Spacer(modifier = Modifier.height(32.dp))
        }

        // The host is aligned to the Box's bottom edge. The Box wraps the column's height, so
        // snackbars appear at the end of the sheet content.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 16.dp)
        )
    }
}
