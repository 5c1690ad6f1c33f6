/*
 * Sends Dart-side messages through the activity's engine to add and release instances in the
 * shared instanceManager. It also feeds pigeon_newInstance replies straight into PigeonHandler. A
 * success shows up as [null]; an error reply is a list whose first item is the exception's simple
 * class name.
 */
package com.xiaohuxi

import android.webkit.WebStorage
import android.webkit.WebView
import app.channel.PigeonHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewBridgeTest {
    /**
     * JUnit builds a new test instance for each method, so each test gets a fresh activity and an
     * empty manager.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val manager = activity.instanceManager
    private val replies = mutableListOf<Any?>()

    private fun send(api: String, message: Any?) {
        activity.engine.send("${MainActivity.PIGEON}.$api", message) { replies.add(it) }
    }

    @Test
    fun newInstancesGoIntoTheManagerAndATakenIdIsRefused() {
        send("WebStorage.instance", listOf(1L))
        send("WebViewClient.pigeon_defaultConstructor", listOf(2L))
        // e reads through the weak map, and the strong map keeps both instances reachable.
        assertTrue(manager.e(1L) is WebStorage)
        assertTrue(manager.e(2L) is Q2.Y_2)

        // Id 1 is already taken, so the manager's require fails and the reply carries the error
        // instead.
        send("WebViewClient.pigeon_defaultConstructor", listOf(1L))
        assertEquals(listOf(listOf(null), listOf(null)), replies.take(2))
        val error = replies[2] as List<*>
        assertEquals("IllegalArgumentException", error[0])
        assertTrue((error[2] as String).startsWith("Cause: null, Stacktrace: java.lang.IllegalArgumentException"))
    }

    @Test
    fun releaseDestroysAWebViewAndClearEmptiesEveryMap() {
        val webView = WebView(activity)
        manager.a(3L, Q2.c0_2(webView))
        manager.a(4L, "kept")
        send("PigeonInternalInstanceManager.removeStrongReference", listOf(3L))
        assertTrue(shadowOf(webView).wasDestroyCalled())
        // Releasing id 3 destroys its WebView and leaves only id 4 strongly held.
        assertEquals(setOf(4L), manager.d.keys)

        send("PigeonInternalInstanceManager.clear", null)
        assertTrue(manager.b.isEmpty() && manager.c.isEmpty() && manager.d.isEmpty() && manager.f.isEmpty())
        assertEquals(listOf(listOf(null), listOf(null)), replies)
    }

    @Test
    fun newInstanceAnswersReachTheCallbackAsFailures() {
        mapOf(1 to "WebView", 2 to "WebViewClient", 4 to "WebViewPoint", 5 to "X509Certificate").forEach { (kind, api) ->
            val failures = mutableListOf<Q2.a_2>()
            val handler = PigeonHandler(kind, Q2.f_2 { failures.add(it.exceptionOrNull() as Q2.a_2) })
            // [null] is a success and adds no failure. A three-item list becomes a failure with
            // that code, message and details. A value that is not a list becomes a "channel-error"
            // that names the api's channel.
            handler.i(listOf(null))
            handler.i(listOf("code", "message", "details"))
            handler.i("no list")
            assertEquals(2, failures.size)
            assertEquals(listOf("code", "message", "details"), failures[0].let { listOf(it.l, it.m, it.n) })
            assertEquals("channel-error", failures[1].l)
            assertTrue(failures[1].m!!.contains(".$api.pigeon_newInstance"))
        }
    }
}
