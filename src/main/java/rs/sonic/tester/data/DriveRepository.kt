/*
 * The source of the folder's file list, backed by Drive or a mock.
 */
package rs.sonic.tester.data

interface DriveRepository {
    suspend fun listFiles(): List<DriveFile>
}
