// Stand-in for the Flutter engine's reply callback that pigeon's generated code implements.
package R2

fun interface c_2 {
    fun i(result: Any?)
}
