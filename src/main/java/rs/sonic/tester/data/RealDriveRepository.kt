/*
 * Lists the non-trashed files directly inside one Drive folder through a Retrofit client built on
 * first use, mapping each result to a DriveFile.
 */
package rs.sonic.tester.data

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RealDriveRepository(
    private val apiKey: String,
    private val folderId: String
) : DriveRepository {

    private val api: DriveApi by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("sonic.drive.url", "https://www.googleapis.com/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(DriveApi::class.java)
    }

    override suspend fun listFiles(): List<DriveFile> {
        val q = "'$folderId' in parents and trashed = false"
        val resp = api.listFiles(q, apiKey)
        return resp.files.map { DriveFile(id = it.id, name = it.name) }
    }
}
