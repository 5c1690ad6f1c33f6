// Stand-in for the Flutter engine's binary reply callback.
package B

fun interface c_2 {
    fun i(reply: Any?)
}
