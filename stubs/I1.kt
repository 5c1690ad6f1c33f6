// Stand-in for the collection library's immutable list and its builders.
package I1

open class F_2 {
    protected val items = ArrayList<Any?>()

    fun b(item: Any?): F_2 {
        items.add(item)
        return this
    }
}

class I_2 : F_2() {
    fun f() = a0_2(items.toList())

    companion object {
        fun n() = I_2()
    }
}

class a0_2(items: List<Any?>) : List<Any?> by items
