// Stand-in for the media player's analytics listener state and event time.
package Y

class h_2 {
    var o: Q.I_2? = null
    var y = 0
    var z = 0
    var w = 0
}

class a_2
