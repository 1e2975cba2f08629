/*
 * Stores the PKCE login values (code verifier, state, realm id) in SharedPreferences through
 * property accessors that read and write storage on every access instead of keeping a field. After
 * a token exchange, createTokenStore builds a TokenStore from the token and ID-token responses,
 * and saveTokenStore passes it to TokenStorePreferences; a caller needs both calls to persist a
 * session.
 */
package jp.torlalor.sp.diary_free.dir_service

import android.content.SharedPreferences

import androidx.core.content.edit
import androidx.lifecycle.ViewModel

import jp.co.welnolio.rhythm_diary.lib.dir_service.OAuth2PKCEClient
import jp.co.welnolio.rhythm_diary.lib.dir_service.TokenStore
import jp.co.welnolio.rhythm_diary.lib.dir_service.TokenStorePreferences

/**
 * OAuth認証画面のViewModel
 *
 * PKCEフローに必要なパラメータ（code_verifier, state, realmId）を
 * SharedPreferencesに永続化し、画面再生成後も保持する。
 *
 * @param prefs パラメータ保存に使用するSharedPreferences
 * @param tokenStorePrefs トークン保存に使用するTokenStorePreferences
 */
class OAuthLoginViewModel(
    private val prefs: SharedPreferences,
    private val tokenStorePrefs: TokenStorePreferences
) : ViewModel() {

    var codeVerifier: String?
        get() = prefs.getString(KEY_CODE_VERIFIER, null)
        set(value) {
            // The default edit block applies asynchronously, and putting null removes the key, so
            // assigning null clears a stored verifier.
            prefs.edit { putString(KEY_CODE_VERIFIER, value) }
        }

    var state: String?
        get() = prefs.getString(KEY_STATE, null)
        set(value) {
            prefs.edit { putString(KEY_STATE, value) }
        }

    var realmId: String?
        get() = prefs.getString(KEY_REALM_ID, null)
        set(value) {
            prefs.edit { putString(KEY_REALM_ID, value) }
        }

    fun saveTokenStore(tokenStore: TokenStore) {
        tokenStorePrefs.save(tokenStore)
    }

    /**
     * TokenResponse と IdTokenPayload から TokenStore を生成する。
     */
    fun createTokenStore(
        tokens: OAuth2PKCEClient.TokenResponse,
        idToken: OAuth2PKCEClient.IdTokenPayload
    ): TokenStore = TokenStore(
        email = idToken.email ?: "",
        name = idToken.name ?: "",
        sub = idToken.sub,
        accessToken = tokens.accessToken,
        refreshToken = tokens.refreshToken,
        createdAt = System.currentTimeMillis()
    )

    /**
     * These strings are the stored key names; renaming one leaves values already written under the
     * old name unreadable.
     */
    companion object {
        private const val KEY_CODE_VERIFIER = "code_verifier"
        private const val KEY_STATE = "state"
        private const val KEY_REALM_ID = "realmId"
    }
}
