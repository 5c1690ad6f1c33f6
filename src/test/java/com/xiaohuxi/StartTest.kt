/*
 * A smoke check that all five channels registered by onCreate answer; it prints each answer so a
 * failure shows which channel broke.
 */
package com.xiaohuxi

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

// The start: launches MainActivity and sends one message to each channel that it registered.
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun everyChannelAnswers() {
        val engine = Robolectric.buildActivity(MainActivity::class.java).setup().get().engine
        var id = 0L
        val answers = engine.channels.associateWith { channel ->
            var answer: Any? = "no answer"
            // Ids 1 to 4 go to the message channels in registration order, so
            // removeStrongReference is asked for an id the manager lacks and still answers [null].
            val message = if (channel == MainActivity.SPEECH_CHANNEL) E2.m_2("probe") else listOf(++id)
            engine.send(channel, message) { answer = it }
            println("$channel -> $answer")
            answer
        }
        assertEquals(5, answers.size)
        assertEquals(listOf(mapOf("inApp" to false, "systemUi" to false)), answers[MainActivity.SPEECH_CHANNEL])
        assertEquals(4, answers.values.count { it == listOf(null) })
    }
}
