// Stand-in for the WebView plugin's pigeon classes: the instance manager, its api, the proxies
// that the handlers create or destroy, the pigeon error and the subtitle cue encoder.
package Q2

import android.util.Log
import android.webkit.WebView
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.lang.ref.WeakReference
import java.util.IdentityHashMap

/** Instances that Dart refers to by id: strong ones in [d], weak ones in [c], with the reverse maps [b] and [f]. */
class c_2 {
    val b = IdentityHashMap<Any, Long>()
    val c = HashMap<Long, WeakReference<Any>>()
    val d = HashMap<Long, Any>()
    val f = HashMap<WeakReference<Any>, Long>()

    fun a(id: Long, instance: Any) {
        require(id !in c) { "Identifier $id is already in the manager." }
        val reference = WeakReference(instance)
        b[instance] = id
        c[id] = reference
        d[id] = instance
        f[reference] = id
    }

    fun e(id: Long): Any? = c[id]?.get()

    fun f() {
        Log.d("InstanceManager", "${d.size} strong and ${c.size} weak instances")
    }
}

/** The api that the handlers share; [a]'s [Registrar.m] is the instance manager. */
class i_2(val a: Registrar) {
    class Registrar(val m: c_2)
}

class Y_2(val api: i_2)

class c0_2(private val webView: WebView) {
    fun destroy() = webView.destroy()
}

class a_2(val l: String, val m: String?, val n: Any?) : Throwable(m)

class f_2(val m: (Result<Unit>) -> Unit)

object t_2 {
    /** [duration] and each cue's text, as bytes. */
    fun f(duration: Long, cues: List<String>): ByteArray {
        val bytes = ByteArrayOutputStream()
        DataOutputStream(bytes).use { out ->
            out.writeLong(duration)
            out.writeInt(cues.size)
            cues.forEach(out::writeUTF)
        }
        return bytes.toByteArray()
    }
}
