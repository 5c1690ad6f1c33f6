// Stand-in for the media player's listener event.
package U

fun interface v {
    fun a(listener: Any?)
}
