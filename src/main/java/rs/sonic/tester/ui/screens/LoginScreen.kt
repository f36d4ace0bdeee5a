/*
 * Drives sign-in through one form that toggles between login and registration. The register flag
 * decides both whether the order-code field is shown and which AuthRepository call runs. On click,
 * the fields are checked locally first. A coroutine from the screen's scope then makes the call
 * and, on success, saves the session and calls onLoginSuccess; on failure it shows the exception's
 * message. While a call is in flight, busy disables the button, so each click makes at most one
 * request.
 */
package rs.sonic.tester.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import rs.sonic.tester.data.AuthRepository

/**
 * Logs in, or registers with the order code that proves the purchase; either way the session is
 * saved before onLoginSuccess runs.
 */
@Composable
fun LoginScreen(onLoginSuccess: () -> Unit) {
    val context = LocalContext.current
    // This scope belongs to the composition, so a call that is still running is cancelled when the
    // screen leaves it.
    val scope = rememberCoroutineScope()
    // false shows login and true shows registration. Toggling keeps the typed email and password.
    var register by remember { mutableStateOf(false) }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var orderCode by remember { mutableStateOf("") }
    // null hides the error line. The blank check or a failed call's message sets it.
    var error by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically)
    ) {
        Text(
            if (register) "Registracija" else "Prijava",
            style = MaterialTheme.typography.headlineMedium,
            color = MaterialTheme.colorScheme.onBackground
        )
        OutlinedTextField(email, { email = it }, Modifier.fillMaxWidth(), label = { Text("Email") }, singleLine = true)
        OutlinedTextField(
            password, { password = it }, Modifier.fillMaxWidth(), label = { Text("Lozinka") },
            visualTransformation = PasswordVisualTransformation(), singleLine = true
        )
        if (register) {
            OutlinedTextField(orderCode, { orderCode = it }, Modifier.fillMaxWidth(), label = { Text("Broj porudžbine") }, singleLine = true)
        }
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Button(
            onClick = {
                if (email.isBlank() || password.isBlank() || (register && orderCode.isBlank())) {
                    error = "Popuni sva polja"
                    return@Button
                }
                busy = true
                error = null
                scope.launch {
                    val result = if (register) {
                        // Email and order code are trimmed, but the password is sent exactly as
                        // typed, so spaces in it count.
                        AuthRepository.register(context, email.trim(), password, orderCode.trim())
                    } else {
                        AuthRepository.login(context, email.trim(), password)
                    }
                    result.onSuccess {
                        // The trimmed email is stored next to the token. The tests read it back as
                        // the session's second value.
                        AuthRepository.saveSession(context, it.token, email.trim())
                        onLoginSuccess()
                    }.onFailure { error = it.message }
                    // This runs after both outcomes, and on success it runs after onLoginSuccess
                    // has been called.
                    busy = false
                }
            },
            enabled = !busy,
            modifier = Modifier.fillMaxWidth()
        ) { Text(if (register) "Registruj se" else "Prijavi se") }
        // Switching mode clears any old error, so a login failure does not linger on the register
        // form.
        TextButton(onClick = { register = !register; error = null }) {
            Text(if (register) "Imam nalog — prijava" else "Nemam nalog — registracija")
        }
    }
}
