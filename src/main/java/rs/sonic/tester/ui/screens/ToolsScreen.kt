/*
 * Renders a fixed explanation of two flavour modes as plain text under a top app bar with a back
 * arrow. Nothing is read or changed here, and leaving the screen is handed to the caller through
 * onBack.
 */
package rs.sonic.tester.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ToolsScreen(onBack: () -> Unit) {
    // The padding from Scaffold keeps the text clear of the app bar, and the extra 16 dp insets it
    // from the edges. No scroll modifier is applied, so text longer than the screen cannot be
    // scrolled into view.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Tools") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // A tap calls onBack and does nothing else.
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        }
    ) { padding ->
        Text(
            text = "Flavours:\n\nRAM Flavour: Reduces memory usage by disabling background processes (less likely to get killed) but requires app restart.\n\nNone: Default mode where apps run natively. It's buggy and used for app cloning. Some apps in the FWB list are native apps.",
            modifier = Modifier.padding(padding).padding(16.dp),
            color = MaterialTheme.colorScheme.onBackground
        )
    }
}
