/*
 * Supplies a fixed list of five image files in place of a remote listing, with no network access.
 */
package rs.sonic.tester.data

class MockDriveRepository : DriveRepository {
    override suspend fun listFiles(): List<DriveFile> {
        // A new list is built on every call.
        return listOf(
            DriveFile(id = "mock1", name = "VIVAX-32LE76SM.jpg"),
            DriveFile(id = "mock2", name = "VOX-32D707-17MB55.jpg"),
            DriveFile(id = "mock3", name = "PHILIPS-43PFT4002-12.jpg"),
            DriveFile(id = "mock4", name = "SAMSUNG-UE32N4003-17MB130.jpg"),
            DriveFile(id = "mock5", name = "TESLA-32T319SH.jpg")
        )
    }
}
