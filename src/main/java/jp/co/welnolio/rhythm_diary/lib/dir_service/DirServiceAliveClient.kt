/*
 * Sends a keep-alive request to the configured endpoint and returns the token response it gets
 * back. sendAliveRequest formats the start time as a Tokyo-zone timestamp, wraps it with the other
 * values in AliveRequest, posts that as JSON through OkHttp and decodes the reply into
 * OAuth2PKCEClient.TokenResponse. The call runs synchronously on the calling thread.
 */
package jp.co.welnolio.rhythm_diary.lib.dir_service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

class DirServiceAliveClient(private val endPoint: String,
                            private val client: OkHttpClient = OkHttpClient(),
                            private val json: Json = Json { ignoreUnknownKeys = true }) {
  // Snake_case keys are set through SerialName; a null token is still written to the JSON as null.
  @Serializable
  data class AliveRequest(
    @SerialName("refresh_token") val refreshToken: String,
    val sub: String,
    val token: String?,
    @SerialName("service_link_started_at") val serviceLinkStartedAt: String,
    @SerialName("realm_id") val realmId: String
  )

  suspend fun sendAliveRequest(refreshToken: String, sub: String, token: String?, serviceLinkStartedAt: Long, realmId: String): OAuth2PKCEClient.TokenResponse {
    /**
     * For example, 0 ms becomes "1970-01-01T09:00:00+09:00", because the time is always rendered
     * at the +09:00 Tokyo offset.
     */
    val serviceLinkStartedAtString =
      Instant.ofEpochMilli(serviceLinkStartedAt).atZone(ZoneId.of("Asia/Tokyo")).format(
        DateTimeFormatter.ISO_OFFSET_DATE_TIME)
    val request = AliveRequest(refreshToken,  sub, token, serviceLinkStartedAtString, realmId)
    val body = json.encodeToString(request).toRequestBody(contentType = "application/json".toMediaType())
    val req = Request.Builder().url(endPoint).post(body).addHeader("Content-Type", "application/json").build()
    /**
     * Any non-2xx status or a missing body throws, and use closes the response either way; unknown
     * reply fields are ignored by the configured Json.
     */
    val result = client.newCall(req).execute().use {
      if (!it.isSuccessful) throw Exception("Request failed: ${it.code}")
      val s = it.body?.string() ?: throw Exception("Empty response")
      json.decodeFromString(OAuth2PKCEClient.TokenResponse.serializer(), s)
    }

    return result
  }

  companion object {
    @JvmStatic
    fun create(endPoint: String): DirServiceAliveClient {
      return DirServiceAliveClient(endPoint)
    }
  }
}
