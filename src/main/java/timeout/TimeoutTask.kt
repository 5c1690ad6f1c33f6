/*
 * If the stop was already answered, finishStop finds no held reply, so a late run changes nothing.
 */
package timeout

import com.xiaohuxi.MainActivity

// Ends a stop (kind 0, the only one posted) that the recognizer never finished, answering with the
// text heard so far.
class TimeoutTask(
    val activity: MainActivity,
    val kind: Int,
) : Runnable {

    override fun run() {
        activity.finishStop()
    }
}
