/*
 * Holds a Directory Service session with its tokens and endpoint, expiring at the next local
 * midnight. createForToday stores expiresAt in epoch seconds. isExpired and hasMonthChanged
 * compare that value with a current time that defaults to the system clock but can be passed in
 * explicitly.
 */
package jp.co.welnolio.rhythm_diary.lib.dir_service

import android.icu.util.Calendar
import android.icu.util.TimeZone
import kotlinx.serialization.Serializable
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

/**
 * Directory Serviceのセッション情報を保持するデータクラス
 */
@Serializable
data class DirServiceSession(
    val isActive: Boolean,
    val expiresAt: Long,
    val tokenStore: TokenStore,
    val endPoint: DirServiceEndPoint
) {
    companion object {
        /**
         * 翌日0時を有効期限とするセッションを作成
         */
        fun createForToday(tokenStore: TokenStore, endPoint: DirServiceEndPoint): DirServiceSession {
            val nextDayStart = getNextDayStartUnixTime()
            return DirServiceSession(true, nextDayStart, tokenStore, endPoint)
        }

        private fun getNextDayStartUnixTime(): Long {
            val now = LocalDateTime.now()
            val tomorrow = now.plusDays(1)
            // Example: created at 15:20 on 31 Jan, the session gets expiresAt of 1 Feb 00:00 in
            // the default zone.
            val tomorrowMidnight = tomorrow.withHour(0).withMinute(0).withSecond(0).withNano(0)
            val zoneId = ZoneId.systemDefault()
            return tomorrowMidnight.atZone(zoneId).toEpochSecond()
        }
    }

    /**
     * セッションが有効期限切れかどうかを判定
     */
    fun isExpired(currentEpochSeconds: Long = System.currentTimeMillis() / 1000): Boolean {
        // Equal counts as expired, so the session ends exactly at midnight.
        return currentEpochSeconds >= expiresAt
    }

    /**
     * 月が変わったかを判定
     */
    fun hasMonthChanged(currentEpochSeconds: Long = System.currentTimeMillis() / 1000): Boolean {
        // One calendar is reused, so each timeInMillis assignment must come before its own pair of
        // get calls.
        val calendar = Calendar.getInstance(TimeZone.getDefault())
        
        // 期限切れ時刻の年月を取得
        calendar.timeInMillis = (expiresAt - 1) * 1000
        // Subtracting one second places a 1 Feb 00:00 expiry in January, the month of creation. At
        // 1 Feb the check then returns true.
        val expiresYear = calendar.get(Calendar.YEAR)
        val expiresMonth = calendar.get(Calendar.MONTH)
        
        // 現在時刻の年月を取得
        calendar.timeInMillis = currentEpochSeconds * 1000
        val currentYear = calendar.get(Calendar.YEAR)
        val currentMonth = calendar.get(Calendar.MONTH)
        
        // 現在の年月が期限切れ時刻の年月より後なら月が変わった
        return expiresYear < currentYear || (expiresYear == currentYear && expiresMonth < currentMonth)
    }
}
