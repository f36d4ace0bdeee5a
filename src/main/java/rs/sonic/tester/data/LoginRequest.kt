package rs.sonic.tester.data

/**
 * Shaped like RegisterRequest, without the order code.
 */
data class LoginRequest(val email:String, val password:String, val device_id:String,
                        val device_type:String="app")
