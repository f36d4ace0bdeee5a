/*
 * Hosts the app's Compose UI: the activity applies the theme and puts the root content and an
 * update check dialog on a full-screen surface. AppRoot keeps a three-state auth flag that starts
 * as Loading while any stored session token is validated, then shows either the login screen or
 * the navigation graph. Logging in sets the flag to LoggedIn, and logging out revokes the stored
 * token, clears the session and sets it back. AppNav maps string routes to screens, and the photo
 * guide passes recognized text to a prefilled search through the encoded route built by Routes.
 */
package rs.sonic.tester

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import java.net.URLDecoder
import java.net.URLEncoder
import kotlinx.coroutines.launch
import rs.sonic.tester.data.AuthRepository
import rs.sonic.tester.ui.screens.HomeScreen
import rs.sonic.tester.ui.screens.HowToUseScreen
import rs.sonic.tester.ui.screens.LoginScreen
import rs.sonic.tester.ui.screens.PhotoGuideScreen
import rs.sonic.tester.ui.screens.SearchScreen
import rs.sonic.tester.ui.screens.TesterScreen
import rs.sonic.tester.ui.screens.ToolsScreen
import rs.sonic.tester.ui.theme.SonicTheme
import rs.sonic.tester.update.UpdateCheckerDialog

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            SonicTheme {
                // The theme's dark background stays behind every screen.
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    AppRoot()
                    // Composed next to AppRoot rather than inside it, so the update check runs
                    // whatever the login state is; it receives the installed build's version code.
                    UpdateCheckerDialog(BuildConfig.VERSION_CODE)
                }
            }
        }
    }
}

/**
 * Loading is only the initial value and no path here sets it again, so the spinner appears just
 * during the first session check.
 */
private enum class AuthUiState { Loading, LoggedOut, LoggedIn }

/**
 * For example, "a b/c" becomes "a+b%2Fc" after URLEncoder and "a%2Bb%252Fc" after Uri.encode;
 * Navigation turns it back into "a+b%2Fc" and AppNav's URLDecoder into "a b/c", so the slash never
 * splits the path segment.
 */
object Routes {
    // URL-encoded for AppNav's URLDecoder, then once more for the decoding that Navigation does
    // itself, so that spaces, slashes, newlines, '+' and '%' all come back as they were.
    fun searchFromPhoto(query: String): String =
        "search_from_photo/" + Uri.encode(URLEncoder.encode(query, "UTF-8"))
}

@Composable
private fun AppRoot() {
    val context: Context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Held with remember rather than saved state, so recreating the activity resets it to Loading
    // and the stored token is validated again.
    var authState: AuthUiState by remember { mutableStateOf(AuthUiState.Loading) }

    // On first launch, validate any saved session. A stored token that is no longer
    // valid clears the session and returns the user to the login screen.
    LaunchedEffect(Unit) {
        val session = AuthRepository.getStoredSession(context)
        if (session == null) {
            authState = AuthUiState.LoggedOut
            return@LaunchedEffect
        }
        val (token, _) = session
        val valid = AuthRepository.validateToken(token)
        if (valid) {
            authState = AuthUiState.LoggedIn
        } else {
            // The session is cleared before the state changes, so the login screen starts with no
            // stale token stored.
            AuthRepository.clearSession(context)
            authState = AuthUiState.LoggedOut
        }
    }

    when (authState) {
        AuthUiState.Loading -> {
            // Neutral placeholder while the saved token is checked.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        }
        AuthUiState.LoggedOut -> {
            // Login success only sets the flag, and nothing here re-reads or validates the stored
            // session.
            LoginScreen(onLoginSuccess = { authState = AuthUiState.LoggedIn })
        }
        AuthUiState.LoggedIn -> {
            AppNav(
                onLogout = {
                    // Log the stored session out, then clear local session storage.
                    scope.launch {
                        // The token is read before clearSession runs, because clearing first would
                        // leave nothing to log out; with no stored session the logout call is
                        // skipped, but the local clearing and the switch to LoggedOut still
                        // happen.
                        AuthRepository.getStoredSession(context)?.let { (token, _) ->
                            AuthRepository.logout(token)
                        }
                        AuthRepository.clearSession(context)
                        // Set last, so AppNav stays on screen until logout and clearing have
                        // finished.
                        authState = AuthUiState.LoggedOut
                    }
                }
            )
        }
    }
}

@Composable
private fun AppNav(onLogout: () -> Unit) {
    // The controller lives in AppNav's composition, so after a logout and a new login the back
    // stack starts again at home.
    val nav = rememberNavController()
    NavHost(navController = nav, startDestination = "home") {
        composable("home") {
            HomeScreen(
                onOpenTester = { nav.navigate("tester") },
                onOpenTools = { nav.navigate("tools") },
                onLogout = onLogout
            )
        }
        composable("tester") {
            TesterScreen(
                onBack = { nav.popBackStack() },
                onTvModel = { nav.navigate("tv_model") },
                onMainboard = { nav.navigate("mainboard") },
                onPhotoGuide = { nav.navigate("photo_guide") },
                onHowToUse = { nav.navigate("how_to_use") }
            )
        }
        composable("tools") {
            ToolsScreen(onBack = { nav.popBackStack() })
        }
        // TV model and mainboard reuse SearchScreen, changing only the title and hint and passing
        // no initial query.
        composable("tv_model") {
            SearchScreen(
                title = "TV MODEL",
                hint = "Model TV-a...",
                onBack = { nav.popBackStack() }
            )
        }
        composable("mainboard") {
            SearchScreen(
                title = "MAINBOARD",
                hint = "Model ploče...",
                onBack = { nav.popBackStack() }
            )
        }
        composable("how_to_use") {
            HowToUseScreen(onBack = { nav.popBackStack() })
        }
        composable("photo_guide") {
            // Navigating pushes the search route on top, so going back from the prefilled search
            // returns to the photo guide.
            PhotoGuideScreen(
                onBack = { nav.popBackStack() },
                onSearch = { query -> nav.navigate(Routes.searchFromPhoto(query)) }
            )
        }
        // Search screen prefilled with the query handed over from the photo guide.
        composable("search_from_photo/{query}") { entry ->
            val raw = entry.arguments?.getString("query").orEmpty()
            // Decode the URL-encoded query back to plain text.
            val query = URLDecoder.decode(raw, "UTF-8")
            // A missing argument becomes an empty string through orEmpty, so the search then opens
            // with an empty initial query.
            SearchScreen(
                title = "PHOTO GUIDE",
                hint = "Prepoznat tekst...",
                initialQuery = query,
                onBack = { nav.popBackStack() }
            )
        }
    }
}
