/*
 * Builds an intent that opens the fixed portal URL in a browser as a new task, so a non-activity
 * context can start it.
 */
package jp.co.welnolio.rhythm_diary.lib.dir_service

import android.content.Intent
import androidx.core.net.toUri

object DirServiceIntent {
        fun createPortalAppIntent(): Intent {
        val intent = Intent(Intent.ACTION_VIEW, "https://portal.example/app/".toUri()).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            // 新しいタスクとして起動する
            addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
            )
        }
        return intent
    }

}
