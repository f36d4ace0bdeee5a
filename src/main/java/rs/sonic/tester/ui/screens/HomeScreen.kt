/*
 * Shows the start screen after sign-in: an app bar titled with the app's name and three full-width
 * buttons stacked 12 dp apart. It holds no state. Each button only calls the callback it is given,
 * so the caller decides where Tester, Tools and the logout button (Odjava) lead.
 */
package rs.sonic.tester.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import rs.sonic.tester.R

/**
 * The opt-in is for TopAppBar, which Material 3 marks experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(onOpenTester: () -> Unit, onOpenTools: () -> Unit, onLogout: () -> Unit) {
    Scaffold(topBar = { TopAppBar(title = { Text(stringResource(R.string.app_name)) }) }) { padding ->
        Column(
            modifier = Modifier.padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Button(onClick = onOpenTester, modifier = Modifier.fillMaxWidth()) { Text("Tester") }
            Button(onClick = onOpenTools, modifier = Modifier.fillMaxWidth()) { Text("Tools") }
            // The outlined style sets logout apart from the two navigation buttons. The UI tests
            // look for Odjava to tell that home is showing.
            OutlinedButton(onClick = onLogout, modifier = Modifier.fillMaxWidth()) { Text("Odjava") }
        }
    }
}
