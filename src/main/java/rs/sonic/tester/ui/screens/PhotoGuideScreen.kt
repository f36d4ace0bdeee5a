/*
 * Turns a photo of a TV's label into a search query. A camera preview launcher returns a bitmap,
 * ML Kit's Latin text recogniser reads it, and the recognised text fills an editable field. The
 * recogniser's listeners set text or error asynchronously, and each change recomposes the screen.
 * Pretraži passes the trimmed text to onSearch and is enabled only while the text is not blank.
 */
package rs.sonic.tester.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions

/**
 * Photographs the TV's label, recognises its text for editing and hands it to the search.
 */
@Composable
fun PhotoGuideScreen(onBack: () -> Unit, onSearch: (String) -> Unit) {
    // Holds both the recognised text and any hand edits. A new recognition replaces whatever was
    // typed before.
    var text by remember { mutableStateOf("") }
    // null hides the error line, and a successful recognition clears it again.
    var error by remember { mutableStateOf<String?>(null) }
    // TakePicturePreview needs no output file and hands back a preview-sized Bitmap.
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        // A cancelled photo gives no bitmap and leaves the text as it was.
        if (bitmap != null) {
            // A client is obtained for each photo. Rotation 0 treats the bitmap as already
            // upright.
            TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
                .process(InputImage.fromBitmap(bitmap, 0))
                .addOnSuccessListener { text = it.text; error = null }
                .addOnFailureListener { error = it.message ?: "Greška prepoznavanja" }
        }
    }

    Scaffold(topBar = { BackTopBar("PHOTO GUIDE", onBack) }) { padding ->
        Column(
            modifier = Modifier.padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                "Slikaj nalepnicu na poleđini TV-a, izbliza i pod dobrim svetlom, tako da se model " +
                    "TV-a i oznaka ploče jasno čitaju. Prepoznat tekst možeš ispraviti pre pretrage.",
                color = MaterialTheme.colorScheme.onBackground
            )
            // The argument is null because TakePicturePreview takes no input.
            Button(onClick = { camera.launch(null) }, modifier = Modifier.fillMaxWidth()) { Text("Slikaj nalepnicu") }
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Prepoznat tekst") }
            )
            // Only outer whitespace is trimmed. For example, " VOX 32D707\n17MB55 " searches "VOX
            // 32D707\n17MB55", and the inner line break stays.
            Button(
                onClick = { onSearch(text.trim()) },
                enabled = text.isNotBlank(),
                modifier = Modifier.fillMaxWidth()
            ) { Text("Pretraži") }
        }
    }
}
