// Stand-in for the sign-in server (https://auth.example/api/), which cannot be had here: an
// in-memory server on this machine (okhttp's MockWebServer) that answers register, login, me and
// logout as AuthApi calls them, with errors as {"detail": "..."}. Accounts are made only by a
// register whose order code a test's own call to markPaid marked paid; each code makes one account.
package rs.sonic.tester.stubs

import com.google.gson.Gson
import java.time.Instant
import java.util.UUID
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

object AuthServerStub {
    private class Account(val id: Int, val password: String, val orderCode: String, val deviceId: String, val createdAt: String)

    private val paidOrderCodes = mutableSetOf<String>()
    private val accounts = mutableMapOf<String, Account>()
    private val tokens = mutableMapOf<String, String>()

    val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request)
        }
        start()
    }

    /** The API's base URL, for the sonic.auth.url setting. */
    val url: String get() = server.url("/api/").toString()

    @Synchronized
    fun markPaid(orderCode: String) {
        paidOrderCodes += orderCode
    }

    @Synchronized
    private fun answer(request: RecordedRequest): MockResponse {
        val body = Gson().fromJson(request.body.readUtf8(), Map::class.java) ?: emptyMap<String, Any>()
        val email = body["email"] as? String
        val password = body["password"] as? String
        val deviceId = body["device_id"] as? String
        val token = request.getHeader("Authorization")?.removePrefix("Bearer ")
        return when ("${request.method} ${request.path}") {
            "POST /api/register" -> when {
                email.isNullOrBlank() || password.isNullOrBlank() || deviceId == null -> error(422, "Nedostaju podaci")
                email in accounts -> error(409, "Nalog sa tim emailom već postoji")
                !paidOrderCodes.remove(body["order_code"]) -> error(403, "Broj porudžbine nije pronađen")
                else -> {
                    accounts[email] = Account(accounts.size + 1, password, body["order_code"] as String, deviceId, Instant.now().toString())
                    signIn(email)
                }
            }
            "POST /api/login" -> {
                val account = accounts[email]
                when {
                    account == null || account.password != password -> error(401, "Pogrešan email ili lozinka")
                    account.deviceId != deviceId -> error(403, "Nalog je vezan za drugi uređaj")
                    else -> signIn(email!!)
                }
            }
            "GET /api/me" -> tokens[token]?.let { email ->
                val account = accounts.getValue(email)
                json(200, mapOf("id" to account.id, "email" to email, "order_code" to account.orderCode, "created_at" to account.createdAt))
            } ?: error(401, "Sesija je istekla")
            "POST /api/logout" -> {
                tokens.remove(token)
                json(200, emptyMap<String, Any>())
            }
            else -> error(404, "Not Found")
        }
    }

    private fun signIn(email: String): MockResponse {
        val token = UUID.randomUUID().toString()
        tokens[token] = email
        return json(200, mapOf("token" to token))
    }

    private fun error(code: Int, detail: String) = json(code, mapOf("detail" to detail))

    private fun json(code: Int, body: Any) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json").setBody(Gson().toJson(body))
}
