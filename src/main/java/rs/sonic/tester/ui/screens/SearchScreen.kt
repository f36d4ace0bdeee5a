/*
 * Loads the Drive folder's file list once, when the screen enters composition, and then filters it
 * locally with Matcher.search each time the query changes. files stays null while loading, which
 * shows a spinner. A thrown exception sets error instead, and error takes precedence over both the
 * spinner and the list. The repository is chosen from build config inside the effect, so no
 * network object outlives the screen.
 */
package rs.sonic.tester.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import rs.sonic.tester.BuildConfig
import rs.sonic.tester.data.DriveFile
import rs.sonic.tester.data.Matcher
import rs.sonic.tester.data.MockDriveRepository
import rs.sonic.tester.data.RealDriveRepository

/**
 * Lists the Drive folder's files once and shows those whose names match the typed query.
 */
@Composable
fun SearchScreen(title: String, hint: String, initialQuery: String = "", onBack: () -> Unit) {
    // Starts from initialQuery, which the photo guide fills with its recognised text, and keeps
    // typed edits across recompositions.
    var query by remember { mutableStateOf(initialQuery) }
    // null means not loaded yet, while an empty list means the folder was loaded and has no files.
    var files by remember { mutableStateOf<List<DriveFile>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so it runs once per entry into composition and typing never refetches.
    LaunchedEffect(Unit) {
        // Without a real API key the mock folder stands in for Drive.
        val repository = if (BuildConfig.DRIVE_API_KEY == "YOUR_DRIVE_API_KEY") {
            MockDriveRepository()
        } else {
            // DataTest shows that the key is sent as the key parameter and the folder id goes into
            // a parents query.
            RealDriveRepository(BuildConfig.DRIVE_API_KEY, BuildConfig.DRIVE_FOLDER_ID)
        }
        // On failure files stays null, so the when below shows the error rather than a spinner
        // that never ends.
        try {
            files = repository.listFiles()
        } catch (e: Exception) {
            error = e.message ?: "Greška"
        }
    }

    Scaffold(topBar = { BackTopBar(title, onBack) }) { padding ->
        Column(modifier = Modifier.padding(padding).padding(16.dp)) {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text(hint) }
            )
            // Copied to a local so it can be smart-cast below, since a delegated var cannot be.
            val all = files
            when {
                // orEmpty is needed because error is also a delegated var and is not smart-cast
                // after the null check.
                error != null -> Text(error.orEmpty(), color = MaterialTheme.colorScheme.error)
                all == null -> CircularProgressIndicator()
                else -> {
                    // Runs again on every recomposition over the whole list. For example, each
                    // keystroke in the field refilters all files.
                    val results = Matcher.search(all, query)
                    // The message shows above an empty LazyColumn rather than replacing it.
                    if (results.isEmpty()) {
                        Text("Nema rezultata", color = MaterialTheme.colorScheme.onBackground)
                    }
                    LazyColumn {
                        items(results) { file ->
                            Text(
                                file.name,
                                modifier = Modifier.padding(vertical = 8.dp),
                                color = MaterialTheme.colorScheme.onBackground
                            )
                        }
                    }
                }
            }
        }
    }
}
