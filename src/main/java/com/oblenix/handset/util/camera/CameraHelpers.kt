/*
 * Opens one Android camera with the legacy Camera API, shows its preview on a SurfaceView or
 * TextureView set up through the nested Builder, and keeps the latest NV21 preview frame so it can
 * be saved as a rotated JPEG. A SurfaceView drives start and stop from its holder callbacks. A
 * TextureView only stops the camera when its surface is destroyed, so with it the caller must call
 * start itself after init. Each preview frame is copied into data and restamps time, and
 * isCameraCanUse and savepic use that stamp to judge whether the preview is still live. start,
 * stop and isStopped synchronize on the instance, and release calls stop before it drops the
 * configuration.
 */
package com.oblenix.handset.util.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Point
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.graphics.YuvImage
import android.hardware.Camera
import android.os.Handler
import android.util.Log
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import timber.log.Timber

/**
 * Created only through Builder.build, which makes sure a preview view is set; init must then be
 * called to attach the view listeners.
 */
class CameraHelpers private constructor(builder: Builder) {

    /**
     * Receives the rotated bitmap from saveTakePic as message what 0; it is dereferenced with !!
     * there, so saving without one fails inside that method's try.
     */
    private val handler: Handler?
    private var previewDisplayView: View?
    private var specificCameraId: Int?
    private var cameraListener: CameraListener?
    private var rotation: Int = 0
    /**
     * Extra rotation in degrees. getCameraOri truncates it to a multiple of 90 and writes it back,
     * and getBestSupportedSize reads it to swap width and height for 90 or 270.
     */
    private var additionalRotation: Int = 0
    /**
     * Target aspect ratio for picking the preview size; when null, start keeps the camera's
     * current preview size.
     */
    private var previewViewSize: Point?
    private var specificPreviewSize: Point?
    private var isMirror: Boolean = false
    /**
     * Null whenever the camera is not open; isStopped and the null guards in other methods rely on
     * stop resetting it.
     */
    private var mCamera: Camera? = null
    /**
     * Set in start: the last camera index, unless a specific id no larger than that was given.
     */
    private var mCameraId: Int = 0
    private var displayOrientation: Int = 0
    private var previewSize: Camera.Size? = null
    /**
     * Sized in start for one NV21 frame of 320x240 and handed back to the camera after each frame;
     * reading it before start has assigned it throws because it is lateinit.
     */
    lateinit var buffer: ByteArray
    /**
     * Copy of the latest preview frame; it stays empty until the first frame arrives, which
     * savepic treats as nothing to save.
     */
    var data: ByteArray = byteArrayOf()
    var previewCall: Camera.PreviewCallback
    /**
     * Time of construction or of the latest preview frame, in milliseconds; isCameraCanUse accepts
     * frames up to 1000 ms old and savepic up to 10000 ms.
     */
    private var time: Long
    // 相机是否打开,可去点拍照
    var isCanTakePic: Boolean = true

    var cameraTime = 0L

    init {
        this.previewDisplayView = builder.previewDisplayView
        this.specificCameraId = builder.specificCameraId
        this.cameraListener = builder.cameraListener
        this.rotation = builder.rotation
        this.additionalRotation = builder.additionalRotation
        this.previewViewSize = builder.previewViewSize
        this.specificPreviewSize = builder.previewSize
        this.handler = builder.handler
        // The mirror flag is taken only for a TextureView. With a SurfaceView, asking for a mirror
        // throws.
        if (builder.previewDisplayView is TextureView) {
            this.isMirror = builder.isMirror
        } else {
            if (builder.isMirror) {
                throw RuntimeException("mirror is effective only when the preview is on a textureView")
            }
        }
        // Copies each frame into data and restamps time, so the two describe the same frame; any
        // exception is printed and that frame is skipped.
        previewCall = Camera.PreviewCallback { bytes, camera ->
            try {
                data = bytes.copyOf()
                time = System.currentTimeMillis()
                if (mCamera != null) mCamera?.addCallbackBuffer(buffer)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }
        // Seeding time at construction makes isCameraCanUse true for the first second, even before
        // any frame arrives.
        time = System.currentTimeMillis()
    }

    /**
     * Locks on the instance, so it never sees the camera partway through start or stop.
     */
    val isStopped: Boolean
        get() {
            synchronized(this) {
                return mCamera == null
            }
        }

    /**
     * @return 支持的预览尺寸，相机打开后才有效
     */
    val supportedPreviewSizes: List<Camera.Size>?
        get() = if (mCamera == null) null else mCamera!!.parameters.supportedPreviewSizes

    /**
     * @return 支持的拍照尺寸，相机打开后才有效
     */
    val supportedPictureSizes: List<Camera.Size>?
        get() = if (mCamera == null) null else mCamera!!.parameters.supportedPictureSizes

    /**
     * Attached to a TextureView by init; it does not start the camera when the surface appears.
     */
    private val textureListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {

        }

        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
            Log.i(TAG, "onSurfaceTextureSizeChanged: $width  $height")

        }

        // Stops the camera before the surface goes away; returning false leaves the SurfaceTexture
        // itself for others to release.
        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
            stop()
            return false
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            cameraTime = System.currentTimeMillis()
        }
    }

    /**
     * Attached to a SurfaceView by init, tying the camera's open and release to the surface's
     * lifetime.
     */
    private val surfaceCallback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            start()
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            stop()
        }
    }

    /**
     * 设置当前相机预览界面
     */
    fun setCameraView(previewDisplayView: View) {
        (this.previewDisplayView as? SurfaceView)?.holder?.removeCallback(surfaceCallback)
        // Only the old SurfaceView's callback is removed; call init again so the new view gets its
        // listener and mirror flip.
        this.previewDisplayView = previewDisplayView
    }

    /**
     * 初始化
     */
    fun init() {
        // Only one of the two listeners is attached, matching the view type that Builder.previewOn
        // accepted.
        if (previewDisplayView is TextureView) {
            (previewDisplayView as TextureView).surfaceTextureListener = textureListener
        } else if (previewDisplayView is SurfaceView) {
            (previewDisplayView as SurfaceView).holder.addCallback(surfaceCallback)
        }
        if (isMirror) {
            // Flipping the view horizontally mirrors only the on-screen preview; the frames stored
            // in data are unchanged.
            previewDisplayView!!.scaleX = -1f
        }
    }

    fun start() {
        synchronized(this) {
            // Example: with two cameras the default id is 1; a specific id of 3 is above that and
            // falls back to 1, while 0 is used as given.
            mCameraId = Camera.getNumberOfCameras() - 1
            if (specificCameraId != null) {
                //指定的摄像头Id不超过最大Id时才使用，否则开启最后一个摄像头
                mCameraId = if (specificCameraId!! <= mCameraId) {
                    specificCameraId!!
                } else {
                    mCameraId
                }
            }
            // With no cameras the id is -1, which is reported as an error before any open is
            // tried.
            if (mCameraId == -1) {
                if (cameraListener != null) {
                    cameraListener!!.onCameraError(Exception("camera not found"))
                }
                return
            }
            // An already open camera is reused and only reconfigured, so calling start twice does
            // not open it again.
            if (mCamera == null) {
                try {
                    mCamera = Camera.open(mCameraId)
                } catch (e: Exception) {
                    // On open failure mCamera stays null, so the first !! below throws and the
                    // outer catch reports it through onCameraError.
                    isCanTakePic = false
                    e.printStackTrace()
                }

            }
            try {
                // Must run after mCameraId is set, because getCameraOri reads that camera's facing
                // and mounting orientation; it also normalizes additionalRotation before
                // getBestSupportedSize reads it.
                displayOrientation = getCameraOri(rotation)
                mCamera!!.setDisplayOrientation(displayOrientation)
                val parameters = mCamera!!.parameters
                parameters.previewFormat = ImageFormat.NV21 // Set the image format of preview images the camera produces.
                previewSize = parameters.previewSize
                val supportedPreviewSizes = parameters.supportedPreviewSizes
                if (supportedPreviewSizes != null && supportedPreviewSizes.size > 0) {
                    previewSize = getBestSupportedSize(supportedPreviewSizes, previewViewSize)
                }
                parameters.setPreviewSize(previewSize!!.width, previewSize!!.height)
                // Sets the dimensions for pictures taken by the camera, where the camera offers them.
                val pictureSizes = parameters.supportedPictureSizes.orEmpty()
                // Both checks run in order, so when both sizes are offered, 320x240 overrides
                // 640x480.
                if (pictureSizes.any { it.width == 640 && it.height == 480 }) parameters.setPictureSize(640, 480)
                if (pictureSizes.any { it.width == 320 && it.height == 240 }) parameters.setPictureSize(320, 240)
                // 自动对焦
                val supportedFocusModes = parameters.supportedFocusModes
                if (supportedFocusModes != null && supportedFocusModes.size > 0) {
                    // Continuous picture focus is preferred, then continuous video, then single
                    // auto focus; if none is offered, the camera's mode is left as it is.
                    if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                    } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                        parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
                    } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        parameters.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
                    }
                }
                // None of the parameter changes above take effect until this assignment; the
                // preview target and buffer are set up after it.
                mCamera!!.parameters = parameters
                if (previewDisplayView is TextureView) {
                    mCamera!!.setPreviewTexture((previewDisplayView as TextureView).surfaceTexture)
                } else {
                    mCamera!!.setPreviewDisplay((previewDisplayView as SurfaceView).holder)
                }
                // 按 320x240 像素分配图像缓冲区
                buffer = ByteArray(ImageFormat.getBitsPerPixel(parameters.previewFormat) * 76800 / 8)

                // From here on, frames flow to previewCall.
                mCamera?.setPreviewCallback(previewCall)
                mCamera?.startPreview()

                if (cameraListener != null) {
                    cameraListener!!.onCameraOpened(mCamera, mCameraId, displayOrientation, isMirror)
                }
            } catch (e: Exception) {
                if (cameraListener != null) {
                    cameraListener!!.onCameraError(e)
                }
            }
        }

    }


    /**
     * Saves the most recent preview frame. It shows a toast and refuses when no frame has arrived
     * for over 10 seconds, and returns silently when no frame has arrived at all.
     */
    fun savepic(fileName: String) {
        val currentTime = System.currentTimeMillis()
        val passTime = currentTime - time
        Timber.e("handset==" + "抓拍检测--开始抓拍-- nowTime - time  =  " + (currentTime - time))
        if (passTime > 10000) {
            ToastUtils.showShort("相机预览出现错误抓拍失败")
            return
        }
        // Reading data once into a local keeps the same array even if a new frame replaces the
        // field in the meantime.
        val data = this.data
        if (data.size == 0) return
        saveTakePic(data, fileName)
    }


    /**
     * Example: ROTATION_90 with additionalRotation 100 gives 90 + 90 = 180 degrees. A back camera
     * mounted at 90 then yields (90 - 180 + 360) % 360 = 270. A front camera mounted at 270 with
     * 90 degrees yields (270 + 90) % 360 = 0, then (360 - 0) % 360 = 0.
     */
    private fun getCameraOri(rotation: Int): Int {
        // Values outside the four Surface constants fall through as rotation * 90.
        var degrees = rotation * 90
        degrees = when (rotation) {
            Surface.ROTATION_0 -> 0
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> degrees
        }
        // Integer division truncates toward zero, so 100 becomes 90 and -100 becomes -90; the
        // result is stored back into the field.
        additionalRotation = additionalRotation / 90 * 90
        degrees += additionalRotation
        var result: Int
        var info = Camera.CameraInfo()
        Camera.getCameraInfo(mCameraId, info)
        when (info.facing) {
            Camera.CameraInfo.CAMERA_FACING_FRONT -> {
                result = (info.orientation + degrees) % 360
                result = (360 - result) % 360 // compensate the mirror
            }
            else -> // back-facing
                result = (info.orientation - degrees + 360) % 360
        }
        return result
    }


    /**
     * 相机是否存活
     * */
    val isCameraCanUse: Boolean
        get() {
            // Measured against the last frame time, so this turns false once frames stop for a
            // second, including after stop.
            val time = System.currentTimeMillis()
            val livingTime = time - this.time
            Timber.e("handset==" + "时间差是" + livingTime)
            return livingTime < 1000
        }

    /**
     * 停止预览并释放摄像头资源
     */
    fun stop() {
        synchronized(this) {
            if (mCamera != null) {
                try {
                    // Detaching the callback first keeps frames from reaching previewCall while
                    // the camera is torn down.
                    mCamera!!.setPreviewCallback(null)
                    mCamera!!.setPreviewDisplay(null)
                    mCamera!!.stopPreview()
                    mCamera!!.release()
                    // Only reached when every step above succeeds; an IOException leaves mCamera
                    // set and onCameraClosed unsent.
                    mCamera = null
                    if (cameraListener != null) {
                        cameraListener!!.onCameraClosed()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * 释放资源
     */
    fun release() {
        // Stops first, then drops the view, listener and sizes; the handler and isMirror are kept.
        stop()
        previewDisplayView = null
        specificCameraId = null
        cameraListener = null
        previewViewSize = null
        specificPreviewSize = null
        previewSize = null
    }

    /**
     * @return 从列表中选取与previewViewSize比例最为接近的尺寸，列表为空时返回当前预览尺寸
     */
    fun getBestSupportedSize(sizes: List<Camera.Size>?, previewViewSize: Point?): Camera.Size {
        // With no list or no target size, it falls back to the camera's current preview size,
        // which throws if the camera is not open.
        if (sizes == null || sizes.isEmpty() || previewViewSize == null) {
            return mCamera?.parameters?.previewSize!!
        }
        var bestSize = sizes[0]
        // The ratio is folded to at most 1, so 1080x1920 and 1920x1080 both give 0.5625.
        var previewViewRatio = previewViewSize.x.toFloat() / previewViewSize.y.toFloat()
        if (previewViewRatio > 1) {
            previewViewRatio = 1 / previewViewRatio
        }
        // At 0 or 180 degrees each size is compared as height/width; at 90 or 270, as
        // width/height.
        val isNormalRotate = additionalRotation % 180 == 0
        for (s in sizes) {
            if (specificPreviewSize != null) {
                //如果设置了特定的尺寸，则找到就返回
                if (specificPreviewSize!!.x == s.width && specificPreviewSize!!.y == s.height) {
                    // An exact match with the requested preview size is returned at once, whatever
                    // ratio was best so far.
                    return s
                }
            }

            //如果s的比例更接近，就选s
            val curRatio = (if (isNormalRotate) s.height else s.width).toFloat() / (if (isNormalRotate) s.width else s.height).toFloat()
            val bestRatio = (if (isNormalRotate) bestSize.height else bestSize.width).toFloat() / (if (isNormalRotate) bestSize.width else bestSize.height).toFloat()
            // The strict less-than keeps the earlier size on a tie. Example: with a target of
            // 0.5625, 640x480 (0.75) followed by 1280x720 (0.5625) selects 1280x720.
            if (Math.abs(curRatio - previewViewRatio) < Math.abs(bestRatio - previewViewRatio)) {
                bestSize = s
            }
        }
        return bestSize
    }

    /**
     * 顺时针旋转270度 并且镜像处理
     */
    private fun rotateYUVDegree270AndMirror(data: ByteArray, imageWidth: Int, imageHeight: Int): ByteArray {
        val yuv = ByteArray(imageWidth * imageHeight * 3 / 2)
        // Rotate and mirror the Y luma
        var i = 0
        var maxy = 0
        var y = imageWidth - 1
        while (y >= 0) {
            maxy = (imageHeight - 1) * imageWidth + y * 2
            for (x in 0 until imageHeight) {
                yuv[i] = data[maxy - (x * imageWidth + y)]
                i++
            }
            y--
        }
        // Rotate and mirror the U and V color components
        val uvSize = imageWidth * imageHeight
        i = uvSize
        y = imageWidth - 1
        while (y > 0) {
            maxy = (imageHeight / 2 - 1) * imageWidth + y * 2 + uvSize
            for (x in 0 until imageHeight / 2) {
                yuv[i] = data[maxy - 2 - (x * imageWidth + y - 1)]
                i++
                yuv[i] = data[maxy - (x * imageWidth + y)]
                i++
            }
            y -= 2
        }
        return yuv
    }

    /**
     * 将NV21格式的字节压缩成JPEG，旋转270度后保存到文件
     */

    private fun saveTakePic(data: ByteArray, fileName: String) {
        Timber.e("handset==" + "抓拍检测--开始YuvImage-- 保存到本地 = " + fileName + "  ")
        val sysTime = System.currentTimeMillis()
        // The frame size follows the camera's preview size and defaults to 640x480 when the camera
        // is closed; YuvImage reads data correctly only when this matches the size the frame was
        // captured at.
        val size = mCamera?.parameters?.previewSize
        val width = size?.width ?: 640
        val height = size?.height ?: 480
        val image = YuvImage(data, ImageFormat.NV21, width, height, null)
        val file = File(fileName)


        try {
            val fos = FileOutputStream(file)
            // Quality 50 on a 0 to 100 scale. The file is first written as the unrotated JPEG,
            // then decoded back into a Bitmap for rotation.
            image.compressToJpeg(Rect(0, 0, image.width, image.height), 50, fos)
            fos.close()
            var bmp: Bitmap? = BitmapFactory.decodeFile(file.absolutePath)
            bmp = ImageUtil.getRotateBitmap(bmp, 270f)
            // Posts the rotated bitmap to the handler as message what 0 before the file is
            // rewritten. Without a handler this throws, the catch logs it, and the file keeps the
            // unrotated JPEG.
            val message = handler!!.obtainMessage(0, bmp)
            message.sendToTarget()


            // Truncates and overwrites the same file with the rotated image; if the bitmap is null
            // here, nothing is written and the file is left empty.
            val fos2 = FileOutputStream(file)
            bmp?.compress(Bitmap.CompressFormat.JPEG, 50, fos2)
            fos2.close()


            val pastTime = System.currentTimeMillis() - sysTime
            Timber.e("handset==" + "拍照时间是" + pastTime)
            Timber.e("handset==" + "抓拍检测--保存照片成功--" + fileName + " 时间是" + pastTime)
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.e("handset==" + "保存相片错误" + fileName + " ")
            Timber.e("handset==" + "抓拍检测--- 保存相片错误 =  " + fileName + " ")
            Timber.e("handset==" + "抓拍检测--- 保存相片错误 =  " + e.message + " ")
        }
    }


    /**
     * 动态改变预览方向(适用于预览状态时的横竖屏改变)
     */
    fun changeDisplayOrientation(rotation: Int) {
        // Ignored while the camera is closed, and then the new rotation is not stored either.
        // Otherwise it is kept for the next start, and the listener is told the new orientation.
        if (mCamera != null) {
            this.rotation = rotation
            displayOrientation = getCameraOri(rotation)
            mCamera!!.setDisplayOrientation(displayOrientation)
            if (cameraListener != null) {
                cameraListener!!.onCameraConfigurationChanged(mCameraId, displayOrientation)
            }
        }
    }

    /**
     * Collects the options; only previewDisplayView is required, and build checks it.
     */
    class Builder {

        // 非必须参数，不填有默认值
        var previewSize: Point? = null

        var previewViewSize: Point? = null

        var handler: Handler? = null

        var rotation: Int = 0 //手机旋转角度
        var additionalRotation: Int = 0 // 额外旋转的角度，为旋转角度的整数倍

        // previewDisplayView 为必须参数，不填将会有异常
        var previewDisplayView: View? = null
        var specificCameraId: Int? = null
        var cameraListener: CameraListener? = null
        var isMirror: Boolean = false //是否镜像显示，只支持textureView

        fun handler(handler: Handler): Builder {
            this.handler = handler
            return this
        }

        /**
         * 设置预览的View，目前仅支持surfaceView和textureView
         *
         * @param val 预览View
         * @return Builder
         */
        fun previewOn(`val`: View): Builder {
            // Rejects any other View type at once, so the constructor and start can assume one of
            // these two.
            if (`val` is SurfaceView || `val` is TextureView) {
                previewDisplayView = `val`
            } else {
                throw RuntimeException("you must preview on a textureView or a surfaceView")
            }
            return this
        }

        fun isMirror(isMirror: Boolean): Builder {
            this.isMirror = isMirror
            return this
        }

        /**
         * 设置特定的相机预览尺寸
         *
         * @param val 预览尺寸
         * @return Builder
         */
        fun previewSize(`val`: Point): Builder {
            previewSize = `val`
            return this
        }

        /**
         * 设置预览View的尺寸，注意应该与实际显示的尺寸保持一致
         *
         * @param val 预览View尺寸
         * @return Builder
         */
        fun previewViewSize(`val`: Point): Builder {
            previewViewSize = `val`
            return this
        }

        /**
         * 设置手机的朝向，用于纠正预览画面
         *
         * @param val getWindow().getDecorView().getDisplay().getRotation()
         * @return Builder
         */
        fun rotation(`val`: Int): Builder {
            rotation = `val`
            return this
        }

        /**
         * 设置额外旋转的角度，为旋转角度的整数倍
         *
         * @param val 旋转角度
         * @return Builder
         */
        fun additionalRotation(`val`: Int): Builder {
            additionalRotation = `val`
            return this
        }

        /**
         * 设置指定的cameraId
         *
         * @param val cameraId
         * @return Builder
         */
        fun specificCameraId(`val`: Int?): Builder {
            specificCameraId = `val`
            return this
        }

        /**
         * 设置相机操作相关的监听
         *
         * @param val CameraListener
         * @return Builder
         */
        fun cameraListener(`val`: CameraListener): Builder {
            cameraListener = `val`
            return this
        }

        /**
         * Missing optional values are only logged, while a missing preview view throws; the mirror
         * check runs later, in the constructor.
         */
        fun build(): CameraHelpers {
            if (previewViewSize == null) {
                Log.e(TAG, "previewViewSize is null, now use default previewSize")
            }
            if (cameraListener == null) {
                Log.e(TAG, "cameraListener is null, callback will not be called")
            }
            if (previewDisplayView == null) {
                throw RuntimeException("you must preview on a textureView or a surfaceView")
            }
            return CameraHelpers(this)
        }
    }

    companion object {
        private val TAG = "CameraHelper"
    }


}
