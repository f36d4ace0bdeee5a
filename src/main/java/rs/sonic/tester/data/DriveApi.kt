/*
 * Retrofit interface for Drive's v3 files list, where q filters the files and key travels as a
 * query parameter.
 */
package rs.sonic.tester.data

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Drive's files list; the reply's files carry the id and name fields that are asked for by default.
 */
interface DriveApi {
    @GET("drive/v3/files")
    suspend fun listFiles(@Query("q") q: String, @Query("key") key: String): DriveFileList
}

data class DriveFileList(val files: List<DriveFile>)
