// Stand-in for the media player's track selection types.
package q0

import com.google.common.collect.ImmutableList

class k_2

/** Track [c] of [b] in renderer [a], selected with [d], with support [e]. */
class h_2(val a: Int, val b: Q.U_2, val c: Int, val d: k_2, val e: Int)

fun interface n_2 {
    fun d(rendererIndex: Int, group: Q.U_2, supports: IntArray?): ImmutableList<h_2>
}
