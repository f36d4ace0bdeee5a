/*
 * Shows a fixed, five-step usage guide as one Text inside a Material 3 Scaffold whose top bar
 * carries a back arrow. The screen holds no state and leaves navigation to the caller through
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

/**
 * The opt-in is needed because TopAppBar is marked with ExperimentalMaterial3Api, and without it
 * the compiler rejects the call.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HowToUseScreen(onBack: () -> Unit) {
    // Scaffold passes the space its top bar takes to the content lambda as padding. The body
    // applies that padding first and then adds 16 dp, so the guide starts below the bar instead of
    // underneath it.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("How To Use") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // Tapping the icon only invokes onBack, so popping the back stack is up to
                        // whoever supplies that lambda. The content description gives screen
                        // readers a label for the icon.
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        }
    ) { padding ->
        Text(
            text = "1. Start:\nTap DOWNLOAD on the left card to begin downloading Play Services packages directly from Google.\n\n" +
                    "2. Choose Version:\nAfter checking direct links, a popup will appear asking you to select a specific version. Choose the one you want to download.\n\n" +
                    "3. Wait for Check:\nThe app will smoothly verify the file size via your preferred proxy method.\n\n" +
                    "4. Conflict:\nA 'Replace or Keep Both' dialog will pop up in your notification drawer. Tap 'Replace' to overwrite any old files.\n\n" +
                    "5. Download:\nA progress notification will appear with the file size and speed. When done, you can tap the notification to install it.",
            modifier = Modifier.padding(padding).padding(16.dp),
            color = MaterialTheme.colorScheme.onBackground
        )
    }
}
