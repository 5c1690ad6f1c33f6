/*
 * Calls PigeonHandler's callback methods directly, one kind number at a time, and checks the
 * effect on plain collections or on fields of the wrapped payload. The kind decides how the
 * payload is used: forwarding player events, updating totals, storing and writing subtitle
 * samples, matching view classes, listing tracks, copying caption frames, or building objects
 * reflectively.
 */
package com.xiaohuxi

import android.widget.Button
import android.widget.TextView
import app.channel.PigeonHandler
import com.google.common.collect.ImmutableList
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CallbacksTest {

    @Test
    fun playerEventsReachTheListenerOrTheTotals() {
        val calls = mutableListOf<Any?>()
        val listener = object : Q.L {
            override fun e(parameters: Q.D_2) { calls.add(parameters) }
            override fun E(value: Q.d) { calls.add(value) }
            override fun c(value: S.c_2) { calls.add(value) }
            override fun k(value: Q.F_2) { calls.add(value) }
            override fun m(items: List<Nothing>) { calls.add(items) }
        }
        val parameters = Q.D_2()
        val payloads = listOf(parameters, Q.d(), S.c_2(), X.x_2(X.x_2.State(parameters)), Q.F_2(), listOf<Nothing>())
        // Kinds 10 to 15 pair with the six payloads in order.
        payloads.forEachIndexed { index, payload -> PigeonHandler(10 + index, payload).a(listener) }
        // Kind 13 is expected to pass on the parameters inside x_2's state, not the x_2 itself.
        assertEquals(listOf(parameters) + payloads.subList(1, 3) + listOf(parameters) + payloads.subList(4, 6), calls)

        val state = Y.h_2()
        val format = Q.I_2()
        PigeonHandler(17, format).a(state)
        PigeonHandler(18, X.c_2(2, 3)).a(state)
        PigeonHandler(18, X.c_2(5, 7)).a(state)
        // The five-argument form is expected to put the load's value, 9, into w.
        PigeonHandler(null, null, k0.g_2(9), null, false).a(state)
        assertSame(format, state.o)
        assertEquals(listOf(7, 10, 9), listOf(state.y, state.z, state.w))
        // Kind 16 accepts the h_2 state but must fail with ClassCastException on the listener.
        PigeonHandler(16, null).a(state)
        assertTrue(runCatching { PigeonHandler(16, null).a(listener) }.exceptionOrNull() is ClassCastException)
    }

    @Test
    fun subtitleSamplesAreStoredAndWrittenFromTheThreshold() {
        val output = S0.h_2()
        val handler = PigeonHandler(7, output)
        handler.accept(S0.a_2(listOf("one"), 10, 5, 15))
        output.j = 20
        // With j at 20, an item ending at 19 is only stored, and one ending at 20 is also written;
        // the first item was written under j's initial value.
        handler.accept(S0.a_2(listOf("two"), 20, 5, 19))
        handler.accept(S0.a_2(listOf("two"), 20, 6, 20))
        assertEquals(3, output.c.size)
        assertEquals(listOf(output.c[0], output.c[2]), output.written)
        assertEquals(20L, output.c[2].time)
        // The cue text is the same but the durations are 5 and 6, so the stored bytes must differ.
        assertFalse(output.c[1].bytes.contentEquals(output.c[2].bytes))

        val other = ImmutableList.builder<S0.a_2>()
        val item = S0.a_2(emptyList(), 0, 0, 0)
        // Kind 8 just appends the item to the builder.
        PigeonHandler(8, other).accept(item)
        assertEquals(listOf(item), other.build())
    }

    @Test
    fun viewMatchesAnyListedClass() {
        val view = TextView(RuntimeEnvironment.getApplication())
        assertTrue(PigeonHandler(0, arrayOf(Button::class.java, TextView::class.java)).c(view))
        // Button is a TextView subclass, so a plain TextView is not a Button.
        assertFalse(PigeonHandler(0, arrayOf(Button::class.java)).c(view))
    }

    @Test
    fun trackListHasOneEntryPerTrack() {
        val parameters = q0.k_2()
        val group = Q.U_2(2)
        // The group has 2 tracks, so only supports 4 and 3 are used and the trailing 0 gets no
        // entry.
        val tracks = PigeonHandler(0, parameters).d(1, group, intArrayOf(4, 3, 0))
        assertEquals(listOf(listOf(1, group, 0, parameters, 4), listOf(1, group, 1, parameters, 3)), tracks.map { listOf(it.a, it.b, it.c, it.d, it.e) })
    }

    @Test
    fun captionFramesGoIntoEveryOutput() {
        val frame = T.t_2(byteArrayOf(1, 2))
        listOf(22, 23).forEach { kind ->
            val outputs = c1.B_2(listOf(mutableListOf(), mutableListOf()))
            // Both kinds write the same (42, frame) pair into each output.
            PigeonHandler(kind, outputs).e(42, frame)
            assertEquals(listOf(listOf(42L to frame), listOf(42L to frame)), outputs.c)
        }
    }

    class Built {
        val made = true
    }

    /**
     * Its init throws, so only creation that skips constructors can return one.
     */
    class Refused {
        val made = true

        init {
            throw IllegalStateException("refused")
        }
    }

    @Test
    fun reflectiveConstruction() {
        assertTrue((PigeonHandler(24, Built::class.java.getConstructor()).construct() as Built).made)
        val failure = runCatching { PigeonHandler(24, Refused::class.java.getConstructor()).construct() }.exceptionOrNull()!!
        // A throwing constructor is wrapped in an error that names its signature and keeps the
        // original as the cause.
        assertTrue(failure.message!!.contains("CallbacksTest\$Refused()"))
        assertEquals("refused", failure.cause!!.message)
        // made is false here because no initializer ran.
        assertFalse((PigeonHandler(25, Refused::class.java).construct() as Refused).made)
    }
}
