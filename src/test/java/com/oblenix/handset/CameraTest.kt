/*
 * Drives the main screen under Robolectric with a shadow camera. It checks how attendance photos
 * depend on the camera switch, and that CameraHelpers moves its preview callback when it is given
 * a new view. Card swipes come from a temp file whose path is placed in the handset.reader.card
 * system property. swipeAndGetRecord writes a card number into that file, waits until the
 * attendance table grows, empties the file and returns the newest record. Database calls go
 * through io() so that they leave the main thread.
 */
package com.oblenix.handset

import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.hardware.Camera
import android.view.SurfaceView
import android.view.TextureView
import com.oblenix.handset.data.CustomDatabase
import com.oblenix.handset.data.entity.CardEntity
import com.oblenix.handset.data.entity.StudentEntity
import com.oblenix.handset.start.Launcher
import com.oblenix.handset.util.DataConstant
import com.oblenix.handset.util.camera.CameraHelpers
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    /**
     * The property is set while the field is built, so it already holds the path when a test
     * builds the activity.
     */
    private val reader = File.createTempFile("reader-card", ".txt").apply { System.setProperty("handset.reader.card", path) }
    private val db = CustomDatabase.getInstance(RuntimeEnvironment.getApplication())

    /**
     * The count is taken before the write, so a record that already existed cannot satisfy the
     * wait.
     */
    private fun swipeAndGetRecord(card: String) = io { db.attendanceDao().getAllStudentAtt().size }.let { before ->
        reader.writeText(card)
        waitUntil { io { db.attendanceDao().getAllStudentAtt() }.size > before }
        // Emptying the file ends this swipe before the test moves on.
        reader.writeText("")
        io { db.attendanceDao().getAllStudentAtt() }.last()
    }

    @Test
    fun withTheCameraOnASwipeSavesATurnedPhotoAndWithItOffTheDefaultHeadShows() {
        // A back camera whose sensor is turned 90°, as most are.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { orientation = 90 })
        io {
            // Each card's cpuNo equals its cardNo and matches one student's cardNo, so either
            // swipe finds its student.
            db.studentDao().insertAll(listOf(StudentEntity("s1", cardNo = "0001193046", name = "王小明"), StudentEntity("s2", cardNo = "0012345678", name = "李小红")))
            db.cardDao().insertAll(listOf(CardEntity("k1", "0001193046", "0001193046"), CardEntity("k2", "0012345678", "0012345678")))
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Launcher.speechReady()
        val binding = activity.binding

        binding.cameraSwitch.performClick()
        waitUntil { toastShown("相机已打开") }
        assertTrue(DataConstant.cameraFlag)
        val camera = Launcher.camera(activity)!!
        // The preview is turned by the sensor's angle and takes the supported size closest to the view.
        assertEquals(90, shadowOf(camera).displayOrientation)
        assertEquals(listOf(320, 240), camera.parameters.previewSize.let { listOf(it.width, it.height) })
        Launcher.previewFrame(activity)
        val withPhoto = swipeAndGetRecord("0001193046")
        // A record's pic is a file name inside DataConstant.attPicDirPath.
        val photo = File(DataConstant.attPicDirPath, withPhoto.pic)
        // Robolectric's default graphics keep how a bitmap was made, not its pixels.
        waitUntil { (binding.cameraPic.drawable as? BitmapDrawable)?.bitmap?.let { shadowOf(it).createdFromMatrix } != null }
        val turn = FloatArray(9).also { shadowOf((binding.cameraPic.drawable as BitmapDrawable).bitmap).createdFromMatrix.getValues(it) }
        // In Android's Matrix, the scale slots hold cos and MSKEW_X, MSKEW_Y hold -sin and sin.
        // The values 0, 1, -1, 0 therefore mean cos = 0 and sin = -1, a turn of 270° (that is,
        // -90°).
        assertEquals(listOf(0f, 1f, -1f, 0f), listOf(turn[Matrix.MSCALE_X], turn[Matrix.MSKEW_X], turn[Matrix.MSKEW_Y], turn[Matrix.MSCALE_Y]).map { Math.round(it).toFloat() })
        // The bytes 0xFF 0xD8 are the JPEG start-of-image marker, so the saved photo is a JPEG.
        assertEquals(listOf(0xFF, 0xD8), photo.readBytes().take(2).map { it.toInt() and 0xff })

        binding.cameraSwitch.performClick()
        waitUntil { toastShown("相机已关闭") }
        assertFalse(DataConstant.cameraFlag)
        val withoutPhoto = swipeAndGetRecord("0012345678")
        // An empty pic marks a record taken while the camera was off.
        assertEquals("", withoutPhoto.pic)
        waitUntil { shadowOf(binding.cameraPic.drawable).createdFromResId == R.drawable.default_head }
    }

    @Test
    fun aNewPreviewViewTakesTheCallbackOffTheOldOne() {
        val app = RuntimeEnvironment.getApplication()
        val surface = SurfaceView(app)
        val helper = CameraHelpers.Builder().previewOn(surface).build().apply { init() }
        helper.setCameraView(TextureView(app))
        // An empty list means the helper left no callback on the old SurfaceView's holder once the
        // view was replaced.
        assertTrue(shadowOf(surface).fakeSurfaceHolder.callbacks.isEmpty())
    }
}
