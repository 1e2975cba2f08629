/*
 * Builds the realm-scoped OpenID Connect URLs from a base URL and a realm id. Every endpoint is
 * recomputed on each read from the two constructor fields, so only realmId and baseUrl are
 * serialized.
 */
package jp.co.welnolio.rhythm_diary.lib.dir_service

import android.net.Uri
import kotlinx.serialization.Serializable

/**
 * Directory Service の接続先を表すデータクラス
 * ベースパスと realm_id から各種エンドポイントを生成する
 */
@Serializable
data class DirServiceEndPoint(
    val realmId : String,
    val baseUrl : String,
) {
    private val normalizedBaseUrl get() = baseUrl.removeSuffix("/")

    private val realmBasePath get() = "$normalizedBaseUrl/realms/$realmId"

    val authorizationEndpoint: String
        get() = "$realmBasePath/protocol/openid-connect/auth"

    val tokenEndpoint: String
        get() = "${realmBasePath}/protocol/openid-connect/token"

    val introspectEndpoint: String
        get() = "${realmBasePath}/protocol/openid-connect/token/introspect"

    val keycloakUrl: String
        get() = realmBasePath

    companion object {
        fun create(realmId : String, baseUri: Uri): DirServiceEndPoint {
            return DirServiceEndPoint(
                realmId = realmId,
                baseUrl = baseUri.toString(),
            )
        }
    }
}
