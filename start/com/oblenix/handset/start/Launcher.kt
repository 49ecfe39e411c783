/*
 * Drives the real app in wall-clock time. run builds MainActivity, then loops: it advances the
 * main looper by the time since the last step, feeds a camera frame and acts on at most one typed
 * line. A daemon thread passes stdin into a queue, so waiting for input never holds the loop for
 * more than 100 ms. After each step the loop prints the shown screen if it changed or a line came
 * in, then any new events. toastsSeen and spokenSeen carry over between steps, so each toast and
 * each spoken text is printed once.
 */
package com.oblenix.handset.start

import android.content.Intent
import android.hardware.Camera
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.oblenix.handset.MainActivity
import java.io.File
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast

/**
 * Starts the real program in Robolectric, its host here, and works it by typed lines: the id of a
 * view to press (update_btn, upload_btn, newwork_btn, cameraSwitch), back, the word of an open
 * dialog's button, a 10-digit card number to lay on the reader, or off to take it off again.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity
    /**
     * Counts of toasts and spoken texts already printed; events prints only those past them.
     */
    private var toastsSeen = 0
    private var spokenSeen = 0

    @Test
    fun run() {
        // The device's camera: one, facing back.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        activity = controller.get()
        // speechReady answers the last engine made, so it must follow setup, which starts the
        // activity.
        speechReady()
        val lines = LinkedBlockingQueue<String>()
        // END marks the end of stdin; as a daemon, the reader thread does not keep the process
        // alive.
        thread(isDaemon = true) {
            System.`in`.bufferedReader().forEachLine { lines.put(it) }
            lines.put(END)
        }
        shadowOf(Looper.getMainLooper()).idle()
        var shown = screen()
        println(shown)
        events()?.let { println(it) }
        var last = System.nanoTime()
        while (true) {
            // The 100 ms limit keeps the clock and the camera stepping about ten times a second
            // with no input.
            val line = lines.poll(100, TimeUnit.MILLISECONDS)
            val now = System.nanoTime()
            // Moves the looper's clock by the real time that passed, so a task posted for 2 s runs
            // about 2 s later, as on the device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last))
            last = now
            previewFrame(activity)
            if (line == END) break
            // Blank lines do nothing, but since line is not null they still reprint the screen
            // below.
            line?.trim()?.takeIf { it.isNotEmpty() }?.let { act(it) }
            // Runs what the action posted, so the screen read next shows its result.
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.isFinishing) {
                println("== 应用已退出")
                // The app finished itself, so the activity is taken through pause, stop and
                // destroy, and the test ends.
                controller.pause().stop().destroy()
                return
            }
            val screen = screen()
            if (screen != shown || line != null) {
                println(screen)
                shown = screen
            }
            events()?.let { println(it) }
        }
    }

    private fun act(line: String) {
        val dialog = ShadowDialog.getLatestDialog() as? AlertDialog
        // getIdentifier gives 0 for an unknown name, so view stays null.
        val id = activity.resources.getIdentifier(line, "id", activity.packageName)
        val view = if (id != 0) activity.findViewById<View?>(id) else null
        when {
            line == "back" -> activity.onBackPressed()
            // A shown dialog button comes before card commands and view ids, so a word that names
            // both a dialog button and a view presses the button.
            dialog != null && dialog.isShowing && buttonOf(dialog, line) != null -> buttonOf(dialog, line)!!.performClick()
            // The serial stub sends no frame while the file is empty, which takes the card off.
            line == "off" -> readerCard().writeText("")
            line.matches(Regex("\\d{10}")) -> readerCard().writeText(line)
            view != null -> view.performClick()
            else -> println("?? $line")
        }
    }

    /**
     * Only a shown button whose text equals the word exactly counts, tried in the order positive,
     * neutral, negative.
     */
    private fun buttonOf(dialog: AlertDialog, word: String) =
        listOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE)
            .map { dialog.getButton(it) }.firstOrNull { it != null && it.isShown && it.text.toString() == word }

    /**
     * The file that the serial stub reads at each poll; if the property is unset, the run stops
     * with an error.
     */
    private fun readerCard() = File(System.getProperty("handset.reader.card") ?: error("handset.reader.card is not set"))

    private fun screen(): String {
        val out = StringBuilder("== 屏幕\n")
        views(activity.window.decorView, out)
        (ShadowDialog.getLatestDialog())?.takeIf { it.isShowing }?.let {
            out.append("== 对话框\n")
            views(it.window!!.decorView, out)
        }
        // trimEnd drops the final newline, so run's comparison sees only real changes.
        return out.toString().trimEnd()
    }

    // What happened since the last look: toasts, speech and activities started.
    private fun events(): String? {
        val out = StringBuilder()
        val toasts = shadowOf(app).shownToasts
        toasts.drop(toastsSeen).forEach { out.append("== 提示: ${toastText(it)}\n") }
        toastsSeen = toasts.size
        val spoken = ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { shadowOf(it).spokenTextList } ?: listOf()
        spoken.drop(spokenSeen).forEach { out.append("== 语音: $it\n") }
        spokenSeen = spoken.size
        // nextStartedActivity hands out each started intent once and then null, which ends the
        // sequence.
        generateSequence { shadowOf(app).nextStartedActivity }.forEach {
            out.append("== 启动: ${it.action ?: it.component?.className}\n")
        }
        // Null when nothing happened, so run prints no empty line.
        return out.toString().trimEnd().ifEmpty { null }
    }

    private fun views(view: View, out: StringBuilder) {
        // A hidden view is skipped together with all of its children.
        if (!view.isShown) return
        // Switch is tested before TextView because Switch is itself a TextView; clickable texts
        // such as buttons print in brackets.
        when (view) {
            is Switch -> out.append("${view.text}: ${if (view.isChecked) "开" else "关"}\n")
            is TextView -> if (view.text.isNotEmpty()) out.append(if (view.isClickable) "[${view.text}]\n" else "${view.text}\n")
            is ProgressBar -> out.append("进度 ${view.progress}%\n")
            is ImageView -> view.drawable?.let { out.append("(${picture(view)})\n") }
            is ViewGroup -> (0 until view.childCount).forEach { views(view.getChildAt(it), out) }
        }
    }

    private fun picture(view: ImageView): String {
        // Positive only for a drawable loaded from a resource, whose entry name is printed; other
        // drawables, such as photos, print their size.
        val res = shadowOf(view.drawable).createdFromResId
        if (res > 0) return activity.resources.getResourceEntryName(res)
        return "照片 ${view.drawable.intrinsicWidth}x${view.drawable.intrinsicHeight}"
    }

    companion object {
        /**
         * A line starting with NUL, which typed input does not give, so it can only come from the
         * reader thread.
         */
        private const val END = "\u0000end"

        // The device's speech engine reports ready; Robolectric's leaves that to its host.
        fun speechReady() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)

        // The device's picture: grey NV21 of the preview size. The camera's callback copies what it
        // is given.
        private var greyFrame = ByteArray(0)

        // A frame from the camera while it previews, as the device gives.
        fun previewFrame(activity: MainActivity) {
            val camera = camera(activity) ?: return
            if (!shadowOf(camera).isPreviewing) return
            // NV21 holds 1.5 bytes a pixel, so 640x480 needs 460800 bytes.
            val length = camera.parameters.previewSize.let { it.width * it.height * 3 / 2 }
            // 0x80 in every byte is grey in NV21, and the array is only made again when the
            // preview size changes.
            if (greyFrame.size != length) greyFrame = ByteArray(length) { 0x80.toByte() }
            shadowOf(camera).invokePreviewCallback(greyFrame)
        }

        // The camera that the handset's camera helper holds open, or null.
        fun camera(activity: MainActivity): Camera? {
            val helper = activity.cameraHelper ?: return null
            // The helper's camera is read through its private mCamera field.
            return helper.javaClass.getDeclaredField("mCamera").apply { isAccessible = true }.get(helper) as Camera?
        }

        // The text of a toast, a plain one or blankj's with a view of its own.
        fun toastText(toast: Toast): String = when (val view = toast.view) {
            is TextView -> view.text.toString()
            is ViewGroup -> (0 until view.childCount).map { view.getChildAt(it) }.filterIsInstance<TextView>().joinToString { it.text }
            else -> ShadowToast::class.java.getDeclaredField("text").apply { isAccessible = true }.get(shadowOf(toast)).toString()
        }

        @JvmStatic
        fun main(args: Array<String>) {
            // Runs this class through JUnit from a plain main so Robolectric sets up the app; the
            // exit code is 0 only if run passed.
            val result = JUnitCore().run(Launcher::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
