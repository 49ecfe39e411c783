package com.oblenix.handset.util.camera

import android.hardware.Camera

/**
 * What CameraHelpers reports to the one who built it.
 */
interface CameraListener {
    fun onCameraOpened(camera: Camera?, cameraId: Int, displayOrientation: Int, isMirror: Boolean)

    fun onCameraClosed()

    fun onCameraError(e: Exception)

    fun onCameraConfigurationChanged(cameraID: Int, displayOrientation: Int)
}
