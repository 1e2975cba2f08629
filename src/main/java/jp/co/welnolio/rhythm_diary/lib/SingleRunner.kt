/*
 * Lets only one caller run an action at a time. A call that arrives while another holds the lock
 * returns at once, without queuing or running its action.
 */
package jp.co.welnolio.rhythm_diary.lib

import kotlinx.coroutines.sync.Mutex

class SingleRunner {
    private var isRunning: Boolean = false
    private val mutex = Mutex()

    suspend fun runOnce(action: suspend () -> Unit) {
        if (mutex.tryLock()) {
            try {
                if (!isRunning) {
                    isRunning = true
                    action.invoke()
                }
            } finally {
                isRunning = false
                mutex.unlock()
            }
        }
    }
}
