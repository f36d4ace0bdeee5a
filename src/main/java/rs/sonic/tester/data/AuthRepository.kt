/*
 * Keeps an auth session (token and email) and a per-install device id in a preferences DataStore,
 * and talks to a Retrofit auth API that is built on first use. login and register first make sure
 * a device id exists, send it with the credentials, and safeCall turns the reply into a Result.
 * Callers store a returned session with saveSession and drop it with clearSession, while
 * validateToken and logout only send the bearer token.
 */
package rs.sonic.tester.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.flow.first
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object AuthRepository {

    private val KEY_TOKEN = stringPreferencesKey("token")
    private val KEY_EMAIL = stringPreferencesKey("email")
    private val KEY_DEVICE_ID = stringPreferencesKey("device_id")

    /**
     * The base URL is read once, from the system property sonic.auth.url or else the fallback, so
     * later changes to the property have no effect.
     */
    private val api: AuthApi by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("sonic.auth.url", "https://auth.example/api/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(AuthApi::class.java)
    }

    suspend fun getStoredSession(context: Context): Pair<String, String>? {
        val prefs = context.authDataStore.data.first()
        // A session needs both keys, so if either one is missing the result is null even when the
        // other is stored.
        val token = prefs[KEY_TOKEN] ?: return null
        val email = prefs[KEY_EMAIL] ?: return null
        return token to email
    }

    suspend fun saveSession(context: Context, token: String, email: String) {
        // Both keys are written in a single DataStore edit, so they are committed together.
        context.authDataStore.edit { prefs ->
            prefs[KEY_TOKEN] = token
            prefs[KEY_EMAIL] = email
        }
    }

    suspend fun clearSession(context: Context) {
        context.authDataStore.edit { prefs ->
            prefs.remove(KEY_TOKEN)
            prefs.remove(KEY_EMAIL)
        }
    }

    private suspend fun getOrCreateDeviceId(context: Context): String {
        val prefs = context.authDataStore.data.first()
        // The stored id is returned if present; otherwise a random UUID is saved and then
        // returned.
        prefs[KEY_DEVICE_ID]?.let { return it }
        val newId = UUID.randomUUID().toString()
        context.authDataStore.edit { it[KEY_DEVICE_ID] = newId }
        return newId
    }

    suspend fun login(context: Context, email: String, password: String): Result<AuthResponse> {
        val deviceId = getOrCreateDeviceId(context)
        return safeCall { api.login(LoginRequest(email, password, deviceId)) }
    }

    suspend fun register(context: Context, email: String, password: String, orderCode: String): Result<AuthResponse> {
        val deviceId = getOrCreateDeviceId(context)
        return safeCall { api.register(RegisterRequest(email, password, orderCode, deviceId)) }
    }

    suspend fun validateToken(token: String): Boolean {
        return try {
            // Any non-2xx reply counts as an invalid token.
            api.me("Bearer $token").isSuccessful
        } catch (e: IOException) {
            // Without a network the token can't be checked, so the stored session is kept.
            true
        } catch (e: Exception) {
            // Any other exception marks the token invalid, unlike the network case above.
            false
        }
    }

    suspend fun logout(token: String) {
        // Every exception is swallowed, so logout never reports whether the server saw it.
        try { api.logout("Bearer $token") } catch (e: Exception) {}
    }

    // Maps the response to a Result, preferring the server's error detail over the status code.
    private suspend fun safeCall(block: suspend () -> Response<AuthResponse>): Result<AuthResponse> =
        try {
            val resp = block()
            val body = resp.body()
            // A 2xx reply with a null body, such as a 204, takes the error path.
            if (resp.isSuccessful && body != null) {
                Result.success(body)
            } else {
                // For example, a 401 whose error body parses to an ApiError with a detail gives
                // that detail, while an unparsable body or a null detail gives the fallback
                // message with 401.
                val msg = resp.errorBody()?.string()
                    ?.let {
                        try {
                            Gson().fromJson(it, ApiError::class.java)?.detail
                        } catch (e: Exception) {
                            null
                        }
                    }
                    ?: "Greška (${resp.code()})"
                Result.failure(Exception(msg))
            }
        } catch (e: Exception) {
            // Any exception from the call collapses into one fixed connection message, and the
            // original cause is dropped.
            Result.failure(Exception("Greška veze — proveri internet konekciju"))
        }
}
