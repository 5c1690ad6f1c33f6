// Stand-in for the Flutter engine's method-call reply and pigeon's error helpers.
package D2

/** Answers a method call through [reply]: a value as `[value]`, "not implemented" as null. */
class o(private val reply: B.c_2) : E2.o {
    /**
     * Flutter codec-encodes this envelope; this stub passes a plain one-item list.
     */
    override fun a(value: Any?) = reply.i(listOf(value))

    override fun b() = reply.i(null)
}

object f_2 {
    /** Hands [error] to [callback] as a failure of the call on the [api]'s channel. */
    fun s(error: Q2.a_2, api: String, callback: (Result<Unit>) -> Unit) {
        callback(Result.failure(error))
    }

    fun w(code: String, message: String, details: String, api: String, callback: (Result<Unit>) -> Unit) {
        s(Q2.a_2(code, message, details), api, callback)
    }
}
