/*
 * Sends an alive request on the IO dispatcher and reports the outcome through aliveResult as
 * Success or Error. On success, it first requires a stored end point. It then turns any saved
 * token into a session for today, saves that session and clears the token before posting Success.
 * A failed request is printed and posted as Error.
 */
package jp.co.welnolio.rhythm_diary.lib.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import jp.co.welnolio.rhythm_diary.lib.dir_service.DirServiceAliveClient
import jp.co.welnolio.rhythm_diary.lib.dir_service.DirServiceEndPointStorePreferences
import jp.co.welnolio.rhythm_diary.lib.dir_service.DirServiceSession
import jp.co.welnolio.rhythm_diary.lib.dir_service.DirServiceSessionStorePreferences
import jp.co.welnolio.rhythm_diary.lib.dir_service.TokenStorePreferences

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DirServiceAliveViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Filled with postValue from the background coroutine, so observers get results on the main
     * thread, and only the latest value may arrive if several are posted quickly.
     */
    val aliveResult = MutableLiveData<DirServiceAliveResult>()

    fun sendAliveRequest(
        refreshToken: String,
        sub: String,
        token: String?,
        serviceLinkStartedAt: Long,
        realmId: String,
        endPoint: String
    ) {
        // Tied to viewModelScope, so the request is cancelled when the view model is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                DirServiceAliveClient.create(endPoint).sendAliveRequest(
                    refreshToken,
                    sub,
                    token,
                    serviceLinkStartedAt,
                    realmId
                )
            }.onSuccess { response ->
                // 継続成功時はトークンを保存
                val tokenStore = TokenStorePreferences(getApplication())

                // DirServiceEndPointを取得
                val endPointStore = DirServiceEndPointStorePreferences(getApplication())
                val dirServiceEndPoint = endPointStore.load()
                // Even though the request succeeded, a missing end point posts Error, and no
                // session is saved and no token is cleared.
                if (dirServiceEndPoint == null) {
                    aliveResult.postValue(
                        DirServiceAliveResult.Error(Exception("EndPoint not found"))
                    )
                    return@launch
                }

                // 保存済みのトークンからセッションを作成して保存し、トークンは破棄する
                val currentTokenStore = tokenStore.load()
                // With no saved token, nothing is stored and Success is still posted.
                if (currentTokenStore != null) {
                    val session = DirServiceSession.createForToday(currentTokenStore, dirServiceEndPoint)
                    val sessionStore = DirServiceSessionStorePreferences(getApplication())
                    sessionStore.save(session)
                    // The token is cleared only after the session is saved, so it is turned into a
                    // session once.
                    tokenStore.clear()
                }

                aliveResult.postValue(
                    DirServiceAliveResult.Success(response)
                )
            }.onFailure {
                it.printStackTrace()
                aliveResult.postValue(
                    DirServiceAliveResult.Error(it)
                )
            }
        }
    }
}
