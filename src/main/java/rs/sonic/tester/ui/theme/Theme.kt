/*
 * Defines a dark-only Material 3 colour scheme and wraps content in it, so composables inside
 * SonicTheme read these colours from MaterialTheme.
 */
package rs.sonic.tester.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val SonicBlue = Color(0xFF4EA8FF)
private val SonicBg = Color(0xFF0B1220)
private val SonicSurface = Color(0xFF16213A)

/**
 * Only primary, background and surface are overridden, and all other roles keep darkColorScheme's
 * defaults.
 */
private val SonicColors = darkColorScheme(
    primary = SonicBlue,
    background = SonicBg,
    surface = SonicSurface
)

@Composable
fun SonicTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = SonicColors,
        content = content
    )
}
