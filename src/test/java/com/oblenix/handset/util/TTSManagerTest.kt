/*
 * Checks that when the speech engine reports a failed start, TTSManager.speak, called off the main
 * thread, returns within five seconds without speaking. If the call blocked instead, get would
 * time out and fail the test.
 */
package com.oblenix.handset.util

import android.speech.tts.TextToSpeech
import com.oblenix.handset.util.tts.TTSManager
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class TTSManagerTest {
    @Test
    fun anEngineThatFailsToStartLetsSpeakReturnWithoutSpeech() {
        TTSManager.init(RuntimeEnvironment.getApplication())
        val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // Robolectric's engine never calls its listener itself, so the test reports the failed
        // start by hand.
        engine.onInitListener.onInit(TextToSpeech.ERROR)
        // The card loop speaks from a worker thread, then saves the record.
        Executors.newSingleThreadExecutor().submit { TTSManager.speak("你好") }.get(5, TimeUnit.SECONDS)
        assertEquals(listOf<String>(), engine.spokenTextList)
    }
}
