/*
 * Retrofit interface for the sign-in server: register and login post a JSON request body and
 * return the token in an AuthResponse, while me and logout carry that token in the Authorization
 * header.
 */
package rs.sonic.tester.data

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface AuthApi {
    @POST("register")
    suspend fun register(@Body body: RegisterRequest): Response<AuthResponse>

    @POST("login")
    suspend fun login(@Body body: LoginRequest): Response<AuthResponse>

    @GET("me")
    suspend fun me(@Header("Authorization") authorization: String): Response<MeResponse>

    @POST("logout")
    suspend fun logout(@Header("Authorization") authorization: String): Response<Unit>
}
