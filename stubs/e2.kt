// Stand-in for the JSON library's object construction; it hands on to Gson.
package e2

import com.google.gson.internal.UnsafeAllocator

fun interface p_2 {
    fun f(): Any?
}

class u_2 {
    fun <T> a(type: Class<T>): T = UnsafeAllocator.INSTANCE.newInstance(type)

    companion object {
        val a = u_2()
    }
}
