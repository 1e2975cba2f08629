/*
 * Runs the client side of an OAuth2 authorization code login with PKCE. The caller opens
 * authorizationUrl, checks the returned state with verifyState, exchanges the code with
 * fetchTokens, and then reads and checks the ID token with parseIdToken and validateIdTokenClaims.
 * introspectToken asks the server whether an access token is still active. Each network call
 * blocks, and a failed HTTP status, an empty body or JSON that lacks a required field ends in an
 * exception.
 */
package jp.co.welnolio.rhythm_diary.lib.dir_service

import android.net.Uri
import android.util.Base64
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import java.security.MessageDigest
import java.security.SecureRandom

/**
 * Directory Service (Keycloak) の OAuth2 認可コードフロー (PKCE) クライアント
 * state と code_verifier は呼び出し側が生成・保持し、コールバック時に同じ値で作り直す。
 */
class OAuth2PKCEClient(
    private val clientId: String,
    private val clientSecret: String,
    private val redirectUri: String,
    private val authUrl: String,
    private val tokenUrl: String,
    private val introspectUrl: String,
    private val state: String,
    private val codeVerifier: String,
    private val client: OkHttpClient = OkHttpClient(),
    private val json: Json = Json { ignoreUnknownKeys = true },
) {
    // access_token and refresh_token have no default, so a token reply that lacks either makes
    // decoding throw; the Json set up in the constructor ignores unknown keys.
    @Serializable
    data class TokenResponse(
        @SerialName("access_token") val accessToken: String,
        @SerialName("refresh_token") val refreshToken: String,
        @SerialName("id_token") val idToken: String = "",
        @SerialName("token_type") val tokenType: String? = null,
        @SerialName("expires_in") val expiresIn: Long? = null,
    )

    @Serializable
    data class IdTokenPayload(
        val sub: String,
        val email: String? = null,
        val name: String? = null,
        val iss: String? = null,
        val aud: JsonElement? = null,
        val exp: Long? = null,
        val iat: Long? = null,
    )

    // Only active is required; the other fields decode as null when they are absent.
    @Serializable
    data class IntrospectResponse(
        val active: Boolean,
        val exp: Long? = null,
        val sub: String? = null,
        @SerialName("client_id") val clientId: String? = null,
    )

    /** 認可エンドポイントのURL（Custom Tabで開く） */
    val authorizationUrl: Uri
        get() = Uri.parse(authUrl).buildUpon()
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("client_id", clientId)
            .appendQueryParameter("redirect_uri", redirectUri)
            .appendQueryParameter("scope", "openid email profile")
            .appendQueryParameter("state", state)
            .appendQueryParameter("code_challenge", codeChallenge(codeVerifier))
            .appendQueryParameter("code_challenge_method", "S256")
            .build()

    /** コールバックで戻ってきた state が送ったものと同じか */
    fun verifyState(returnedState: String?): Boolean = returnedState != null && returnedState == state

    /** 認可コードをトークンに交換する */
    fun fetchTokens(code: String): TokenResponse {
        // The server checks this redirect_uri and the SHA-256 of code_verifier against those sent
        // in the authorization request.
        val body = FormBody.Builder()
            .add("grant_type", "authorization_code")
            .add("code", code)
            .add("redirect_uri", redirectUri)
            .add("client_id", clientId)
            .add("client_secret", clientSecret)
            .add("code_verifier", codeVerifier)
            .build()
        return json.decodeFromString(TokenResponse.serializer(), post(tokenUrl, body))
    }

    /** アクセストークンの有効性を問い合わせる */
    fun introspectToken(accessToken: String): IntrospectResponse {
        val body = FormBody.Builder()
            .add("token", accessToken)
            .add("client_id", clientId)
            .add("client_secret", clientSecret)
            .build()
        return json.decodeFromString(IntrospectResponse.serializer(), post(introspectUrl, body))
    }

    /** IDトークン(JWT)のペイロードを取り出す */
    fun parseIdToken(idToken: String): IdTokenPayload {
        val parts = idToken.split(".")
        if (parts.size < 2) throw IllegalArgumentException("invalid id_token")
        // Decodes the second dot-separated part as base64url without padding and reads it as UTF-8
        // JSON; a token with no dot is rejected above.
        val payload = String(Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP), Charsets.UTF_8)
        return json.decodeFromString(IdTokenPayload.serializer(), payload)
    }

    /** IDトークンの発行者・対象・有効期限を検証する。不正なら例外 */
    fun validateIdTokenClaims(payload: IdTokenPayload, issuer: String, clientId: String) {
        // A missing iss is null and so never equals issuer.
        if (payload.iss != issuer) throw IllegalStateException("invalid issuer: ${payload.iss}")
        // aud may be one string or an array. Array entries that are not strings become null and
        // never match, and a missing aud gives an empty list, so the audience check below fails.
        val audiences = when (val aud = payload.aud) {
            is JsonArray -> aud.map { (it as? JsonPrimitive)?.content }
            is JsonPrimitive -> listOf(aud.content)
            else -> emptyList()
        }
        if (clientId !in audiences) throw IllegalStateException("invalid audience")
        val exp = payload.exp ?: throw IllegalStateException("no exp")
        // exp is in seconds and is scaled to milliseconds for the comparison: exp 100 becomes
        // 100,000 ms, and the token is rejected once the clock reaches that instant.
        if (exp * 1000 <= System.currentTimeMillis()) throw IllegalStateException("id_token expired")
    }

    private fun post(url: String, body: FormBody): String {
        val req = Request.Builder().url(url).post(body).build()
        // execute() blocks this thread until the reply arrives, and use closes the response
        // whether the body is read or an exception is thrown.
        return client.newCall(req).execute().use {
            if (!it.isSuccessful) throw Exception("Request failed: ${it.code}")
            it.body?.string() ?: throw Exception("Empty response")
        }
    }

    companion object {
        private val random = SecureRandom()

        /**
         * Encodes the bytes as base64url with no padding or line breaks, so 16 bytes give 22
         * characters and 32 bytes give 43.
         */
        private fun randomString(bytes: Int): String {
            val buf = ByteArray(bytes)
            random.nextBytes(buf)
            return Base64.encodeToString(buf, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        }

        fun generateState(): String = randomString(16)

        fun generateCodeVerifier(): String = randomString(32)

        private fun codeChallenge(verifier: String): String {
            // The S256 challenge is the SHA-256 of the verifier's ASCII bytes, encoded as
            // base64url without padding.
            val digest = MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII))
            return Base64.encodeToString(digest, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        }
    }
}
