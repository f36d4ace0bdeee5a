/*
 * Carries registration details; device_type is "app" unless given.
 */
package rs.sonic.tester.data

data class RegisterRequest(val email:String, val password:String, val order_code:String,
                           val device_id:String, val device_type:String="app")
