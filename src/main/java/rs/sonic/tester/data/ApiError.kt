package rs.sonic.tester.data

/**
 * The server's error body: {"detail": "..."}.
 */
data class ApiError(val detail:String?)
