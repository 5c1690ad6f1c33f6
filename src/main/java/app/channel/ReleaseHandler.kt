/*
 * Answers release requests on a message channel by working on owner's collections. Either outcome
 * is sent back as a single null on success, or as three error fields built the same way as in
 * PigeonHandler.
 */
package app.channel

import android.util.Log

// Kind 0 releases a single instance; any other kind clears every instance.
class ReleaseHandler(
    val owner: Q2.c_2,
    val kind: Int,
) : E2.b_2 {

    override fun b(message: Any?, reply: B.c_2) {
        when (kind) {
            0 -> {
                // The id cast runs outside the try, so a bad message throws before any reply is
                // sent.
                val instanceArg = (message as List<Any?>)[0] as Long
                val wrapped: List<Any?> = try {
                    // owner.f() runs before the lookup, so if it throws, nothing is destroyed or
                    // removed.
                    owner.f()
                    val instance = owner.e(instanceArg)
                    // Only a Q2.c0_2 is destroyed. For id 5, the object from e(5) is destroyed if
                    // it has that type, and then d.remove(5) runs whatever its type.
                    if (instance is Q2.c0_2) {
                        instance.destroy()
                    }
                    owner.d.remove(instanceArg)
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
            else -> {
                val wrapped: List<Any?> = try {
                    // The four collections are cleared in order. If one clear throws, the ones
                    // after it stay untouched and an error reply is sent.
                    owner.b.clear()
                    owner.c.clear()
                    owner.d.clear()
                    owner.f.clear()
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
                // Sent for both outcomes, with the same wrapping as kind 0.
                reply.i(wrapped)
            }
        }
    }
}
