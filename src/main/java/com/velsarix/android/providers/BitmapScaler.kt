/*
 * Resizes a bitmap to a square side chosen from the screen density bucket, and returns the same
 * bitmap when its width already matches.
 */
package com.velsarix.android.providers

import android.content.Context
import android.graphics.Bitmap
import com.velsarix.android.extensions.DensityBucket

internal class BitmapScaler {

    companion object {

        private const val NO_OPTIONS = 0

        fun scaleForDensity(context: Context, bitmap: Bitmap): Bitmap {
            // Alpha is set on the input bitmap itself, so the caller's bitmap changes.
            bitmap.setHasAlpha(true)
            val size = bitmap.width
            val density = context.resources.displayMetrics.density
            // The density picks the bucket: e.g. 2.0 gives XHDPI and 2.625 gives XXHDPI, and
            // anything above 3.0 falls to XXXHDPI.
            val bucket = when {
                density < 1.5 -> DensityBucket.MDPI
                density == 1.5f -> DensityBucket.HDPI
                density > 1.5 && density <= 2.0 -> DensityBucket.XHDPI
                density > 2.0 && density <= 3.0 -> DensityBucket.XXHDPI
                else -> DensityBucket.XXXHDPI
            }

            return if (size != bucket.pixels) {
                Bitmap.createScaledBitmap(bitmap, bucket.pixels, bucket.pixels, true)
            } else {
                bitmap
            }
        }

    }

}
