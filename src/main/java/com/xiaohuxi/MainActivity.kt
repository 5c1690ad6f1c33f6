/*
 * Connects a channel registry to Android speech recognition and to the WebView plugin's instance
 * bookkeeping. onCreate registers one method channel for speech and four message channels under
 * PIGEON, and the four message channels all use instanceManager. Speech state sits in this
 * activity's fields. The recognition listener, the two stop Runnables and onActivityResult all
 * share those fields, and each path ends by answering and clearing a held reply, so every reply
 * goes out at most once.
 */
package com.xiaohuxi

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.RecognitionListener
import android.speech.RecognitionService
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer

import app.channel.PigeonHandler
import app.channel.ReleaseHandler

// Hosts the Flutter UI; Dart reaches the speech recognizer and the WebView plugin through the
// channels that onCreate registers on the engine.
class MainActivity : Activity() {

    val engine = E2.ChannelRegistry()
    /**
     * Shared by the release handlers and, through the registrar, by the constructor handlers, so
     * ids that Dart creates can later be released or cleared.
     */
    val instanceManager = Q2.c_2()

    var speechRecognizer: SpeechRecognizer? = null
    /**
     * The text a stop answers with; DelayedTask ends a stop early only when this is non-empty.
     */
    var partialText = ""
    /**
     * Holds at most one stopListening reply; results or errors that arrive after finishStop find
     * it null.
     */
    var pendingStopResult: E2.o? = null
    var pendingSystemUiResult: E2.o? = null
    val handler = Handler(Looper.getMainLooper())
    /**
     * finishStop removes both, so once a stop is answered neither of them fires for it.
     */
    var stopTimeout: Runnable? = null
    var stopFinalizer: Runnable? = null

    // Partial results keep the text heard so far; final results or an error finish a pending stop.
    val recognitionListener = object : RecognitionListener {
        override fun onReadyForSpeech(params: Bundle?) {}
        override fun onBeginningOfSpeech() {}
        override fun onRmsChanged(rmsdB: Float) {}
        override fun onBufferReceived(buffer: ByteArray?) {}
        override fun onEndOfSpeech() {}
        override fun onEvent(eventType: Int, params: Bundle?) {}

        override fun onPartialResults(partialResults: Bundle?) {
            // A bundle without results keeps the text heard earlier instead of clearing it.
            firstText(partialResults)?.let { partialText = it }
        }

        override fun onResults(results: Bundle?) {
            firstText(results)?.let { partialText = it }
            finishStop()
        }

        override fun onError(error: Int) {
            // Answers a held stop with the text kept so far, or "" if nothing was heard.
            finishStop()
        }

        private fun firstText(results: Bundle?): String? =
            results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        engine.setMethodCallHandler(SPEECH_CHANNEL, PigeonHandler(0, this))
        val api = Q2.i_2(Q2.i_2.Registrar(instanceManager))
        engine.setMessageHandler("$PIGEON.PigeonInternalInstanceManager.removeStrongReference", ReleaseHandler(instanceManager, 0))
        engine.setMessageHandler("$PIGEON.PigeonInternalInstanceManager.clear", ReleaseHandler(instanceManager, 1))
        engine.setMessageHandler("$PIGEON.WebStorage.instance", PigeonHandler(0, api))
        engine.setMessageHandler("$PIGEON.WebViewClient.pigeon_defaultConstructor", PigeonHandler(1, api))
    }

    /** An installed RecognitionService's component, or null. */
    fun recognitionServiceComponent(): ComponentName? =
        packageManager.queryIntentServices(Intent(RecognitionService.SERVICE_INTERFACE), 0)
            .firstOrNull()?.serviceInfo?.let { ComponentName(it.packageName, it.name) }

    /** The recognizer intent if an activity resolves it, else one aimed at the recognition service's package. */
    fun systemUiIntent(locale: String): Intent? {
        val intent = recognizerIntent(locale)
        // An activity that resolves the plain intent wins; otherwise the same intent is narrowed
        // to the first recognition service's package and resolved again.
        if (intent.resolveActivity(packageManager) != null) {
            return intent
        }
        val component = recognitionServiceComponent() ?: return null
        intent.setPackage(component.packageName)
        return if (intent.resolveActivity(packageManager) != null) intent else null
    }

    /** Answers a pending stopListening once, with the text heard so far. */
    fun finishStop() {
        stopTimeout?.let(handler::removeCallbacks)
        stopTimeout = null
        stopFinalizer?.let(handler::removeCallbacks)
        stopFinalizer = null
        val pending = pendingStopResult ?: return
        // Cleared before answering, so a second finishStop answers nothing.
        pendingStopResult = null
        pending.a(partialText)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != SYSTEM_UI_REQUEST) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }
        val pending = pendingSystemUiResult ?: return
        pendingSystemUiResult = null
        // Only RESULT_OK with EXTRA_RESULTS gives text, e.g. ["第一", "第二"] answers "第一"; every
        // other result answers "".
        val text = if (resultCode == RESULT_OK) {
            data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
        } else {
            null
        }
        pending.a(text ?: "")
    }

    companion object {
        const val SPEECH_CHANNEL = "com.xiaohuxi/speech"
        const val PIGEON = "dev.flutter.pigeon.webview_flutter_android"
        const val SYSTEM_UI_REQUEST = 9401

        /**
         * The locale goes in as given, e.g. "en-US", with no check.
         */
        fun recognizerIntent(locale: String): Intent =
            Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, locale)
    }
}
