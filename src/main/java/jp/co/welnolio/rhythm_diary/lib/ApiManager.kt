/*
 * Wraps the app's HTTP calls using Fuel: a companion object fixes the base URLs when the class
 * first loads and offers callback-style helpers that fetch an image, the full-screen popup info
 * and the user profile. Each helper sends its request, converts the body (bitmap decoding, or
 * Jackson mapping into the nested data classes) and hands the outcome to the caller's handler as a
 * Result. The only shared state is the URL constants and the registration token read from the
 * default shared preferences.
 */
package jp.co.welnolio.rhythm_diary.lib

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.preference.PreferenceManager
import android.util.Log
import com.fasterxml.jackson.core.type.TypeReference
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.github.kittinunf.fuel.core.response
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.jackson.defaultMapper
import com.github.kittinunf.result.Result
import java.io.InputStream
import java.io.Reader

class ApiManager
{
    companion object {
        /**
         * This is false, so every if(isDevFlavor) below takes the production branch. Changing it
         * switches URL_BASE, URL_BASE_STORE, URL_BASE_KIREI and URL_BASE_WOMAN together.
         */
        private val isDevFlavor = false
        val URL_BASE_DIARY_LOCAL = "http://192.168.208.139:3001"
        val URL_BASE_DIARY_NE_DEV = "https://dev.diary.service.example"
        val URL_BASE_DIARY_NE = "https://diary.service.example"
        val URL_BASE_DIARY_DEV = "https://dev.diary.service.example"
        /**
         * This is evaluated when the companion is initialized, so BaseActivity.getBaseUrl() must
         * already return its final value the first time ApiManager is used. The trailing slash is
         * removed because every API path below starts with one.
         */
        val URL_BASE_DIARY_PROD = BaseActivity.getBaseUrl().removeSuffix("/")

        val URL_BASE = if(isDevFlavor) URL_BASE_DIARY_DEV else URL_BASE_DIARY_PROD
        val URL_BASE_STORE = if(isDevFlavor) URL_BASE_DIARY_DEV else URL_BASE_DIARY_PROD

        val URL_BASE_KIREI = if(isDevFlavor) "https://sp-dev.service.example" else "https://sp.service.example"
        val URL_BASE_WOMAN = if(isDevFlavor) "https://dev.woman-diary.service.example" else BaseActivity.getUrlBaseWoman().removeSuffix("/")

        // パス
        val API_POPUP_INFO = "/full_screen_popupinfo"
        val API_USER_DATA_LOAD = "/api/user/profile/load"

        /**
         * Both outcomes go to the handler. A transport failure is passed on as it is, and a
         * successful body that cannot be decoded is turned into a FuelError, so the handler never
         * receives a null bitmap.
         */
        fun getImage(url: String, handler: (Request, Response, Result<Bitmap, FuelError>) -> Unit) {
            url.httpGet().response { request, response, result ->
                when (result) {
                    is Result.Failure -> {
                        val ex = result.getException()
                        println(ex)
                        handler(request, response, Result.error(result.error))
                    }
                    is Result.Success -> {
                        val imageData = result.get()
                        // decodeByteArray returns null instead of throwing when the bytes are not
                        // an image, for example an HTML page served with status 200.
                        val bmp: Bitmap? = BitmapFactory.decodeByteArray(imageData, 0, imageData.size)
                        if (bmp == null) {
                            handler(request, response, Result.error(FuelError.wrap(IllegalStateException("Response body could not be decoded as an image"), response)))
                        } else {
                            handler(request, response, Result.success(bmp))
                        }
                    }
                }
            }
        }

        /**
         * Sends a GET to URL_BASE plus the popup path and maps the JSON body into PopupInfoRoot
         * before calling the handler.
         */
        fun getPopupInfo(handler: (Request, Response, Result<PopupInfoRoot, FuelError>) -> Unit) {
            val url = URL_BASE + API_POPUP_INFO
            Log.d("debug", url)
            val request = Fuel.get(url)
            // Each of the four deserialize overloads gives the same Jackson mapping with an
            // explicit TypeReference, so the result does not depend on which form of the body Fuel
            // passes in.
            request.response(object : ResponseDeserializable<PopupInfoRoot>
            {
                override fun deserialize(reader: Reader): PopupInfoRoot
                {
                    return defaultMapper.readValue<PopupInfoRoot>(reader, object : TypeReference<PopupInfoRoot>() {})
                }

                override fun deserialize(content: String): PopupInfoRoot
                {
                    return defaultMapper.readValue<PopupInfoRoot>(content, object : TypeReference<PopupInfoRoot>() {})
                }

                override fun deserialize(bytes: ByteArray): PopupInfoRoot
                {
                    return defaultMapper.readValue<PopupInfoRoot>(bytes, object : TypeReference<PopupInfoRoot>() {})
                }

                override fun deserialize(inputStream: InputStream): PopupInfoRoot
                {
                    return defaultMapper.readValue<PopupInfoRoot>(inputStream, object : TypeReference<PopupInfoRoot>() {})
                }
            }, handler)
        }

        /**
         * Sends a POST to the woman-diary base URL, with the stored registration token as a
         * header, and parses the reply into UserData.
         */
        fun getUserData(handler: (Request, Response, Result<UserData, FuelError>) -> Unit) {
            val headerData = LinkedHashMap<String, String>()

            // The default is an empty string, so in practice the let block runs and the header is
            // sent even before any token has been saved.
            PreferenceManager.getDefaultSharedPreferences(Application.getContext()).getString("regist_token", "")?.let {
                headerData["x-rhythm-token"] = it
            }

            val url = URL_BASE_WOMAN + API_USER_DATA_LOAD
            Log.d("debug", url)
            val request = Fuel.post(url).header(headerData)
            request.response(object : ResponseDeserializable<UserData>
            {
                override fun deserialize(reader: Reader): UserData
                {
                    return defaultMapper.readValue<UserData>(reader, object : TypeReference<UserData>() {})
                }

                override fun deserialize(content: String): UserData
                {
                    return defaultMapper.readValue<UserData>(content, object : TypeReference<UserData>() {})
                }

                override fun deserialize(bytes: ByteArray): UserData
                {
                    return defaultMapper.readValue<UserData>(bytes, object : TypeReference<UserData>() {})
                }

                override fun deserialize(inputStream: InputStream): UserData
                {
                    return defaultMapper.readValue<UserData>(inputStream, object : TypeReference<UserData>() {})
                }
            }, handler)
        }
    }

    // JSONを受け取るためのデータクラス
    data class PopupInfoRoot(
        var result: String,
        var error: String?,
        var data: List<PopupInfo>
    )

    // start, end, targets and url are nullable, so a popup without them still deserializes. images
    // and popup_id are declared non-null and must be present.
    data class PopupInfo(
        var popup_id: Int,
        var start: String?,
        var end: String?,
        var is_hide_show_again: String?,
        var targets: List<PopupTarget>?,
        var images: List<String>,
        var url: String?
    )

    // Every targeting condition is kept as a nullable string exactly as the server sends it, and
    // nothing in this file reads these values.
    data class PopupTarget(
        var os: String?,
        var os_ver: String?,
        var app_ver: String?,
        var mode: String?,
        var target: String?,
        var payment: String?,
        var age: String?,
        var residence: String?,
        var marital: String?,
        var children: String?,
        var notice: String?
    )

    // Every field is non-null, so a profile response that lacks any of them fails to deserialize
    // instead of giving partly filled data.
    data class UserData(
        var result: String,
        var birthday: String,
        var city: String,
        var marriage: String,
        var children: String,
        var notification: String
    )
}
