/*
 * Shares partialText and the held stop reply with the recognition listener and TimeoutTask;
 * whichever calls finishStop first answers.
 */
package delayed

import android.speech.SpeechRecognizer

import com.xiaohuxi.MainActivity

// Finalizes a stop (kind 2, the only one posted): once some text has been heard it cancels
// [recognizer] and answers with that text; with no text it leaves the stop to the recognizer's end
// or the timeout.
class DelayedTask(
    val kind: Int,
    val activity: MainActivity,
    val recognizer: SpeechRecognizer,
) : Runnable {

    override fun run() {
        if (activity.partialText.isNotEmpty()) {
            recognizer.cancel()
            // finishStop also removes the stop's TimeoutTask.
            activity.finishStop()
        }
    }
}
