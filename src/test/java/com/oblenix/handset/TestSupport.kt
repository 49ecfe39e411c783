package com.oblenix.handset

import android.os.Looper
import com.oblenix.handset.start.Launcher
import java.time.Duration
import java.util.concurrent.Executors
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Room refuses queries on the main thread, where Robolectric runs the test.
fun <T> io(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

// Runs the main looper, where the app's background work reports back, its clock kept in step with
// the real one, until the check holds.
fun waitUntil(seconds: Long = 15, check: () -> Boolean) {
    val end = System.nanoTime() + seconds * 1_000_000_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (check()) return
        if (System.nanoTime() > end) throw AssertionError("not reached within $seconds s")
        Thread.sleep(20)
    }
}

fun toastShown(text: String) =
    shadowOf(RuntimeEnvironment.getApplication()).shownToasts.any { Launcher.toastText(it) == text }
