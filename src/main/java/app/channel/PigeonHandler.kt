/*
 * Bundles unrelated callbacks into one class. Every entry point branches on kind and casts payload
 * to whatever that branch needs, so a mismatched kind and payload fails with a ClassCastException
 * only when the callback runs. Message-channel handlers report their outcome as a list: a single
 * null on success, or three error fields on failure. The speech method calls share state kept on
 * MainActivity: the cached recognizer, the held stop and system-UI replies, the partial text, and
 * two posted stop tasks. Each call answers or clears the old value of these before storing a new
 * one, so a new stop replaces earlier timers instead of adding to them.
 */
package app.channel

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import android.view.View
import android.webkit.WebStorage

import androidx.core.content.ContextCompat

import com.google.common.collect.ImmutableList
import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.UnsafeAllocator
import com.google.gson.internal.reflect.ReflectionHelper
import com.xiaohuxi.MainActivity

import delayed.DelayedTask
import timeout.TimeoutTask

import java.io.IOException
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException

// One instance serves a single callback; [kind] selects which one.
class PigeonHandler(
    val kind: Int,
    val payload: Any?,
) : E2.b_2, E2.c_2, R2.c_2, T.g_2, T.l_2, U.v, ObjectConstructor<Any?>, E2.n_2, q0.n_2 {

    /**
     * The time argument is dropped, and only kind and payload are kept.
     */
    constructor(time: Y.a_2?, payload: Any?, kind: Int) : this(kind, payload)

    /**
     * Both time and value are discarded, and kind is always 20. Kind 20 has no branch of its own
     * in a, so it reaches the else branch there.
     */
    constructor(time: Y.a_2?, payload: Any?, value: Long) : this(20, payload)

    /**
     * Only payload is kept, and kind is fixed at 19. In a, that branch reads payload as k0.g_2,
     * which matches this parameter's type. The info, error and flag arguments are discarded.
     */
    constructor(
        time: Y.a_2?,
        info: n0.u_2?,
        payload: k0.g_2?,
        error: IOException?,
        flag: Boolean,
    ) : this(19, payload)

    /**
     * For kinds 10 to 15, payload (or a part of it for kind 13) is passed to one method of a Q.L
     * listener. Kinds 17 to 19 write fields on a Y.h_2 listener instead.
     */
    override fun a(listener: Any?) {
        when (kind) {
            10 -> {
                val parameters = payload as Q.D_2
                (listener as Q.L).e(parameters)
            }
            11 -> {
                val value = payload as Q.d
                (listener as Q.L).E(value)
            }
            12 -> {
                val value = payload as S.c_2
                (listener as Q.L).c(value)
            }
            13 -> {
                val value = payload as X.x_2
                (listener as Q.L).e(value.a.R_3)
            }
            14 -> {
                val value = payload as Q.F_2
                (listener as Q.L).k(value)
            }
            15 -> {
                @Suppress("UNCHECKED_CAST")
                val items = payload as List<Nothing>
                (listener as Q.L).m(items)
            }
            17 -> {
                val value = payload as Q.I_2
                (listener as Y.h_2).o = value
            }
            18 -> {
                val counters = payload as X.c_2
                val target = listener as Y.h_2
                // The counters add to the existing totals rather than replacing them. For example,
                // y=10 and z=0 with g=3 and e=5 become y=13 and z=5.
                target.y += counters.g
                target.z += counters.e
            }
            19 -> {
                val data = payload as k0.g_2
                val target = listener as Y.h_2
                target.w = data.a
            }
            else -> {
                // This branch only casts the listener, so the call does nothing unless the
                // listener is not a Y.h_2, in which case it throws.
                listener as Y.h_2
            }
        }
    }

    /**
     * Kind 7 turns each incoming item into an S0.g_2 entry on output. Every other kind appends the
     * item unchanged to an ImmutableList.Builder held in payload.
     */
    override fun accept(value: Any?) {
        when (kind) {
            7 -> {
                val output = payload as S0.h_2
                val item = value as S0.a_2
                val timestamp = item.b
                val entries = item.a
                // The entry keeps the item's timestamp b, but its content is re-encoded from
                // item.c and the entries list a.
                val encoded = Q2.t_2.f(item.c, entries)
                val entry = S0.g_2(timestamp, encoded)
                // The entry is always recorded in output.c, whether or not it also passes the
                // threshold check below.
                output.c.add(entry)
                val threshold = output.j
                // The entry is also handed to output.f when output.j equals that fixed value, or
                // when item.d has reached output.j. With j=1000, an item with d=999 is only
                // recorded, while one with d=1000 is also passed on.
                if (threshold == -9223372036854775807L || item.d >= threshold) {
                    output.f(entry)
                }
            }
            else -> (payload as ImmutableList.Builder<S0.a_2>).add(value as S0.a_2)
        }
    }

    /**
     * Kind 0 passes the shared WebStorage instance to Q2.c_2.a under the given id. Every other
     * kind passes a new Q2.Y_2 built from api instead.
     */
    override fun b(message: Any?, reply: B.c_2) {
        when (kind) {
            0 -> {
                val api = payload as Q2.i_2
                // This cast runs outside the try, so a message whose first element is not a Long
                // throws out of b and no reply is sent.
                val instanceArg = (message as List<Any?>)[0] as Long
                val wrapped: List<Any?> = try {
                    (api.a.m as Q2.c_2).a(instanceArg, WebStorage.getInstance())
                    listOf(null)
                } catch (exception: Throwable) {
                    // A Q2.a_2 supplies its own three fields. Any other throwable becomes its
                    // simple class name, its toString, and its cause together with the stack
                    // trace.
                    if (exception is Q2.a_2) {
                        listOf(exception.l, exception.m, exception.n)
                    } else {
                        listOf(
                            exception.javaClass.simpleName,
                            exception.toString(),
                            "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}"
                        )
                    }
                }
                // On success the reply is a one-element list holding null.
                reply.i(wrapped)
            }
            else -> {
                // Same wrapping as kind 0; only the object registered under the id differs.
                val api = payload as Q2.i_2
                val instanceArg = (message as List<Any?>)[0] as Long
                val wrapped: List<Any?> = try {
                    (api.a.m as Q2.c_2).a(instanceArg, Q2.Y_2(api))
                    listOf(null)
                } catch (exception: Throwable) {
                    if (exception is Q2.a_2) {
                        listOf(exception.l, exception.m, exception.n)
                    } else {
                        listOf(
                            exception.javaClass.simpleName,
                            exception.toString(),
                            "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}"
                        )
                    }
                }
                reply.i(wrapped)
            }
        }
    }

    /**
     * Returns true if the view is an instance of any class in the array, so an empty array gives
     * false. A null view gives false, because isInstance(null) is false. A null element throws
     * through !! once it is reached.
     */
    override fun c(view: View?): Boolean {
        return (payload as Array<Class<*>?>).any { it!!.isInstance(view) }
    }

    /**
     * Builds one q0.h_2 per index from 0 to group.a minus 1, pairing each index with supports at
     * the same position. When group.a is 0 the loop never runs, so the result is an empty list and
     * supports is never read.
     */
    override fun d(rendererIndex: Int, group: Q.U_2, supports: IntArray?): ImmutableList<q0.h_2> {
        val parameters = payload as q0.k_2
        val builder = ImmutableList.builder<q0.h_2>()
        for (index in 0 until group.a) {
            builder.add(q0.h_2(rendererIndex, group, index, parameters, supports!![index]))
        }
        return builder.build()
    }

    /**
     * Kind 22 forwards to v0.b_2.f and every other kind to v0.b_2.g, both with the c field of
     * payload.
     */
    override fun e(time: Long, frame: T.t_2?) {
        when (kind) {
            22 -> v0.b_2.f(time, frame, (payload as c1.B_2).c)
            else -> v0.b_2.g(time, frame, (payload as c1.B_2).c)
        }
    }

    /**
     * Kind 24 calls a stored no-argument Constructor. Other kinds use Gson's UnsafeAllocator,
     * which creates the object without running any constructor.
     */
    override fun construct(): Any? {
        when (kind) {
            24 -> {
                val ctor = payload as Constructor<*>

                try {
                    return ctor.newInstance()
                } catch (e: InstantiationException) {
                    throw RuntimeException(
                        "Failed to invoke constructor '" + ReflectionHelper.constructorToString(ctor) + "' with no args", e
                    )
                } catch (e: InvocationTargetException) {
                    // The InvocationTargetException wrapper is dropped, so the exception thrown
                    // inside the constructor body becomes the cause.
                    throw RuntimeException(
                        "Failed to invoke constructor '" + ReflectionHelper.constructorToString(ctor) + "' with no args",
                        e.cause
                    )
                } catch (e: IllegalAccessException) {
                    throw RuntimeException(
                        "Unexpected IllegalAccessException occurred (Gson 2.12.0). Certain " + "ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using " + "ReflectionAccessFilter, report this to the Gson maintainers.",
                        e
                    )
                }
            }
            else -> {
                val type = payload as Class<*>
                try {
                    // Any failure from the allocator is rethrown as a RuntimeException that names
                    // the type.
                    return UnsafeAllocator.INSTANCE.newInstance(type)
                } catch (e: Exception) {
                    throw RuntimeException(
                        "Unable to create instance of " + type + ". Registering an InstanceCreator" + " or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
                        e
                    )
                }
            }
        }
    }

    /**
     * Handles the reply to a pigeon_newInstance call. Kind picks the type name: 1 for WebView, 2
     * for WebViewClient, 4 for WebViewPoint, and any other kind for X509Certificate. The outcome
     * goes to the callback in payload's m field.
     */
    override fun i(result: Any?) {
        when (kind) {
            1 -> {
                val callback = (payload as Q2.f_2).m
                if (result is List<*>) {
                    // A list longer than one element is read as error code, message and details.
                    // So [null] or an empty list counts as success and the callback is not called
                    // here.
                    if (result.size > 1) {
                        D2.f_2.s(
                            Q2.a_2(result[0] as String, result[1] as String, result[2] as String?),
                            "WebView", callback
                        )
                    }
                } else {
                    // Any reply that is not a List, including null, becomes a channel-error naming
                    // the channel that could not be reached.
                    D2.f_2.w("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebView.pigeon_newInstance'.", "", "WebView", callback)
                }
            }
            2 -> {
                val callback = (payload as Q2.f_2).m
                if (result is List<*>) {
                    if (result.size > 1) {
                        D2.f_2.s(
                            Q2.a_2(result[0] as String, result[1] as String, result[2] as String?),
                            "WebViewClient", callback
                        )
                    }
                } else {
                    D2.f_2.w("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.pigeon_newInstance'.", "", "WebViewClient", callback)
                }
            }
            4 -> {
                val callback = (payload as Q2.f_2).m
                if (result is List<*>) {
                    if (result.size > 1) {
                        D2.f_2.s(
                            Q2.a_2(result[0] as String, result[1] as String, result[2] as String?),
                            "WebViewPoint", callback
                        )
                    }
                } else {
                    D2.f_2.w("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewPoint.pigeon_newInstance'.", "", "WebViewPoint", callback)
                }
            }
            else -> {
                val callback = (payload as Q2.f_2).m
                if (result is List<*>) {
                    if (result.size > 1) {
                        D2.f_2.s(
                            Q2.a_2(result[0] as String, result[1] as String, result[2] as String?),
                            "X509Certificate", callback
                        )
                    }
                } else {
                    D2.f_2.w("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.X509Certificate.pigeon_newInstance'.", "", "X509Certificate", callback)
                }
            }
        }
    }

    /**
     * Every method name handled below returns after answering, or after holding its reply. Only a
     * name that matches none of them falls through to result.b().
     */
    override fun onMethodCall(call: E2.m_2, result: E2.o) {
        val activity = payload as MainActivity
        when (call.a) {
            "startListening" -> {
                val localeArg: String? = call.a("locale")
                // A call without a locale argument uses zh-CN.
                val locale = localeArg ?: "zh-CN"
                // Without granted recording permission the reply is false and nothing starts.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    // The recognizer is created once and cached on the activity, then reused on
                    // later calls. A service component is preferred when
                    // recognitionServiceComponent returns one.
                    var recognizer = activity.speechRecognizer
                    if (recognizer == null) {
                        val component: ComponentName? = activity.recognitionServiceComponent()
                        recognizer = if (component != null) {
                            SpeechRecognizer.createSpeechRecognizer(activity, component)
                        } else {
                            SpeechRecognizer.createSpeechRecognizer(activity)
                        }
                        // Only a non-null recognizer gets the listener and is cached. A null one
                        // leads to the false reply below, and creation is tried again on the next
                        // call.
                        if (recognizer != null) {
                            recognizer.setRecognitionListener(activity.recognitionListener)
                            activity.speechRecognizer = recognizer
                        }
                    }
                    if (recognizer == null) {
                        result.a(false)
                        return
                    }
                    // Answers any pending stop reply left over from an earlier session with its
                    // text, then clears both before a new one starts.
                    activity.pendingStopResult?.a(activity.partialText)
                    activity.partialText = ""
                    activity.pendingStopResult = null
                    // The intent comes from MainActivity.recognizerIntent for the locale, with
                    // partial results and the calling package added.
                    val intent: Intent = MainActivity.recognizerIntent(locale)
                    intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
                    intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity.packageName)
                    // If startListening throws, the reply is false, but the earlier stop reply and
                    // the partial text have already been cleared.
                    try {
                        recognizer.startListening(intent)
                        result.a(true)
                    } catch (e: Exception) {
                        Log.e("DiarySpeech", "startListening failed", e)
                        result.a(false)
                    }
                    return
                }
                // Reached only without recording permission.
                result.a(false)
                return
            }
            "cancel" -> {
                // Both posted stop tasks are unscheduled and their fields cleared, so neither can
                // run after a cancel.
                val handler: Handler = activity.handler
                val stopTimeout = activity.stopTimeout
                if (stopTimeout != null) {
                    handler.removeCallbacks(stopTimeout)
                }
                activity.stopTimeout = null
                val stopFinalizer = activity.stopFinalizer
                if (stopFinalizer != null) {
                    handler.removeCallbacks(stopFinalizer)
                }
                activity.stopFinalizer = null
                // Pending replies are answered with "" before they are dropped; this call always
                // answers null.
                activity.pendingStopResult?.a("")
                activity.pendingStopResult = null
                activity.pendingSystemUiResult?.a("")
                activity.pendingSystemUiResult = null
                try {
                    // With no recognizer created yet, ?. skips the call.
                    activity.speechRecognizer?.cancel()
                } catch (e: Exception) {
                    // a failing cancel is ignored
                }
                activity.partialText = ""
                result.a(null)
                return
            }
            "recognizeWithSystemUi" -> {
                // Uses the same zh-CN default as startListening. On success the reply is held in
                // pendingSystemUiResult rather than answered here.
                val localeArg: String? = call.a("locale")
                val locale = localeArg ?: "zh-CN"
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    val intent: Intent? = activity.systemUiIntent(locale)
                    if (intent == null) {
                        Log.w("DiarySpeech", "No activity for RECOGNIZE_SPEECH (generic or explicit)")
                        // No matching activity gives an empty-string reply rather than an error.
                        result.a("")
                        return
                    }
                    activity.pendingSystemUiResult = result
                    try {
                        activity.startActivityForResult(intent, MainActivity.SYSTEM_UI_REQUEST)
                    } catch (e: Exception) {
                        Log.e("DiarySpeech", "launch system speech failed", e)
                        // The held reply is cleared before it is answered, so it is not answered a
                        // second time through pendingSystemUiResult.
                        activity.pendingSystemUiResult = null
                        result.a("")
                    }
                    return
                }
                result.a("")
                return
            }
            "probe" -> {
                // Replies with two flags. inApp is false without recording permission.
                val inApp: Boolean
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    // inApp is true if general recognition is available, or on-device recognition
                    // is available (checked only on API S and later), or a service component
                    // exists. For example, on API 30 with no general availability and no
                    // component, the code falls through to a trial creation.
                    if (!SpeechRecognizer.isRecognitionAvailable(activity) &&
                        (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || !SpeechRecognizer.isOnDeviceRecognitionAvailable(activity)) &&
                        activity.recognitionServiceComponent() == null
                    ) {
                        inApp = try {
                            val recognizer = SpeechRecognizer.createSpeechRecognizer(activity)
                            if (recognizer == null) {
                                false
                            } else {
                                // The trial recognizer is destroyed at once and never cached, so
                                // probe leaves speechRecognizer untouched.
                                recognizer.destroy()
                                true
                            }
                        } catch (e: Exception) {
                            Log.w("DiarySpeech", "tryCreateDefaultRecognizer: " + e.message)
                            false
                        }
                    } else {
                        inApp = true
                    }
                } else {
                    inApp = false
                }
                // systemUi is checked with the zh-CN locale whatever the permission result.
                val systemUi = activity.systemUiIntent("zh-CN") != null
                Log.i("DiarySpeech", "probe inApp=$inApp systemUi=$systemUi")
                result.a(mapOf("inApp" to inApp, "systemUi" to systemUi))
                return
            }
            "stopListening" -> {
                val handler: Handler = activity.handler
                val recognizer = activity.speechRecognizer
                // With no recognizer the reply is "" at once, and no tasks are posted.
                if (recognizer == null) {
                    result.a("")
                    return
                }
                val stopTimeout = activity.stopTimeout
                if (stopTimeout != null) {
                    handler.removeCallbacks(stopTimeout)
                }
                activity.stopTimeout = null
                val stopFinalizer = activity.stopFinalizer
                if (stopFinalizer != null) {
                    handler.removeCallbacks(stopFinalizer)
                }
                activity.stopFinalizer = null
                // The reply is not answered here; it is held for the finalizer, the timeout or
                // finishStop. An earlier one still held is answered with "" first.
                activity.pendingStopResult?.a("")
                activity.pendingStopResult = result
                val previousTimeout = activity.stopTimeout
                if (previousTimeout != null) {
                    handler.removeCallbacks(previousTimeout)
                }
                // The timeout is posted for 4500 ms and the finalizer for 1200 ms. Unless removed,
                // the finalizer runs first.
                val timeout = TimeoutTask(activity, 0)
                activity.stopTimeout = timeout
                handler.postDelayed(timeout, 4500L)
                val previousFinalizer = activity.stopFinalizer
                if (previousFinalizer != null) {
                    handler.removeCallbacks(previousFinalizer)
                }
                val finalizer = DelayedTask(2, activity, recognizer)
                activity.stopFinalizer = finalizer
                handler.postDelayed(finalizer, 1200L)
                try {
                    recognizer.stopListening()
                } catch (e: Exception) {
                    Log.e("DiarySpeech", "stopListening failed", e)
                    // If stopListening throws, finishStop runs at once. The two tasks posted above
                    // remain scheduled.
                    activity.finishStop()
                }
                return
            }
        }
        result.b()
    }
}
