/*
 * The token that a successful register or login returns.
 */
package rs.sonic.tester.data

data class AuthResponse(val token:String)
