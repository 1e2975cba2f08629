/*
 * Shows a server-supplied sequence of full-screen image popups over a given view, one entry at a
 * time. request fetches user data when the user is logged in, then the popup list. _show filters
 * each entry by the stored "don't show again" flag, a once-per-day rule and the target conditions
 * checked in _checkTargetUser. It then downloads the first image and opens a PopupWindow, and
 * closing that window moves on through _next. The per-popup flags and last-shown dates are kept as
 * JSON in the default shared preferences, and every read or write reloads and rewrites the whole
 * object.
 */
package jp.co.welnolio.rhythm_diary.lib

import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.preference.PreferenceManager
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout

import androidx.compose.ui.geometry.Size
import androidx.core.content.ContextCompat

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result

import java.text.SimpleDateFormat
import java.util.Date

import jp.torlalor.sp.diary_free.R

import org.threeten.bp.LocalDate
import org.threeten.bp.Period

object FullScreenPopupManager {
    /**
     * Shared-preferences key holding the JSON map from popup_id to its flag and last-shown date.
     */
    const val PREF_KEY_FULL_SCREEN_POPUP_INFOS = "pref_key_full_screen_popup_infos"

    /**
     * Guards against overlapping runs; cleared on request failure, an empty list, the end of the
     * list, or a tap on the image.
     */
    private var _isShowing = false
    private var _parentView: View? = null
    /**
     * Popup list from the last successful fetch; _show and _checkTargetUser index into its data
     * with _currentNo.
     */
    private var _popupInfoRoot: ApiManager.PopupInfoRoot? = null
    /**
     * Null for a logged-out user, which makes "guest" targets match and skips every user-data
     * condition in _checkTargetUser.
     */
    private var _userData: ApiManager.UserData? = null
    /**
     * Index of the entry being evaluated or shown; advanced only by _next.
     */
    private var _currentNo = 0
    /**
     * A new window is created for each shown entry and overwrites this reference.
     */
    private var _popupWindow: PopupWindow? = null

    /**
     * Entry point; parentView supplies the context for inflation and the anchor for
     * showAtLocation, so it must stay attached while the sequence runs.
     */
    fun request(parentView: View) {
        // Only one popup run at a time. The flag is set before the async requests start and is
        // cleared when a request fails, the list is empty, all entries are done, or the image is tapped.
        if (_isShowing) {
            return
        }

        // ディレクサービスの場合は表示しない
        if (Config.getInstance().isDirServiceUser()) {
            return
        }

        // The index and flag are set before any async call, so a second request during the fetch
        // returns early.
        _currentNo = 0
        _isShowing = true
        _parentView = parentView

        // ログインしてる場合はユーザーデータをリクエストする
        if (BaseActivity.isLogin(Application.getContext())) {
            // Popup info is requested only after user data arrives, so target checks always see
            // the final _userData.
            ApiManager.getUserData { _, _, result ->
                when (result) {
                    is Result.Failure -> {
                        val exception = result.getException()
                        println(exception as com.github.kittinunf.fuel.core.FuelError)
                        _isShowing = false
                    }
                    is Result.Success -> {
                        _userData = result.get()

                        // ポップアップ情報をリクエスト
                        _requestPopupInfo()
                    }
                }
            }
        } else {
            // Clears data left from an earlier logged-in run, so that logged-out targeting
            // applies.
            _userData = null
            // ポップアップ情報をリクエスト
            _requestPopupInfo()
        }
    }

    /**
     * Fetches the popup list; on success it restarts from the first entry.
     */
    private fun _requestPopupInfo() {
        ApiManager.getPopupInfo { _, _, result ->
            when (result) {
                is Result.Failure -> {
                    val exception = result.getException()
                    println(exception as com.github.kittinunf.fuel.core.FuelError)
                    _isShowing = false
                }
                is Result.Success -> {
                    _popupInfoRoot = result.get()
                    Log.d("debug", _popupInfoRoot.toString())

                    // ポップアップを表示再度ように、現在の番号は初期化
                    _currentNo = 0

                    // A missing data list counts as size 0 and ends the run without showing
                    // anything.
                    val size = _popupInfoRoot?.data?.size ?: 0
                    if (size > 0) {
                        _show()
                    } else {
                        _isShowing = false
                    }

                }
            }
        }
    }

    /**
     * Advances the index and shows the next entry, or dismisses the window and ends the run when
     * the index reaches the list size (e.g. size 3: after index 2, _currentNo becomes 3 and the
     * run ends).
     */
    private fun _next() {
        // 次の番号へ
        _currentNo += 1

        val size = _popupInfoRoot?.data?.size ?: 0
        if (_currentNo < size) {
            _show()
        } else { // 全て表示したので終了
            _popupWindow?.dismiss()
            _isShowing = false
        }
    }

    /**
     * Each skip below calls _next, which calls _show again, so consecutive skipped entries are
     * handled by nested calls until one is shown or the list ends.
     */
    private fun _show() {
        val info = _popupInfoRoot?.data?.get(_currentNo)

        // 次回から表示しないフラグチェック
        if (_isDontShowFullScreenPopupAgainFlag(info?.popup_id.toString())) {
            // With a null info, popup_id.toString() gives the string "null", so all such entries
            // share one preferences record.
            _next()
            return
        }

        // 一日一回のみ表示チェック
        if (!_isShowFullScreenPopupToday(info?.popup_id.toString())) {
            _next()
            return
        }

        // ユーザー属性チェック
        if (!_checkTargetUser()) {
            _next()
            return
        }

        // Only the first image URL is used; an entry with no images is skipped.
        val imageUrl = info?.images?.getOrNull(0)
        if (imageUrl == null) {
            _next()
            return
        }

        // 画像取得
        ApiManager.getImage(imageUrl) { _, _, result ->
            when (result) {
                is Result.Failure -> {
                    println(result.getException() as FuelError)
                    _next()
                }
                is Result.Success -> {
                    val bitmap = result.get()

                    // The view is built inside the download callback, so nothing appears until the
                    // bitmap has arrived.
                    LayoutInflater.from(_parentView?.context).inflate(R.layout.full_screen_popupinfo, null).also { root ->

                        _popupWindow = PopupWindow(_parentView?.context)
                        _popupWindow?.contentView = root

                        // Outside touch and focus let a tap outside or the back key dismiss the
                        // window, which runs the dismiss listener below.
                        _popupWindow?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.BLACK))
                        _popupWindow?.isOutsideTouchable = true
                        _popupWindow?.isTouchable = true
                        _popupWindow?.isFocusable = true
                        _popupWindow?.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        _popupWindow?.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        // Handles dismissals not caused by the buttons: it records today's date
                        // for this popup and advances. It does not store the "don't show again"
                        // state.
                        _popupWindow?.setOnDismissListener {
                            _popupWindow?.dismiss()

                            // 本日中は表示しないフラグを設定
                            _setShowFullScreenPopupToday(info?.popup_id.toString())

                            // 次のポップアップを表示
                            _next()
                        }

                        // When is_hide_show_again is "yes", the checkbox row is hidden and the
                        // close paths below never write a "don't show again" flag.
                        if (info?.is_hide_show_again != null && info.is_hide_show_again.equals("yes")) {
                            root.findViewById<View>(R.id.dont_show_button_layout).setVisibility(View.GONE);
                        } else {
                            // 次回から表示しないボタンの処理
                            root.findViewById<ImageButton>(R.id.dont_show_next_time_button).setOnClickListener {
                                // The button's selected state acts as the checkbox value and is
                                // read only when the popup is closed.
                                it as ImageButton
                                it.isSelected = !it.isSelected
                            }
                        }

                        // フルスクリーンポップアップのベースビュー
                        root.findViewById<RelativeLayout>(R.id.full_screen_popup_layout_base).setOnClickListener {
                            // 次回から表示しないフラグ設定
                            if (info?.is_hide_show_again == null || !info.is_hide_show_again.equals("yes")) {
                                // Tapping the background behaves like the close button: it saves
                                // the checkbox, records today and advances.
                                val button = root.findViewById<ImageButton>(R.id.dont_show_next_time_button)
                                _setDontShowFullScreenPopupAgainFlag(info?.popup_id.toString(), button.isSelected)
                            }

                            // ポップアップを閉じる
                            _popupWindow?.setOnDismissListener(null)
                            // The dismiss listener was cleared just before this, so _next runs
                            // once here rather than again from the listener.
                            _popupWindow?.dismiss()

                            // 本日中は表示しないフラグを設定
                            _setShowFullScreenPopupToday(info?.popup_id.toString())

                            // 次のポップアップを表示
                            _next()
                        }

                        // The bitmap size and the screen size are both multiplied by the display
                        // density before the ratio is taken.
                        val density = (Application.getContext() as Application).resources.displayMetrics.density
                        val bitmapSize = Size(bitmap.width * 2f, bitmap.height * 2f)

                        // スクリーンサイズ (絶対値)
                        val screenSize = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                            // On API 29 and below the real size of the default display is used;
                            // above that, the current activity's window bounds are used.
                            val wm = ContextCompat.getSystemService(Application.getContext(), WindowManager::class.java)!!
                            val display = wm.defaultDisplay
                            val size = Point()
                            display.getRealSize(size)

                            Size(size.x * density, size.y * density)
                        } else {
                            val metrics = (Application.getContext() as Application).curActivity.windowManager.currentWindowMetrics
                            Size(metrics.bounds.width() * density, metrics.bounds.height() * density)
                        }

                        val imageSize = Size(bitmap.width * density, bitmap.height * density)
                        // Fraction of the screen width less 32 that the image would take. Example:
                        // a 500 px bitmap at density 2 gives 1000; a 1080 px screen gives 2160;
                        // ratio = 1000 / 2128 ≈ 0.47.
                        val ratio = imageSize.width / (screenSize.width - (16 * 2))

                        // タブレットの場合は横幅の調整をする
                        val smallestScreenWidthDp = Application.getContext().resources.configuration.smallestScreenWidthDp
                        // On devices with a smallest width of at least 600 dp, a fixed divisor is
                        // used instead. Example: 1000 / 1680 − 0.15 ≈ 0.445.
                        val ratio2 = if (smallestScreenWidthDp >= 600f) {
                            (imageSize.width / 1680f) - 0.15f
                        } else {
                            ratio
                        }

                        // ポップアップ画像
                        root.findViewById<ImageView>(R.id.popup_image_view).also {
                            // The final width is imageSize.width × ratio2 (about 470 px for the
                            // phone example above), and the height follows the bitmap.
                            val lp = RelativeLayout.LayoutParams((imageSize.width * ratio2).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
                            lp.addRule(RelativeLayout.CENTER_IN_PARENT)
                            it.layoutParams = lp

                            it.setImageBitmap(bitmap)

                            it.setOnClickListener {
                                (Application.getContext() as Application).curActivity.also { activity ->
                                    activity as BaseActivity
                                    // Opens the entry's url through the current activity, which
                                    // must be a BaseActivity.
                                    activity.processUrl(null, info!!.url)
                                }

                                // 次回から表示しないフラグ設定
                                if (info?.is_hide_show_again == null || !info.is_hide_show_again.equals("yes")) {
                                    val button = root.findViewById<ImageButton>(R.id.dont_show_next_time_button)
                                    _setDontShowFullScreenPopupAgainFlag(info?.popup_id.toString(), button.isSelected)
                                }

                                // ポップアップを閉じる
                                _popupWindow?.setOnDismissListener(null)
                                _popupWindow?.dismiss()

                                // The image tap ends the whole run: _next is not called, so later
                                // entries wait for the next request.
                                _isShowing = false

                                // 本日中は表示しないフラグを設定
                                _setShowFullScreenPopupToday(info?.popup_id.toString())
                            }
                        }

                        // 閉じるボタンの処理
                        root.findViewById<ImageButton>(R.id.popup_close_button).setOnClickListener {
                            // 次回から表示しないフラグ設定
                            if (info?.is_hide_show_again == null || !info.is_hide_show_again.equals("yes")) {
                                val button = root.findViewById<ImageButton>(R.id.dont_show_next_time_button)
                                _setDontShowFullScreenPopupAgainFlag(info?.popup_id.toString(), button.isSelected)
                            }

                            // ポップアップを閉じる
                            _popupWindow?.setOnDismissListener(null)
                            // The listener is removed first, so this dismissal does not also
                            // trigger the listener's _next.
                            _popupWindow?.dismiss()

                            // 本日中は表示しないフラグを設定
                            _setShowFullScreenPopupToday(info?.popup_id.toString())

                            // 次のポップアップを表示
                            _next()
                        }

                        root.invalidate()

                        // フルスクリーンポップアップを表示
                        _popupWindow?.showAtLocation(_parentView, Gravity.CENTER, 0, 0)
                    }
                }
            }
        }
    }

    /**
     * Returns false when the entry is outside its start/end window. Otherwise it returns true if
     * the entry has no targets, or if at least one target passes all of its own conditions.
     * Conditions within one target are ANDed, and targets are ORed.
     */
    private fun _checkTargetUser () : Boolean {
        val info = _popupInfoRoot?.data?.get(_currentNo)
        // Dates are parsed in the device's default time zone.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

        // 日付チェック
        info?.start.also {
            // A null or "none" start or end leaves that side of the window open.
            if (it != null && it != "none") {
                if (dateFormat.parse(it).after(Date())) {
                    return false
                }
            }
        }
        info?.end.also {
            if (it != null && it != "none") {
                if (dateFormat.parse(it).before(Date())) {
                    return false
                }
            }
        }

        info?.targets.also { targets ->
            if (targets != null && targets.isNotEmpty()) {
                while (true) {
                    // check_flag records whether any target has passed so far. os_check_flag
                    // starts true for each target, and any failing condition clears it.
                    var check_flag = false
                    for (it in targets) {
                        // OSチェック
                        var os_check_flag = true
                        // A target with an os other than "android" fails. A target without os
                        // skips both the OS-version and app-version checks.
                        if (it?.os != null && it?.os != "android") {
                            os_check_flag = false
                        }

                        // OSバージョンチェック
                        if (it?.os_ver != null && it?.os != null) {
                            // 以下であることをチェック
                            if (it.os_ver?.takeLast(1) == "-") {
                                // A trailing "-" means "this version or lower": "10-" fails when
                                // the release compares greater than 10. A trailing "+" means "this
                                // version or higher", and any other value must match exactly.
                                if (VersionComparator.compare(Build.VERSION.RELEASE, it.os_ver!!.take(it.os_ver!!.length - 1)) > 0) {
                                    os_check_flag = false
                                }

                            } else if (it.os_ver?.takeLast(1) == "+") { // 以上であることをチェック
                                if (VersionComparator.compare(Build.VERSION.RELEASE, it.os_ver!!.take(it.os_ver!!.length - 1)) < 0) {
                                    os_check_flag = false
                                }
                            } else { // 完全一致する
                                if (VersionComparator.compare(Build.VERSION.RELEASE, it.os_ver!!) != 0) {
                                    os_check_flag = false
                                }
                            }
                        }

                        // アプリバージョン
                        if (it?.app_ver != null && it?.os != null) {
                            // 以下であることをチェック
                            if (it.app_ver?.takeLast(1) == "-") {
                                // Same suffix rules as the OS version, but applied to the fixed
                                // version string written here.
                                if (VersionComparator.compare("4.15.3", it.app_ver!!.take(it.app_ver!!.length - 1)) > 0) {
                                    os_check_flag = false
                                }

                            } else if (it.app_ver?.takeLast(1) == "+") { // 以上であることをチェック
                                if (VersionComparator.compare("4.15.3", it.app_ver!!.take(it.app_ver!!.length - 1)) < 0) {
                                    os_check_flag = false
                                }
                            } else { // 完全一致する
                                if (VersionComparator.compare("4.15.3", it.app_ver!!) != 0) {
                                    os_check_flag = false
                                }
                            }
                        }

                        val prefManager = PreferenceManager.getDefaultSharedPreferences(Application.getContext())
                        val mode = prefManager.getString("mode", null)
                        // The stored "mode" preference is mapped to the target's mode names, e.g.
                        // "mode_no_cycle" must meet "nocycle". An unknown stored mode, or no
                        // stored mode, leaves the target passing.
                        if (it?.mode != null && mode != null) {
                            when (mode) {
                                "mode_normal" -> {
                                    if (it.mode != "normal") {
                                        os_check_flag = false
                                    }
                                }
                                "mode_no_cycle" -> {
                                    if (it.mode != "nocycle") {
                                        os_check_flag = false
                                    }
                                }
                                "mode_pregnancy" -> {
                                    if (it.mode != "pregnancy") {
                                        os_check_flag = false
                                    }
                                }
                                "mode_maternity" -> {
                                    if (it.mode != "maternity") {
                                        os_check_flag = false
                                    }
                                }
                            }
                        }

                        // ユーザーステータスチェック
                        if (it?.target != null) {
                            // "guest" passes only without user data and "regist" only with it. Any
                            // other target value fails.
                            if (! (it.target == "guest" && _userData == null)
                                && ! (it.target == "regist" && _userData != null)) {
                                os_check_flag = false
                            }
                        }

                        if (it?.payment != null) {
                            var status_flag = false
                            // "none" always passes. "free" passes only without monthly billing and
                            // "payed" only with it. Any other value fails.
                            if (it.payment == "none") {
                                status_flag = true
                            } else if (it.payment == "free" && ! Config.getInstance().isBillingMonthly()) {
                                status_flag = true
                            } else if (it.payment == "payed" && Config.getInstance().isBillingMonthly()) {
                                status_flag = true
                            }

                            if (! status_flag) {
                                os_check_flag = false
                            }
                        }

                        // ユーザーデータ必要なやつ
                        if (_userData != null) {
                            // 年齢チェック
                            if (it?.age != null) {
                                // The birthday is split on "-" and any missing or non-numeric part
                                // becomes 0. LocalDate.of then throws, so currentAge is null and
                                // the target fails.
                                val datetimes = _userData?.birthday?.split("-")
                                val year = datetimes?.getOrNull(0)?.toIntOrNull() ?: 0
                                val month = datetimes?.getOrNull(1)?.toIntOrNull() ?: 0
                                val day = datetimes?.getOrNull(2)?.toIntOrNull() ?: 0

                                val currentAge = runCatching { Period.between(LocalDate.of(year, month, day), LocalDate.now()).getYears() }.getOrNull()
                                if (currentAge == null) {
                                    os_check_flag = false
                                } else if (it.age!!.endsWith("+")) {
                                    val age = it.age!!.replace("+", "")
                                    if (age.toInt() > currentAge) {
                                        os_check_flag = false
                                    }
                                } else {
                                    val ageDigit = (currentAge / 10) * 10
                                    if (ageDigit.toString() != it.age!!) {
                                        os_check_flag = false
                                    }
                                }
                            }

                            // 住まい
                            if (it?.residence != null) {
                                if (_userData?.city != null) {
                                    // The residence check applies only when the user has a city;
                                    // an unknown city code fails in _checkCity.
                                    if (! _checkCity(it.residence!!, _userData!!.city)) {
                                        os_check_flag = false
                                    }
                                }
                            }

                            // 既婚
                            if (it?.marital != null) {
                                // "yes", "no" and "other" match marriage codes "1", "2" and "3".
                                // Any other pairing fails.
                                if (it.marital == "yes" && _userData?.marriage == "1") {

                                } else if (it.marital == "no" && _userData?.marriage == "2") {

                                } else if (it.marital == "other" && _userData?.marriage == "3") {

                                } else {
                                    os_check_flag = false
                                }
                            }

                            // 子供の数
                            if (it?.children != null) {
                                // "3+" matches only a stored children value of exactly "3".
                                if (it.children == "1" && _userData?.children == "1") {

                                } else if (it.children == "2" && _userData?.children == "2") {

                                } else if (it.children == "3+" && _userData?.children == "3") {

                                } else {
                                    os_check_flag = false
                                }
                            }

                            // 通知設定
                            if (it?.notice != null) {
                                // "yes" and "no" match notification "1" and "0".
                                if (it.notice == "yes" && _userData?.notification == "1") {

                                } else if (it.notice == "no" && _userData?.notification == "0") {

                                } else {
                                    os_check_flag = false
                                }
                            }
                        }

                        // Once a target passes, check_flag stays true for the rest of the loop.
                        if (os_check_flag || check_flag) {
                            check_flag = true
                        }
                    }

                    // The loop body always returns after one pass over the targets.
                    return check_flag
                }
            }
        }

        // まだ表示するための条件設定がない場合は表示可能とする
        return true
    }

    /**
     * Maps the user's numeric prefecture code to a name. A target ending in "_region" matches any
     * prefecture in that region, and any other target must equal the name. Example: city "13" is
     * "tokyo", which matches "tokyo" or "kanto_region".
     */
    private fun _checkCity(target: String, user: String?) : Boolean {
        val prefecture_map = mapOf(
            "1" to "hokkaido",
            "2" to "aomori",
            "3" to "iwate",
            "4" to "miyagi",
            "5" to "akita",
            "6" to "yamagata",
            "7" to "fukushima",
            "8" to "ibaraki",
            "9" to "tochigi",
            "10" to "gunma",
            "11" to "saitama",
            "12" to "chiba",
            "13" to "tokyo",
            "14" to "kanagawa",
            "15" to "niigata",
            "16" to "toyama",
            "17" to "ishikawa",
            "18" to "fukui",
            "19" to "yamanashi",
            "20" to "nagano",
            "21" to "gifu",
            "22" to "shizuoka",
            "23" to "aichi",
            "24" to "mie",
            "25" to "shiga",
            "26" to "kyoto",
            "27" to "osaka",
            "28" to "hyogo",
            "29" to "nara",
            "30" to "wakayama",
            "31" to "tottori",
            "32" to "shimane",
            "33" to "okayama",
            "34" to "hiroshima",
            "35" to "yamaguchi",
            "36" to "tokushima",
            "37" to "kagawa",
            "38" to "ehime",
            "39" to "kochi",
            "40" to "fukuoka",
            "41" to "saga",
            "42" to "nagasaki",
            "43" to "kumamoto",
            "44" to "oita",
            "45" to "miyazaki",
            "46" to "kagoshima",
            "47" to "okinawa"
        )

        val region_map = mapOf(
            "hokkaido_region" to arrayOf("hokkaido"),
            "tohoku_region" to arrayOf("aomori", "iwate", "miyagi", "akita", "yamagata", "fukushima"),
            "kanto_region" to arrayOf("ibaraki", "tochigi", "gunma", "saitama", "chiba", "tokyo", "kanagawa"),
            "chubu_region" to arrayOf("niigata", "toyama", "ishikawa", "fukui", "yamanashi", "nagano", "gifu", "shizuoka", "aichi"),
            "kinki_region" to arrayOf("mie", "shiga", "kyoto", "osaka", "hyogo", "nara", "wakayama"),
            "chugoku_region" to arrayOf("tottori", "shimane", "okayama", "hiroshima", "yamaguchi"),
            "shikoku_region" to arrayOf("tokushima", "kagawa", "ehime", "kochi"),
            "kyushu_region" to arrayOf("fukuoka", "saga", "nagasaki", "kumamoto", "oita", "miyazaki", "kagoshima", "okinawa")
        )

        // An unknown or null user code never matches.
        val user_pref = prefecture_map[user] ?: return false

        if (target.endsWith("_region")) {
            // An unknown region name returns false.
            domain_region_map@for (region in region_map[target] ?: return false) {
                if (region == user_pref) {
                    return true
                }
            }
        } else {
            return target == user_pref
        }

        return false
    }

    // ---- 以後 次回表示しないフラグの管理 ----
    private data class PopupInfo(var flag: Boolean, var date: Date?)

    /**
     * Stored form: the map key is popup_id, flag is the "don't show again" choice, and date is the
     * last time the popup was closed.
     */
    private data class PopupInfoData(var data: MutableMap<String, PopupInfo>)

    /**
     * On first use, it writes an empty map to preferences before parsing, so later reads always
     * find JSON.
     */
    private fun _getFullScreenPopupInfos() : PopupInfoData {
        val mapper = ObjectMapper().registerModule(KotlinModule())

        val prefManager = PreferenceManager.getDefaultSharedPreferences(Application.getContext())
        var json = prefManager.getString(PREF_KEY_FULL_SCREEN_POPUP_INFOS, null)

        if (json == null) {
            json = mapper.writeValueAsString(PopupInfoData(mutableMapOf()))
            prefManager.edit().putString(PREF_KEY_FULL_SCREEN_POPUP_INFOS, json).apply()
        }

        /**
         * A fresh mutable copy is returned; changes persist only through
         * _syncFullScreenPopupInfos.
         */
        return mapper.readValue(json, PopupInfoData::class.java)
    }

    /**
     * apply() writes asynchronously, but the in-memory preferences already hold the new value for
     * the next read.
     */
    private fun _syncFullScreenPopupInfos(popupInfoData: PopupInfoData) {
        val mapper = ObjectMapper().registerModule(KotlinModule())
        val prefManager = PreferenceManager.getDefaultSharedPreferences(Application.getContext())
        prefManager.edit().putString(PREF_KEY_FULL_SCREEN_POPUP_INFOS, mapper.writeValueAsString(popupInfoData)).apply()
    }

    /**
     * A popup with no record has never been marked, so it is shown.
     */
    private fun _isDontShowFullScreenPopupAgainFlag(popupId: String) : Boolean {
        val popupInfoData = _getFullScreenPopupInfos()
        if (! popupInfoData.data.containsKey(popupId)) {
            return false
        }
        return popupInfoData.data[popupId]!!.flag
    }

    /**
     * Creates the record when missing, then overwrites flag and keeps any stored date.
     */
    private fun _setDontShowFullScreenPopupAgainFlag(popupId: String, flag: Boolean) {
        val popupInfoData = _getFullScreenPopupInfos()

        if (! popupInfoData.data.containsKey(popupId)) {
            popupInfoData.data.put(popupId, PopupInfo(flag, null))
        }

        popupInfoData.data[popupId]!!.flag = flag

        _syncFullScreenPopupInfos(popupInfoData)
    }

    /**
     * A popup is allowed when it has no record or no date, or when its last date falls on a
     * different calendar day.
     */
    private fun _isShowFullScreenPopupToday(popupId: String) : Boolean {
        val popupInfoData = _getFullScreenPopupInfos()

        if (! popupInfoData.data.containsKey(popupId)) {
            return true
        }

        if (popupInfoData.data[popupId]!!.date == null) {
            return true
        }

        // 今日が最後に表示した日でない場合は表示してOKとする
        val current = SimpleDateFormat("yyyyMMdd").format(Date())
        // Both dates are formatted as yyyyMMdd, so 23:59 and 00:01 on the next day count as
        // different days.
        val date = SimpleDateFormat("yyyyMMdd").format(popupInfoData.data[popupId]?.date!!)
        return current != date
    }

    /**
     * Creates a record with flag false when missing, then stamps the current time, which blocks
     * the popup for the rest of the day.
     */
    private fun _setShowFullScreenPopupToday(popupId: String) {
        val popupInfoData = _getFullScreenPopupInfos()

        if (! popupInfoData.data.containsKey(popupId)) {
            popupInfoData.data.put(popupId, PopupInfo(false, null))
        }

        popupInfoData.data[popupId]!!.date = Date()

        _syncFullScreenPopupInfos(popupInfoData)
    }
}
