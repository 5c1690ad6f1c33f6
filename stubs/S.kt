// Stand-in for a media player event value.
package S

class c_2
