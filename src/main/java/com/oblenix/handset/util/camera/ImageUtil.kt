package com.oblenix.handset.util.camera

import android.graphics.Bitmap
import android.graphics.Matrix

object ImageUtil {
    /**
     * The bitmap turned clockwise by the given degrees, or null for none.
     */
    fun getRotateBitmap(bitmap: Bitmap?, degrees: Float): Bitmap? {
        if (bitmap == null) {
            return null
        }
        val matrix = Matrix()
        matrix.postRotate(degrees)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
