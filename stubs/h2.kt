// Stand-in for the JSON library's reflection helper; it hands on to Gson.
package h2

import com.google.gson.internal.reflect.ReflectionHelper
import java.lang.reflect.Constructor

object c_2 {
    fun b(constructor: Constructor<*>): String = ReflectionHelper.constructorToString(constructor)
}
