/*
 * Serializable identity and token record, stored as JSON by TokenStorePreferences.
 */
package jp.co.welnolio.rhythm_diary.lib.dir_service

import kotlinx.serialization.Serializable

@Serializable
data class TokenStore(
    val email: String,
    val name: String,
    val sub: String,
    val accessToken: String,
    val refreshToken: String,
    val createdAt: Long,
)
