/*
 * Holds a user's id, email, order code and creation timestamp.
 */
package rs.sonic.tester.data

data class MeResponse(val id:Int, val email:String, val order_code:String, val created_at:String)
