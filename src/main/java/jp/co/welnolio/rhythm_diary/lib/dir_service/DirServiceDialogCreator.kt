/*
 * Builds non-cancelable dialogs for SSO session errors. createSessionErrorDialog picks a
 * two-button version when Config reports a dir-service user, and a one-button version otherwise.
 * In the two-button version the negative button opens the disconnect confirmation, and that
 * dialog's negative button rebuilds the session error dialog, so the user can go back and forth
 * between them. Both caller listeners are passed through each step unchanged.
 */
package jp.co.welnolio.rhythm_diary.lib.dir_service

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.util.Log
import jp.co.welnolio.rhythm_diary.lib.Config

object DirServiceDialogCreator {
  private const val TAG = "DialogCreator"

  fun createSessionErrorDialog(
    context: Context,
    returnToHearbit: DialogInterface.OnClickListener?,
    disconnectHearbit: DialogInterface.OnClickListener?): AlertDialog {

    // The variant is decided each time the dialog is built, so rebuilding it later re-reads
    // Config.
    val config = Config.getInstance()

    if (config.isDirServiceUser()) {
      return AlertDialog.Builder(context).apply {
        setCancelable(false)
        setTitle("SSO連携エラー")
        setMessage("セッションの期限切れです。Hearbitアプリからログインしなおしてください。")

        // If launching the portal app fails, this is only logged: the dialog is still dismissed
        // and returnToHearbit still runs.
        setPositiveButton("Hearbitに戻る") { dialog, which ->
          try {
            context.startActivity(DirServiceIntent.createPortalAppIntent())
          } catch (e: Exception) {
            Log.e(TAG, "Hearbitアプリの起動に失敗", e)
            /*
            他にやるべき処理はない
             */
          }

          dialog.dismiss()  // ダイアログを閉じる
          returnToHearbit?.onClick(dialog, which)
        }

        setNegativeButton("Hearbitとの連携を解除") { dialog, _ ->
          val disconnectDialog = createDisconnectSSODialog(context, returnToHearbit, disconnectHearbit)
          disconnectDialog.show()
          // getButton returns the buttons only after show, so isAllCaps must be set here rather
          // than on the builder.
          disconnectDialog.getButton(AlertDialog.BUTTON_POSITIVE).isAllCaps = false
          disconnectDialog.getButton(AlertDialog.BUTTON_NEGATIVE).isAllCaps = false
          // The session error dialog closes only once the confirmation is already on screen.
          dialog.dismiss()
        }
      }.create()

    } else {
      return AlertDialog.Builder(context).apply {
        setCancelable(false)
        setTitle("SSO連携エラー")
        setMessage("Hearbitアプリからログインしなおしてください。")

        setPositiveButton("Hearbitに戻る") { dialog, which ->
          try {
            context.startActivity(DirServiceIntent.createPortalAppIntent())
          } catch (e: Exception) {
            Log.e(TAG, "Hearbitアプリの起動に失敗", e)
            /*
            他にやるべき処理はない
             */
          }

          dialog.dismiss()  // ダイアログを閉じる
          returnToHearbit?.onClick(dialog, which)
        }
      }.create()
    }

  }

  // Heabit連携解除ダイアログ生成
  private fun createDisconnectSSODialog(context: Context, returnToHearbit: DialogInterface.OnClickListener?, disconnectHearbit: DialogInterface.OnClickListener?): AlertDialog {
    return AlertDialog.Builder(context).apply {
      setCancelable(false)
      setMessage("Hearbit連携を解除すると、ベーシックプランの無料利用特典は失効し、有償機能がご利用いただけなくなります。本当に連携を解除しても"
            + "よろしいですか？")

      setPositiveButton("連携を解除する") { dialog, which ->
        val store = DirServiceSessionStorePreferences(context)
        // The stored session is cleared before disconnectHearbit runs, so that callback already
        // sees an empty store.
        store.clear()

        disconnectHearbit?.onClick(dialog, which)
        dialog.dismiss()
      }

      setNegativeButton("連携を解除しない") { dialog, _ ->
        val sessionErrorDialog = createSessionErrorDialog(context, returnToHearbit, disconnectHearbit)
        sessionErrorDialog.show()
        sessionErrorDialog.getButton(AlertDialog.BUTTON_POSITIVE).isAllCaps = false
        sessionErrorDialog.getButton(AlertDialog.BUTTON_NEGATIVE).isAllCaps = false
        dialog.dismiss()
      }
    }.create()
  }
}
