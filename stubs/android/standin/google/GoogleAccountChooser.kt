// Stand-in for Google's account chooser (Credential Manager's Google ID option, which needs Google
// Play services; sign-in is a service that is not rebuilt). A plain dialog asks for an e-mail
// address and a name and hands back a stand-in Google ID token for them: an unsigned JWT (README,
// "Sign-in tokens of the stand-ins") that the FirebaseAuth stand-in and the stand-in server accept.
package standin.google

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import org.json.JSONObject
import java.util.Base64

@Composable
fun GoogleAccountChooser(onDismiss: () -> Unit, onChosen: (googleIdToken: String) -> Unit) {
    var email by remember { mutableStateOf("") }
    var name by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Choose an account") },
        text = {
            Column {
                OutlinedTextField(email, { email = it }, label = { Text("E-mail") }, singleLine = true)
                OutlinedTextField(name, { name = it }, label = { Text("Name") }, singleLine = true)
            }
        },
        confirmButton = {
            TextButton(onClick = { onChosen(googleIdToken(email.trim(), name.trim())) }, enabled = "@" in email) {
                Text("Continue")
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

/** The token's subject is the address's local part, so a seeded account's uid is `fb_<local part>`. */
fun googleIdToken(email: String, name: String): String {
    val local = email.substringBefore('@')
    val claims = JSONObject().put("iss", "stand-in-google").put("sub", local).put("email", email)
        .put("name", name.ifEmpty { local })
    val encoder = Base64.getUrlEncoder().withoutPadding()
    return listOf("""{"alg":"none","typ":"JWT"}""", claims.toString())
        .joinToString(".", postfix = ".") { encoder.encodeToString(it.toByteArray()) }
}
