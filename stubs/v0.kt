// Plain stand-in for the media player's caption reader.
package v0

object b_2 {
    fun f(time: Long, frame: T.t_2?, outputs: List<MutableList<Pair<Long, T.t_2?>>>) = g(time, frame, outputs)

    /** Writes [frame] at [time] into each output. */
    fun g(time: Long, frame: T.t_2?, outputs: List<MutableList<Pair<Long, T.t_2?>>>) {
        outputs.forEach { it.add(time to frame) }
    }
}
