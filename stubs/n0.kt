// Stand-in for the media player's load event info.
package n0

class u_2
