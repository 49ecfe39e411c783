/*
 * Feeds card numbers through the reader file and checks what the handset shows, speaks and
 * records. The cases are a known card, the same card again, an unknown card and an all-zero read.
 * swipe() waits until text-to-speech has spoken once more, empties the file and pauses, so each
 * swipe is over before the next one starts. The terminal config holds one all-day rule whose
 * template inserts the class and the name.
 */
package com.oblenix.handset

import android.os.Looper
import android.view.View
import com.oblenix.handset.data.CustomDatabase
import com.oblenix.handset.data.entity.CardEntity
import com.oblenix.handset.data.entity.StudentEntity
import com.oblenix.handset.data.entity.TerminalConfig
import com.oblenix.handset.start.Launcher
import com.oblenix.handset.util.DataConstant
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class SwipeTest {
    private val reader = File.createTempFile("reader-card", ".txt").apply { System.setProperty("handset.reader.card", path) }

    private fun spoken() = ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { shadowOf(it).spokenTextList } ?: listOf()

    // Lays the card on the reader until the handset has spoken once more, then takes it off.
    private fun swipe(card: String) {
        val before = spoken().size
        reader.writeText(card)
        waitUntil { spoken().size > before }
        reader.writeText("")
        // The 1.1 s pause keeps consecutive swipes apart in time.
        Thread.sleep(1100)
    }

    @Test
    fun aKnownCardIsGreetedSpokenAndRecordedOnceAnUnknownOneIsRefused() {
        val db = CustomDatabase.getInstance(RuntimeEnvironment.getApplication())
        io {
            db.studentDao().insertAll(listOf(StudentEntity("s3", cardNo = "3000000001", name = "张小刚", listenName = "", className = "小一班", classId = "c1")))
            // The card's cpuNo matches the student's cardNo. Its cardNo A-3 is what the record
            // later stores as cardNo, next to the cpuNo.
            db.cardDao().insertAll(listOf(CardEntity("k3", cardNo = "A-3", cpuNo = "3000000001")))
        }
        // The range 00:00 to 23:59 covers any time the test runs. The two placeholders take the
        // class and name seeded above, which gives the greeting asserted after the swipe.
        DataConstant.config = TerminalConfig(schoolId = "school-1", songType = 0,
            runByAll = """[{"beginTime":"00:00","endTime":"23:59","content":"#幼儿所在班级##幼儿姓名#，你好"}]""")
        val binding = Robolectric.buildActivity(MainActivity::class.java).setup().get().binding
        Launcher.speechReady()

        swipe("3000000001")
        waitUntil { binding.cardView.visibility == View.VISIBLE && binding.attendanceSize.text == "未上传考勤记录数量:1" }
        assertEquals("小一班,张小刚", binding.cardResultText.text)
        assertEquals("小一班张小刚，你好", spoken().last())
        val record = io { db.attendanceDao().getAllStudentAtt() }.single()
        assertEquals(listOf("s3", "A-3", "3000000001"), listOf(record.memberId, record.cardNo, record.cpuNo))

        // Repeating the card is spoken again but adds no record, so the count stays at 1.
        swipe("3000000001")
        assertEquals("小一班张小刚，你好", spoken().last())
        assertEquals(1, io { db.attendanceDao().getAllStudentAtt() }.size)

        // An unknown card shows its own number and is refused, and no record is added.
        swipe("0000000099")
        waitUntil { binding.cardResultText.text == "0000000099" }
        assertEquals("...该卡未授权", spoken().last())
        assertEquals(1, io { db.attendanceDao().getAllStudentAtt() }.size)

        // The panel hides 10 s after the last swipe, and an all-zero read is no swipe.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(View.GONE, binding.cardView.visibility)
        val said = spoken().size
        // After 1.5 s of reads, the following checks confirm the all-zero number neither reopened
        // the panel nor added speech.
        reader.writeText("0000000000")
        Thread.sleep(1500)
        // A check that is already true runs the main looper once, so anything the read posted is
        // handled before the asserts.
        waitUntil { true }
        assertEquals(View.GONE, binding.cardView.visibility)
        assertEquals(said, spoken().size)
    }
}
