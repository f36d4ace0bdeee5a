// Stand-in for ML Kit's InputImage, whose real fromBitmap needs ML Kit's runtime, which cannot run on
// a JVM: it only carries the photo to the stand-in recogniser.
package com.google.mlkit.vision.common

import android.graphics.Bitmap

class InputImage private constructor(val bitmap: Bitmap) {
    companion object {
        /**
         * rotationDegrees is ignored here, while ML Kit's real InputImage keeps it.
         */
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int) = InputImage(bitmap)
    }
}
