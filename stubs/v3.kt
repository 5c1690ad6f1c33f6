// Stand-in for the Android support library's permission check.
package v3

import android.content.Context

object a_2 {
    /** 0 when [permission] is granted to [context], -1 otherwise. */
    fun g(context: Context, permission: String): Int = context.checkSelfPermission(permission)
}
