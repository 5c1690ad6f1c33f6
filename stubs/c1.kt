// Stand-in for the media player's caption reader state: its outputs.
package c1

class B_2(val c: List<MutableList<Pair<Long, T.t_2?>>>)
