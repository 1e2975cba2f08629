/*
 * Keeps one DirServiceSession as a JSON string in a private SharedPreferences file. save replaces
 * the entry, load decodes it and clear removes it, all through a single key. load returns null
 * both when nothing is stored and when the stored text fails to decode, so callers cannot tell
 * these cases apart.
 */
package jp.co.welnolio.rhythm_diary.lib.dir_service

import android.content.Context
import kotlinx.serialization.json.Json

class DirServiceSessionStorePreferences(
    context: Context,
) {
    private val prefs =
        context.getSharedPreferences(
            PREF_NAME,
            Context.MODE_PRIVATE,
        )

    private val json =
        Json {
            // Lets stored JSON that carries extra fields still decode, rather than making load
            // return null.
            ignoreUnknownKeys = true
        }

    fun save(session: DirServiceSession) {
        val jsonString =
            json.encodeToString(
                DirServiceSession.serializer(),
                session,
            )
        prefs
            .edit()
            .putString(KEY_SESSION, jsonString)
            .apply()
    }

    fun load(): DirServiceSession? {
        val jsonString = prefs.getString(KEY_SESSION, null) ?: return null

        return runCatching {
            json.decodeFromString(
                DirServiceSession.serializer(),
                jsonString,
            )
        }.getOrNull()
    }

    fun clear() {
        prefs
            .edit()
            .remove(KEY_SESSION)
            .apply()
    }

    companion object {
        private const val PREF_NAME =
            "jp.co.welnolio.rhythm_diary.lib.dir_service.DirServiceSessionStorePreferences"

        private const val KEY_SESSION = "token_store"
    }
}
