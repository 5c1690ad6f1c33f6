// Stand-in for the media player's subtitle parser output and the sample writer it feeds.
package S0

/** Cues [a] at time [b] lasting [c], ending at [d]. */
class a_2(val a: List<String>, val b: Long, val c: Long, val d: Long)

class g_2(val time: Long, val bytes: ByteArray)

/** Keeps every sample in [c]; [f] writes one out to [written]. */
class h_2 {
    val c = ArrayList<g_2>()
    var j = -9223372036854775807L
    val written = ArrayList<g_2>()

    fun f(sample: g_2) {
        written.add(sample)
    }
}
