/*
 * Drives the speech channel end to end through MainActivity's engine, using Robolectric's shadow
 * recognizer and package manager instead of a device. Every reply lands in replies: a success
 * arrives as a one-item list, and a not-implemented method as null. The timings pin down how a
 * stop ends. With heard text, the finalizer answers after 1100 to 1200 ms; without it, the
 * recognizer's results or the timeout answer, the timeout after 4400 to 4500 ms. No reply is
 * answered twice.
 */
package com.xiaohuxi

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.speech.RecognitionService
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSpeechRecognizer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SpeechChannelTest {
    private lateinit var activity: MainActivity
    /**
     * Cleared mid-test so that later assertions see only later answers.
     */
    private val replies = mutableListOf<Any?>()

    @Before
    fun launch() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun call(method: String, arguments: Map<String, Any?> = emptyMap()) {
        activity.engine.send(MainActivity.SPEECH_CHANNEL, E2.m_2(method, arguments)) { replies.add(it) }
        // Runs only the tasks due now; the delayed stop tasks wait for idle.
        ShadowLooper.idleMainLooper()
    }

    /**
     * Without RECORD_AUDIO, startListening answers false and system-UI recognition answers "".
     */
    private fun grant() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)

    private fun results(text: String) = Bundle().apply {
        putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text))
    }

    /**
     * The most recently created recognizer, so it follows the one the activity reuses.
     */
    private fun recognizer() = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())

    private fun idle(millis: Long) = ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)

    @Test
    fun startListeningCreatesTheRecognizerOnceAndStarts() {
        call("startListening")
        assertEquals(listOf(listOf(false)), replies)

        grant()
        call("startListening", mapOf("locale" to "en-US"))
        val created = activity.speechRecognizer
        val intent = recognizer().lastRecognizerIntent
        assertEquals("en-US", intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        assertEquals(true, intent.getBooleanExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false))
        call("startListening")
        assertSame(created, activity.speechRecognizer)
        // A start without a locale falls back to "zh-CN".
        assertEquals("zh-CN", recognizer().lastRecognizerIntent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        assertEquals(listOf(listOf(false), listOf(true), listOf(true)), replies)
    }

    @Test
    fun stopListeningIsAnsweredOnceByTheFinalizerWhenTextWasHeard() {
        grant()
        call("startListening")
        recognizer().triggerOnPartialResults(results("你好"))
        replies.clear()
        call("stopListening")
        idle(1100)
        // At 1100 ms the finalizer has not run yet; by 1200 ms it has.
        assertEquals(emptyList<Any?>(), replies)
        idle(100)
        assertEquals(listOf(listOf("你好")), replies)
        recognizer().triggerOnError(SpeechRecognizer.ERROR_CLIENT)
        idle(5000)
        // The late error and 5 s of idling add no reply, so the timeout was removed too.
        assertEquals(1, replies.size)
    }

    @Test
    fun stopListeningWithoutTextWaitsForTheResultsOrTheTimeout() {
        call("stopListening")
        // With no recognizer running, a stop is answered "" at once.
        assertEquals(listOf(listOf("")), replies)

        grant()
        call("startListening")
        replies.clear()
        call("stopListening")
        recognizer().triggerOnResults(results("明天"))
        // Final results answer the held stop before any timer is due.
        assertEquals(listOf(listOf("明天")), replies)

        replies.clear()
        call("startListening")
        call("stopListening")
        idle(4400)
        assertEquals(listOf(listOf(true)), replies)
        idle(100)
        // The start's true came earlier; the timeout answers "" between 4400 and 4500 ms.
        assertEquals(listOf(listOf(true), listOf("")), replies)
    }

    @Test
    fun cancelAnswersTheHeldRepliesAndDropsTheText() {
        grant()
        addRecognizerActivity()
        call("startListening")
        recognizer().triggerOnPartialResults(results("你好"))
        call("stopListening")
        call("recognizeWithSystemUi")
        call("cancel")
        assertEquals("", activity.partialText)
        idle(5000)
        recognizer().triggerOnResults(results("晚了"))
        // Cancel answers both the held stop and the held system-UI reply with "", dropping the
        // heard text, before its own null. Later results and idling add nothing.
        assertEquals(listOf(listOf(true), listOf(""), listOf(""), listOf(null)), replies)
    }

    @Test
    fun aNewStopOrStartAnswersTheStopStillHeld() {
        grant()
        call("startListening")
        call("stopListening")
        call("stopListening")
        recognizer().triggerOnPartialResults(results("你好"))
        call("startListening")
        // The second stop answers the first with ""; the start answers the second with "你好" ahead
        // of its own true.
        assertEquals(listOf(listOf(true), listOf(""), listOf("你好"), listOf(true)), replies)
    }

    @Test
    fun recognizeWithSystemUiAnswersWithTheActivityResult() {
        grant()
        call("recognizeWithSystemUi")
        // With no recognizer activity and no recognition service, system UI answers "" at once.
        assertEquals(listOf(listOf("")), replies)

        addRecognizerActivity()
        call("recognizeWithSystemUi", mapOf("locale" to "en-US"))
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MainActivity.SYSTEM_UI_REQUEST, started.requestCode)
        assertEquals("en-US", started.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        val data = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("第一", "第二"))
        // Only the first hypothesis is answered.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data)

        call("recognizeWithSystemUi")
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf(listOf(""), listOf("第一"), listOf("")), replies)
    }

    @Test
    fun recognizeWithSystemUiWithoutPermissionAnswersEmpty() {
        addRecognizerActivity()
        call("recognizeWithSystemUi")
        // Without permission the answer is "" even though a recognizer activity exists.
        assertEquals(listOf(listOf("")), replies)
    }

    @Test
    fun probeReportsBothWaysOfRecognizing() {
        call("probe")
        grant()
        val service = ComponentName("com.example.speech", "com.example.speech.Service")
        shadowOf(activity.packageManager).addServiceIfNotPresent(service)
        shadowOf(activity.packageManager).addIntentFilterForService(service, IntentFilter(RecognitionService.SERVICE_INTERFACE))
        addRecognizerActivity()
        // Permission, a recognition service and a recognizer activity are all added before the
        // second probe.
        call("probe")
        assertEquals(
            listOf(listOf(mapOf("inApp" to false, "systemUi" to false)), listOf(mapOf("inApp" to true, "systemUi" to true))),
            replies,
        )
    }

    @Test
    fun otherMethodsAreNotImplemented() {
        call("speak")
        // An unknown method is answered with a bare null, the not-implemented reply, rather than
        // [null].
        assertEquals(listOf(null), replies)
    }

    private fun addRecognizerActivity() {
        val recognizer = ComponentName("com.example.speech", "com.example.speech.Recognize")
        shadowOf(activity.packageManager).addActivityIfNotPresent(recognizer)
        // Intent.resolveActivity matches only filters that carry CATEGORY_DEFAULT, so the filter
        // needs it.
        shadowOf(activity.packageManager).addIntentFilterForActivity(
            recognizer,
            IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply { addCategory(Intent.CATEGORY_DEFAULT) },
        )
    }
}
