/*
 * Starts a single update check, keeps its result in remembered state, and shows an AlertDialog
 * only while that state holds an UpdateInfo. Both buttons and dismissal set the state back to
 * null, which removes the dialog on the next recomposition.
 */
package rs.sonic.tester.update

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/**
 * Sam proverava dostupnost nove verzije (jedan poziv pri otvaranju aplikacije) i, ako
 * je nađe, prikazuje jednostavan dijalog sa changelogom. Klik na 'Preuzmi' otvara
 * link iz updates.json u browseru.
 */
@Composable
fun UpdateCheckerDialog(currentVersionCode: Int) {
    val ctx = LocalContext.current
    val update = remember { mutableStateOf<UpdateInfo?>(null) }

    // The Unit key runs the check once when the composable enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        // checkForUpdate returns at once, and the callback later sets the state, which triggers a
        // recomposition.
        UpdateChecker.checkForUpdate(currentVersionCode) { update.value = it }
    }

    // Returning early draws nothing, both before a result arrives and after the user has closed
    // the dialog.
    val info = update.value ?: return

    AlertDialog(
        onDismissRequest = { update.value = null },
        confirmButton = {
            TextButton(onClick = {
                UpdateChecker.openDownloadLink(ctx, info)
                update.value = null
            }) { Text("Preuzmi") }
        },
        dismissButton = {
            TextButton(onClick = { update.value = null }) {
                Text("Kasnije")
            }
        },
        title = { Text("Dostupna nova verzija " + info.versionName) },
        text = {
            Column {
                // A blank changelog, such as the empty default used when the JSON has none, is
                // skipped, so only the spacer and the install hint appear.
                if (info.changelog.isNotBlank()) {
                    Text(info.changelog)
                }
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    "Preuzeće se APK u browseru — otvori ga posle preuzimanja da " +
                    "instaliraš.",
                )
            }
        },
    )
}
