/*
 * Checks the main screen with no server reachable. The sync at launch shows its network-failure
 * toast. The upload button opens a dialog whose message and neutral button are checked, and its
 * positive button must launch the system settings.
 */
package com.oblenix.handset

import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

// Nothing answers at the server's address, so the ping stand-in fails.
@RunWith(RobolectricTestRunner::class)
class NoNetworkTest {
    @Test
    fun withoutNetworkTheSyncFailsAndUploadOffersTheSettings() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { toastShown("网络异常,无法更新") }

        activity.binding.uploadBtn.performClick()
        // The dialog appears only after the looper has handled the click, so the test waits for it
        // instead of reading it at once.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("暂未连接网络", dialog.findViewById<TextView>(android.R.id.message)!!.text)
        assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // peekNextStartedActivity leaves the intent in Robolectric's queue, so the next line can
        // take it and check its action.
        waitUntil { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.action)
    }
}
