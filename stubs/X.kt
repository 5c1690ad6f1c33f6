// Stand-in for the media player's playback state and decoder counters.
package X

class x_2(val a: State) {
    class State(val R_3: Q.D_2)
}

class c_2(val g: Int, val e: Int)
