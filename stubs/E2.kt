// Stand-in for the Flutter engine's channel classes: method calls, their replies, message and
// view handlers, and the smallest channel registry that the activity registers on.
package E2

import android.view.View

/** A method call: its name [a] and its arguments, read by key with [a]. */
class m_2(val a: String, private val arguments: Map<String, Any?> = emptyMap()) {
    @Suppress("UNCHECKED_CAST")
    fun <T> a(key: String): T? = arguments[key] as T?
}

/** The reply to one method call. */
interface o {
    /**
     * Flutter's MethodChannel.Result also has an error answer; this stub's reply has none.
     */
    fun a(value: Any?)
    fun b()
}

fun interface n_2 {
    fun onMethodCall(call: m_2, result: o)
}

fun interface b_2 {
    fun b(message: Any?, reply: B.c_2)
}

fun interface c_2 {
    fun c(view: View?): Boolean
}

/** Channels by name; a caller playing Dart's side sends through [send]. */
class ChannelRegistry {
    private val methodHandlers = LinkedHashMap<String, n_2>()
    private val messageHandlers = LinkedHashMap<String, b_2>()

    val channels: Set<String> get() = methodHandlers.keys + messageHandlers.keys

    fun setMethodCallHandler(channel: String, handler: n_2) {
        methodHandlers[channel] = handler
    }

    fun setMessageHandler(channel: String, handler: b_2) {
        messageHandlers[channel] = handler
    }

    /** A method channel takes an [m_2]; the reply gets `[value]`, or null when nothing handles it. */
    fun send(channel: String, message: Any?, reply: B.c_2) {
        val methodHandler = methodHandlers[channel]
        if (methodHandler != null) {
            methodHandler.onMethodCall(message as m_2, D2.o(reply))
            return
        }
        messageHandlers[channel]?.b(message, reply) ?: reply.i(null)
    }
}
