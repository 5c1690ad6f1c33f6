// Stand-in for the media player's load data.
package k0

class g_2(val a: Int)
