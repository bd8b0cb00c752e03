/*
 * Downloads an image from a URL, decodes it into a Bitmap, optionally transforms it, and can write
 * it as a PNG into app-private storage, reporting the file name through onSave.
 * downloadBitmapAsync runs the same path on a new single-thread executor. It always saves to file
 * and passes the result to onComplete, or null if any exception occurred.
 */
package com.velsarix.android.providers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.velsarix.android.LoggerHolder
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL
import java.util.Date
import java.util.concurrent.Executors

internal class BitmapDownloader
private constructor() {

    companion object {

        /**
         * Passed as the file mode to openFileOutput; zero is the default private mode.
         */
        const val NO_OPTIONS = 0
        fun downloadBitmap(
            applicationContext: Context,
            fileUrl: String,
            saveToFile: Boolean,
            onSave: ((String) -> Unit)?,
            transform: ((Bitmap) -> Bitmap)?
        ): Bitmap? {
            var inputStream: InputStream? = null
            try {
                LoggerHolder.logger.debug("[d] Downloading fileUrl: $fileUrl")

                val url = URL(fileUrl)
                inputStream = url.openStream()

                // decodeStream can return null for data it cannot decode; the non-null assertions
                // below then throw, and the catch turns that into a null result.
                var bitmap = BitmapFactory.decodeStream(inputStream)
                if (transform != null) {
                    bitmap = transform(bitmap!!)
                }
                if (saveToFile) saveBitmapToFile(
                    applicationContext,
                    bitmap!!,
                    onSave
                )
                return bitmap
            } catch (exception: Exception) {
                LoggerHolder.logger.error("[d] ${exception.localizedMessage ?: exception.toString()}")
                return null
            } finally {
                inputStream?.close()
            }
        }

        fun downloadBitmapAsync(
            applicationContext: Context,
            fileUrl: String,
            onSave: ((String) -> Unit)?,
            transform: ((Bitmap) -> Bitmap)?,
            onComplete: ((Bitmap?) -> Unit)?
        ) {
            val executor = Executors.newSingleThreadExecutor()
            // Each call creates its own executor, so concurrent downloads run on separate threads.
            executor.execute { deliverDownloadedBitmap(onComplete, applicationContext, fileUrl, true, onSave, transform) }
        }

        private fun deliverDownloadedBitmap(
            onComplete: ((Bitmap?) -> Unit)?,
            applicationContext: Context,
            fileUrl: String,
            saveToFile: Boolean,
            onSave: ((String) -> Unit)?,
            transform: ((Bitmap) -> Bitmap)?
        ) {
            onComplete?.invoke(
                downloadBitmap(
                    applicationContext,
                    fileUrl,
                    saveToFile,
                    onSave,
                    transform
                )
            )
        }

        private fun saveBitmapToFile(
            applicationContext: Context,
            bitmap: Bitmap,
            onSave: ((String) -> Unit)?
        ) {

            LoggerHolder.logger.debug("[d] Saving bitmap")

            var outputStream: FileOutputStream? = null
            try {
                // File names are the current epoch milliseconds, e.g. a time of 1234 ms gives
                // 1234.png; two saves in the same millisecond share a name.
                val fileName = "${Date().time}.png"
                outputStream = applicationContext.openFileOutput(fileName, NO_OPTIONS)
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)

                LoggerHolder.logger.debug("[d] Saved bitmap $fileName")

                // onSave runs only after compress returns; an exception here propagates to the
                // catch in downloadBitmap.
                onSave?.let { it(fileName) }
            } finally {
                outputStream?.close()
                outputStream?.flush()
            }
        }
    }

}
