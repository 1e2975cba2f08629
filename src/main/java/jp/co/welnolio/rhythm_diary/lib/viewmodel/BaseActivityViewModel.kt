/*
 * Keeps track of a single alert dialog through LiveData and checks a stored directory-service
 * session, refreshing it when needed. showAlertDialog and hideAlertDialog share the
 * isAlertDialogShown flag under this instance's monitor, so any dialog offered while one is shown
 * is dropped until hide is called. updateSessionActiveRunOnce skips inactive sessions, then
 * launches on the IO dispatcher and hands updateSessionActive to a runner held in a private
 * object, so all instances use the same runner. updateSessionActive saves an inactive copy when
 * the month changed or the refresh fails, and saves a new session built for today when the alive
 * request succeeds.
 */
package jp.co.welnolio.rhythm_diary.lib.viewmodel

import android.app.AlertDialog
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import jp.co.welnolio.rhythm_diary.lib.SingleRunner
import jp.co.welnolio.rhythm_diary.lib.dir_service.DirServiceAliveClient
import jp.co.welnolio.rhythm_diary.lib.dir_service.DirServiceSession
import jp.co.welnolio.rhythm_diary.lib.dir_service.DirServiceSessionStorePreferences
import jp.co.welnolio.rhythm_diary.lib.dir_service.TokenStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 機能横断的に使用する ViewModel。
 */
class BaseActivityViewModel : ViewModel() {

    /**
     * The states the dialog LiveData can hold; Shown carries the dialog itself so the observer can
     * display it.
     */
    sealed class AlertDialogState {
        data object None : AlertDialogState()
        data class Shown(val dialog: AlertDialog) : AlertDialogState()
    }

    private val _alertDialogState = MutableLiveData<AlertDialogState>(AlertDialogState.None)
    val alertDialogState: LiveData<AlertDialogState> get() = _alertDialogState

    /**
     * Set by showAlertDialog and cleared only by hideAlertDialog, both synchronized on this
     * instance.
     */
    private var isAlertDialogShown = false

    /**
     * アラートダイアログを表示する。すでに表示されている場合は何もしない。
     *
     * @param dialog 表示するダイアログ
     */
    @Synchronized
    fun showAlertDialog(dialog: AlertDialog) {
        if (isAlertDialogShown) {
            return
        }
        isAlertDialogShown = true

        // postValue lets callers on any thread update the state, and the observer receives it
        // later on the main thread.
        _alertDialogState.postValue(AlertDialogState.Shown(dialog))
    }

    @Synchronized
    fun hideAlertDialog() {
        // Clearing the flag lets the next showAlertDialog call go through.
        isAlertDialogShown = false
        _alertDialogState.postValue(AlertDialogState.None)
    }

    /**
     * 有効なセッションか確認し、有効期限が切れている場合はセッションの更新を試みる。
     *
     * 月が変わった場合は有効ではなく、非アクティブとして保存する。
     *
     * 有効期限が切れている場合は、セッションの更新を試みる。失敗した時は非アクティブとして保存する。
     */
    private suspend fun updateSessionActive(
        token: String?,
        prefs: DirServiceSessionStorePreferences,
        session: DirServiceSession,
        currentEpochSeconds: Long = System.currentTimeMillis() / 1_000,
    ): Boolean {
        // 月が変わっていないか確認
        if (session.hasMonthChanged(currentEpochSeconds)) {
            // 月が変わったらセッションを終了させる
            prefs.save(session.copy(isActive = false))
            // A month change returns false without trying a refresh.
            return false
        }

        // 有効期限が切れていないか確認
        if (!session.isExpired(currentEpochSeconds)) {
            // An unexpired session counts as active, and nothing is saved.
            return true
        }

        // The endpoint is the base URL with the alive API path appended.
        val client = DirServiceAliveClient(jp.co.welnolio.rhythm_diary.lib.BaseActivity.getBaseUrl() + "api/dir-service/alive")
        // runCatching turns any exception from the request into a failure, so the session is saved
        // as inactive instead of the coroutine failing.
        val result = runCatching {
            client.sendAliveRequest(
                session.tokenStore.refreshToken,
                session.tokenStore.sub,
                token,
                session.tokenStore.createdAt,
                session.endPoint.realmId,
            )
        }

        result.onSuccess {
            val tokenStore = TokenStore(
                email = session.tokenStore.email,
                name = session.tokenStore.name,
                sub = session.tokenStore.sub,
                accessToken = it.accessToken,
                refreshToken = it.refreshToken,
                createdAt = session.tokenStore.createdAt,
            )
            // The refreshed session keeps the old email, name, sub, createdAt and endpoint and
            // takes only the new access and refresh tokens.
            val sessionForToday = DirServiceSession.createForToday(
                tokenStore,
                session.endPoint
            )
            prefs.save(sessionForToday)
        }.onFailure { err ->
            println("⚠️Failed to refresh session: ${err.message}")

            // セッションの更新なし
            prefs.save(session.copy(isActive = false))
        }

        // Both refresh outcomes return false, so the refreshed state reaches other code only
        // through prefs.
        return false
    }

    /**
     * 有効なセッションか確認し、有効期限が切れている場合はセッションの更新を試みる。
     *
     * 月が変わった場合は有効ではなく、非アクティブとして保存する。
     *
     * 有効期限が切れている場合は、セッションの更新を試みる。失敗した時は非アクティブとして保存する。
     * この関数は、同時に複数回呼び出しても、一回のみ実行し、結果を共有する。
     *
     * 非アクティブなセッションの場合は何もしない。
     */
    fun updateSessionActiveRunOnce(
        token: String?,
        prefs: DirServiceSessionStorePreferences,
        session: DirServiceSession,
        currentEpochSeconds: Long = System.currentTimeMillis() / 1_000,
    ) {
        // An inactive session never starts a coroutine or a request.
        if (!session.isActive) {
            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            Singleton.runner.runOnce {
                // currentEpochSeconds was fixed when updateSessionActiveRunOnce was called, not
                // when this coroutine runs.
                updateSessionActive(token, prefs, session, currentEpochSeconds)
            }
        }
    }

    /**
     * Being an object, it gives every view model instance one shared SingleRunner.
     */
    private object Singleton {
        val runner = SingleRunner()
    }
}
