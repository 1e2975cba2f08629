/*
 * Keeps one TokenStore as JSON in its own private SharedPreferences file, with save overwriting,
 * load decoding and clear removing the single entry. A missing entry and an entry that fails to
 * decode both come back from load as null. apply writes in the background, but a load made right
 * after a save already sees the new value in memory.
 */
package jp.co.welnolio.rhythm_diary.lib.dir_service

import android.content.Context
import kotlinx.serialization.json.Json

class TokenStorePreferences(
    context: Context,
) {
    private val prefs =
        context.getSharedPreferences(
            PREF_NAME,
            Context.MODE_PRIVATE,
        )

    private val json =
        Json {
            ignoreUnknownKeys = true
        }

    fun save(tokenStore: TokenStore) {
        val jsonString =
            json.encodeToString(
                TokenStore.serializer(),
                tokenStore,
            )
        prefs
            .edit()
            .putString(KEY_TOKEN_STORE, jsonString)
            .apply()
    }

    fun load(): TokenStore? {
        val jsonString = prefs.getString(KEY_TOKEN_STORE, null) ?: return null

        return runCatching {
            json.decodeFromString(
                TokenStore.serializer(),
                jsonString,
            )
        }.getOrNull()
    }

    fun clear() {
        prefs
            .edit()
            .remove(KEY_TOKEN_STORE)
            .apply()
    }

    companion object {
        private const val PREF_NAME =
            "jp.co.welnolio.rhythm_diary.lib.dir_service.oauth_tokens"
        /**
         * Same key text as the session store, but it lives in a different preferences file, so the
         * two entries never overwrite each other.
         */
        private const val KEY_TOKEN_STORE = "token_store"
    }
}
