/*
 * Checks the main screen at launch and the ways out of it. It covers the labels filled from the
 * database and the device, the back-press confirmation dialog, the network button, and the boot
 * broadcast that starts MainActivity.
 */
package com.oblenix.handset

import android.content.Intent
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.DeviceUtils
import com.oblenix.handset.data.CustomDatabase
import com.oblenix.handset.data.entity.AttStudentEntity
import com.oblenix.handset.data.entity.CardEntity
import com.oblenix.handset.data.entity.StudentEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun startShowsDeviceVersionSchoolAndTheCountsOfTheInjectedRepository() {
        val db = CustomDatabase.getInstance(app)
        val record = AttStudentEntity(memberId = "s1")
        io {
            // Two students, one card and one attendance record give distinct counts, so a label
            // fed from the wrong table would show a wrong number.
            db.studentDao().insertAll(listOf(StudentEntity("s1"), StudentEntity("s2")))
            db.cardDao().insertAll(listOf(CardEntity("c1")))
            db.attendanceDao().insertStudentAtt(record)
        }
        val binding = launch().binding

        // The test waits for the labels because they may be filled after setup returns.
        waitUntil { binding.dataSize.text == "学生:2, 卡:1" && binding.attendanceSize.text == "未上传考勤记录数量:1" }
        assertEquals(DeviceUtils.getUniqueDeviceId(), binding.macAdress.text)
        assertEquals("版本号:1.0", binding.vvvv.text)
        assertEquals("学校名称:未绑定学校", binding.bindText.text)
    }

    @Test
    fun backAsksFirstThenCancelStaysAndConfirmLeaves() {
        val activity = launch()
        activity.onBackPressed()
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("确定要退出吗", dialog.findViewById<TextView>(android.R.id.message)!!.text)

        // The neutral button dismisses the dialog, and the activity must not be finishing
        // afterwards.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        waitUntil { !dialog.isShowing }
        assertFalse(activity.isFinishing)

        // A second back press shows a new dialog, so the latest dialog is fetched again.
        activity.onBackPressed()
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { activity.isFinishing }
    }

    @Test
    fun networkButtonOpensTheSystemSettings() {
        val activity = launch()
        activity.binding.newworkBtn.performClick()
        // nextStartedActivity takes the intent off Robolectric's queue of started activities.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun bootCompletedStartsMainActivityInANewTask() {
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component?.className)
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity context
        // such as a receiver, so its bit must be set.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
