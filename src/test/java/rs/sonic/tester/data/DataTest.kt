/*
 * Plain JVM tests of the data layer. They check Matcher.search against three fixed file names, and
 * RealDriveRepository against a MockWebServer that records the Drive request.
 */
package rs.sonic.tester.data

import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test

class DataTest {
    /**
     * id equals name, so results can be compared by name.
     */
    private val files = listOf("VIVAX-32LE76SM.jpg", "VOX-32D707-17MB55.jpg", "SAMSUNG-UE32N4003-17MB130.jpg")
        .map { DriveFile(id = it, name = it) }

    private fun search(query: String) = Matcher.search(files, query).map { it.name }

    @Test
    fun matcherRules() {
        // A blank query returns every file in its original order.
        assertEquals(files, Matcher.search(files, " "))
        // LE 32 matches nothing, though both pieces occur in VIVAX's name. Adding the term 32le76
        // finds it, with case ignored.
        assertEquals(emptyList<String>(), search("LE 32"))
        assertEquals(listOf("VIVAX-32LE76SM.jpg"), search("le 32le76"))
        // Comma and slash split the terms. The results are not in input order here, since SAMSUNG
        // comes before VOX.
        assertEquals(listOf("SAMSUNG-UE32N4003-17MB130.jpg", "VOX-32D707-17MB55.jpg"), search("vox, ue32n4003/17mb130"))
    }

    @Test
    fun realDriveRepositoryListsFolder() = runBlocking {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("""{"files": [{"id": "f1", "name": "VOX-32D707-17MB55.jpg"}]}"""))
        // The property redirects the Drive base URL to the local server.
        System.setProperty("sonic.drive.url", server.url("/").toString())
        val listed = RealDriveRepository("kljuc", "folder1").listFiles()
        assertEquals(listOf(DriveFile("f1", "VOX-32D707-17MB55.jpg")), listed)
        val url = server.takeRequest().requestUrl!!
        assertEquals("/drive/v3/files", url.encodedPath)
        // The query keeps only files in folder1 that are not trashed.
        assertEquals("'folder1' in parents and trashed = false", url.queryParameter("q"))
        assertEquals("kljuc", url.queryParameter("key"))
    }
}
