// Stand-in for the media player's frame bytes and the callbacks that take them.
package T

class t_2(val a: ByteArray)

fun interface g_2 {
    fun accept(value: Any?)
}

fun interface l_2 {
    fun e(time: Long, frame: t_2?)
}
