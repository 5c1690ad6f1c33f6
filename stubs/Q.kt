// Stand-in for the media player's listener and the values that its events carry.
package Q

interface L {
    fun e(parameters: D_2)
    fun E(value: d)
    fun c(value: S.c_2)
    fun k(value: F_2)
    fun m(items: List<Nothing>)
}

class D_2

class d

class F_2

class I_2

/** A track group of [a] tracks. */
class U_2(val a: Int)
