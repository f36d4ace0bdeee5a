/*
 * Shows the Tester menu: four full-width buttons under a shared top bar, each only calling its
 * callback. It also defines that bar, BackTopBar, a title with a back arrow, which the other
 * sub-screens here reuse. The order of the list sets the order of the buttons from top to bottom.
 */
package rs.sonic.tester.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The labels are shown exactly as given, and the UI tests find these buttons by those strings.
 */
@Composable
fun TesterScreen(
    onBack: () -> Unit,
    onTvModel: () -> Unit,
    onMainboard: () -> Unit,
    onPhotoGuide: () -> Unit,
    onHowToUse: () -> Unit
) {
    Scaffold(topBar = { BackTopBar("Tester", onBack) }) { padding ->
        Column(
            modifier = Modifier.padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Pairing each label with its callback makes adding a button a single entry, and
            // forEach lays them out in list order.
            listOf(
                "TV MODEL" to onTvModel,
                "MAINBOARD" to onMainboard,
                "PHOTO GUIDE" to onPhotoGuide,
                "HOW TO USE" to onHowToUse
            ).forEach { (label, onClick) ->
                Button(onClick = onClick, modifier = Modifier.fillMaxWidth()) { Text(label) }
            }
        }
    }
}

/**
 * The top bar of the screens below home: a title and a back arrow.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BackTopBar(title: String, onBack: () -> Unit) {
    TopAppBar(
        title = { Text(title) },
        navigationIcon = {
            IconButton(onClick = onBack) {
                // The description Back is how accessibility services and the UI tests find this
                // arrow on every sub-screen.
                Icon(Icons.Default.ArrowBack, contentDescription = "Back")
            }
        }
    )
}
