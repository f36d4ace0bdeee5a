/*
 * Robolectric UI tests that launch MainActivity and drive it through Compose semantics against the
 * in-memory sign-in stub and local update feeds. setUp points the app at the stub server through
 * system properties and clears the stored session, so each test starts signed out. Helpers
 * register new accounts under random emails, so tests never clash in the stub's shared state.
 * Steps wait for text with waitFor because network replies arrive off the Compose clock.
 */
package rs.sonic.tester

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.mlkit.vision.text.TextRecognition
import java.util.UUID
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.QueueDispatcher
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rs.sonic.tester.data.AuthRepository
import rs.sonic.tester.stubs.AuthServerStub

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * An empty rule is used because each test launches the activity itself through
     * ActivityScenario.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun setUp() {
        // Set before any launch so the app's sign-in calls reach the stub server.
        System.setProperty("sonic.auth.url", AuthServerStub.url)
        // The stub answers this path with 404 Not Found. The update tests repoint the property
        // through feed().
        System.setProperty("sonic.updates.url", AuthServerStub.server.url("/updates.json").toString())
        // Clears any session a previous test saved.
        runBlocking { AuthRepository.clearSession(context) }
    }

    private fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * Polls for up to 10 seconds. Substring matching lets part of a label match, for example "1.
     * Start:".
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun session() = runBlocking { AuthRepository.getStoredSession(context) }

    /** Registers through the stand-in, the email as a paid order code; gives the email and token. */
    private fun account() = runBlocking {
        // A random email keeps accounts unique, since the stub refuses a second register of the
        // same email with 409.
        val email = "${UUID.randomUUID()}@servis.rs"
        AuthServerStub.markPaid(email)
        // getOrThrow fails the test at once if registration is refused.
        email to AuthRepository.register(context, email, "lozinka", email).getOrThrow().token
    }

    private fun signedIn() {
        val (email, token) = account()
        // The session is saved before launch, so the app starts signed in and checks the token
        // with the stub.
        runBlocking { AuthRepository.saveSession(context, token, email) }
        launch()
        waitFor("Tester")
    }

    /**
     * Matches an indeterminate progress indicator, which is the loading spinner.
     */
    private val spinner = hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /** Signs in, then opens Tester and one of its screens. */
    private fun open(screen: String) {
        signedIn()
        click("Tester")
        click(screen)
    }

    /**
     * Targets the editable field whose label holds this text and skips plain text nodes.
     */
    private fun input(label: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)

    @Test
    fun launchWithoutSessionShowsSpinnerThenLogin() {
        // With the clock paused the first frames hold still, so the spinner shown during the
        // session check can be caught.
        compose.mainClock.autoAdvance = false
        launch()
        compose.onNode(spinner).assertExists()
        compose.mainClock.autoAdvance = true
        waitFor("Prijava")
        compose.onNode(spinner).assertDoesNotExist()
    }

    @Test
    fun logInReachesHomeAndStoresSession() {
        // Only the email is kept, because this test logs in through the form.
        val email = account().first
        launch()
        waitFor("Prijava")
        input("Email", email)
        input("Lozinka", "lozinka")
        click("Prijavi se")
        waitFor("Tester")
        // The session's second value is the email that LoginScreen saved.
        assertEquals(email, session()?.second)
    }

    @Test
    fun emptyFieldIsCaughtBeforeAnyCall() {
        launch()
        waitFor("Prijava")
        input("Email", "a@b.rs")
        // Comparing the request count before and after shows the missing password is caught
        // without any network call.
        val requests = AuthServerStub.server.requestCount
        click("Prijavi se")
        waitFor("Popuni sva polja")
        assertEquals(requests, AuthServerStub.server.requestCount)
    }

    @Test
    fun registerNeedsPaidOrderCode() {
        launch()
        waitFor("Prijava")
        click("Nemam nalog — registracija")
        input("Email", "novi@servis.rs")
        input("Lozinka", "lozinka")
        input("Broj porudžbine", "SN-1001")
        click("Registruj se")
        // SN-1001 is not marked paid yet, so the stub's 403 detail appears as the on-screen error.
        waitFor("Broj porudžbine nije pronađen")
        assertNull(session())

        // Once the code is paid, the still-filled form succeeds on a second click.
        AuthServerStub.markPaid("SN-1001")
        click("Registruj se")
        waitFor("Tester")
        assertEquals("novi@servis.rs", session()?.second)
    }

    @Test
    fun storedSessionIsCheckedOnLaunch() {
        val (email, token) = account()
        runBlocking { AuthRepository.saveSession(context, token, email) }
        // The stand-in answers nothing while this holds it, so the check is still running.
        synchronized(AuthServerStub) {
            launch()
            compose.onNode(spinner).assertExists()
        }
        // Leaving the synchronized block lets me answer with 200, so home appears.
        waitFor("Tester")
        scenario.close()

        // The stub never issued this token, so me answers 401 and the app drops the session.
        runBlocking { AuthRepository.saveSession(context, "istekao", email) }
        launch()
        waitFor("Prijava")
        assertNull(session())
    }

    @Test
    fun logoutEndsSession() {
        signedIn()
        val token = session()!!.first
        click("Odjava")
        waitFor("Prijava")
        assertNull(session())
        // The stub forgot the token on logout, so checking it now fails.
        assertFalse(runBlocking { AuthRepository.validateToken(token) })
    }

    @Test
    fun authErrorsAreMapped() {
        // The queue answers the next requests in order and replaces the stub's dispatcher for this
        // test.
        val queue = QueueDispatcher()
        queue.enqueueResponse(MockResponse().setResponseCode(403).setBody("""{"detail":"Odbijeno"}"""))
        queue.enqueueResponse(MockResponse().setResponseCode(500).setBody("<html>"))
        // Once the queue is empty, every request is dropped at connect, as if the device were
        // offline.
        queue.setFailFast(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
        val stub = AuthServerStub.server.dispatcher
        AuthServerStub.server.dispatcher = queue
        try {
            // The three logins meet the 403, the 500 and the dropped connection in that order.
            val messages = (1..3).map { runBlocking { AuthRepository.login(context, "a@b.rs", "x").exceptionOrNull()?.message } }
            // A JSON detail is shown as is, a non-JSON error body yields the code, and a dropped
            // connection yields the offline message.
            assertEquals(listOf("Odbijeno", "Greška (500)", "Greška veze — proveri internet konekciju"), messages)
            // Offline a stored token can't be checked, so the session is kept.
            assertTrue(runBlocking { AuthRepository.validateToken("t") })
        } finally {
            // Restored in finally, so later tests get the stub back even if an assertion fails.
            AuthServerStub.server.dispatcher = stub
        }
    }

    @Test
    fun testerNavigation() {
        signedIn()
        click("Tools")
        // Flavours: is text from the Tools screen.
        waitFor("Flavours:")
        compose.onNodeWithContentDescription("Back").performClick()
        click("Tester")
        // Each sub-screen is opened, recognised by a text only it shows, and left with Back, which
        // returns to the Tester menu.
        for ((button, shows) in listOf("TV MODEL" to "Model TV-a...", "MAINBOARD" to "Model ploče...",
                "PHOTO GUIDE" to "Slikaj nalepnicu", "HOW TO USE" to "1. Start:")) {
            compose.onNodeWithText(button).performClick()
            waitFor(shows)
            compose.onNodeWithContentDescription("Back").performClick()
            waitFor("HOW TO USE")
        }
        compose.onNodeWithContentDescription("Back").performClick()
        // Back from the Tester menu lands on home, where Odjava shows.
        waitFor("Odjava")
    }

    @Test
    fun modelSearchFiltersDriveFiles() {
        open("TV MODEL")
        // Before any query, every file in the folder is listed.
        waitFor("TESLA-32T319SH.jpg")
        // 32D707 occurs in VOX's name and not in VIVAX's.
        compose.onNode(hasSetTextAction()).performTextInput("32D707")
        waitFor("VOX-32D707-17MB55.jpg")
        compose.onNodeWithText("VIVAX-32LE76SM.jpg").assertDoesNotExist()
        // Replacement rather than appending makes the query exactly LE 32, which DataTest also
        // shows matches nothing.
        compose.onNode(hasSetTextAction()).performTextReplacement("LE 32")
        waitFor("Nema rezultata")
    }

    @Test
    fun photoGuideSearchesRecognisedText() {
        open("PHOTO GUIDE")
        compose.onNodeWithText("Pretraži").assertIsNotEnabled()
        // The stub recogniser returns this text for any photo, so the field must show it exactly,
        // line break and symbols included.
        TextRecognition.text = "VOX 32D707\n17MB55 100% a+b/c"
        click("Slikaj nalepnicu")
        scenario.onActivity {
            val photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
            // Answers the camera intent the app started with a bitmap in the data extra, the form
            // TakePicturePreview reads.
            shadowOf(it).receiveResult(shadowOf(it).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("data", photo))
        }
        waitFor("VOX 32D707\n17MB55 100% a+b/c")
        click("Pretraži")
        waitFor("VOX-32D707-17MB55.jpg")
        // The search field holds the recognised text, while the bar still reads PHOTO GUIDE.
        compose.onNode(hasSetTextAction() and hasText("VOX 32D707\n17MB55 100% a+b/c")).assertExists()
        compose.onNodeWithText("PHOTO GUIDE").assertExists()
        // TESLA's name does not match the query, so the list was filtered.
        compose.onNodeWithText("TESLA-32T319SH.jpg").assertDoesNotExist()
    }

    /**
     * A new server with one queued reply per call. Setting the property before launch routes the
     * update check to it.
     */
    private fun feed(json: String): MockWebServer {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody(json))
        System.setProperty("sonic.updates.url", server.url("/download/updates.json").toString())
        return server
    }

    @Test
    fun newerVersionShowsUpdateDialog() {
        // The feed is keyed by package name, and versionCode 3 is expected to beat the installed
        // build.
        feed("""{"rs.sonic.tester": {"versionCode": 3, "versionName": "1.2", "apkUrl": "https://updates.example/sonic-1.2.apk", "changelog": "Brža pretraga"}}""")
        launch()
        waitFor("Dostupna nova verzija 1.2")
        compose.onNodeWithText("Brža pretraga").assertExists()
        click("Preuzmi")
        scenario.onActivity {
            val view = shadowOf(it).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, view.action)
            // Preuzmi starts a VIEW intent on the APK link, and the dialog then closes.
            assertEquals("https://updates.example/sonic-1.2.apk", view.dataString)
        }
        compose.onNodeWithText("Preuzmi").assertDoesNotExist()
    }

    @Test
    fun noNewerVersionShowsNoDialog() {
        // Three feeds that must not open the dialog: versionCode 2, an entry for another package
        // only, and a body that is not JSON.
        for (json in listOf("""{"rs.sonic.tester": {"versionCode": 2, "apkUrl": "https://updates.example/a.apk"}}""",
                """{"other.app": {"versionCode": 9, "apkUrl": "https://updates.example/a.apk"}}""", "<html>")) {
            val server = feed(json)
            launch()
            waitFor("Prijava")
            // takeRequest waits until the feed has been fetched. The sleep gives a dialog time to
            // appear before asserting none did.
            server.takeRequest()
            Thread.sleep(300)
            compose.onNodeWithText("Preuzmi").assertDoesNotExist()
            // Closing the scenario lets each feed be read by a new launch.
            scenario.close()
        }
    }
}
