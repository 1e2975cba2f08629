/*
 * Keeps one DirServiceEndPoint as a JSON string under a single key in a private SharedPreferences
 * file. load returns null when nothing has been saved, and clear empties the whole file.
 */
package jp.co.welnolio.rhythm_diary.lib.dir_service

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * SharedPreferencesを使用してDirServiceEndPointを保存・読み込みするクラス
 */
class DirServiceEndPointStorePreferences(private val context: Context) {

    private val preferences: SharedPreferences
        get() = context.getSharedPreferences(
            PREF_NAME,
            Context.MODE_PRIVATE
        )

    /**
     * DirServiceEndPointを保存
     */
    fun save(endpoint: DirServiceEndPoint) {
        preferences.edit {
            val jsonString = Json.encodeToString(endpoint)
            putString(KEY_ENDPOINT, jsonString)
        }
    }

    /**
     * DirServiceEndPointを読み込み
     */
    fun load(): DirServiceEndPoint? {
        val jsonString = preferences.getString(KEY_ENDPOINT, null) ?: return null
        // A stored string that is not valid JSON for this type makes decodeFromString throw rather
        // than return null.
        return Json.decodeFromString<DirServiceEndPoint?>(jsonString)
    }

    /**
     * DirServiceEndPointをクリア
     */
    fun clear() {
        preferences.edit {
            // This is the editor's clear, so it removes every key in the file, not only the
            // endpoint key.
            clear()
        }
    }

    companion object {
        private const val PREF_NAME = "jp.co.welnolio.rhythm_diary.lib.dir_service.dir_service_endpoint"
        private const val KEY_ENDPOINT = "endpoint"
    }
}
