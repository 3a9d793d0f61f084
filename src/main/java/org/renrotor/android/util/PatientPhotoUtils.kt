/*
 * Rotates a stored photo upright according to its EXIF orientation tag and writes the result back
 * over the same content URI. flipImage decodes the bitmap with the decoder that suits the API
 * level, asks getOrientationAngle for the angle, and rebuilds the bitmap through a rotation
 * matrix. It then overwrites the source as JPEG at quality 50, which lowers image quality on every
 * call. Security and I/O failures are only logged, and the original URI is always returned, so
 * callers cannot tell success from failure.
 */
package org.renrotor.android.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.exifinterface.media.ExifInterface
import java.io.IOException

object PatientPhotoUtils {
    private const val TAG = "PatientPhotoUtils"

    fun flipImage(photoUri: Uri, context: Context): Uri {
        try {
            val originalBitmap: Bitmap?
            originalBitmap = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                @Suppress("DEPRECATION")
                MediaStore.Images.Media.getBitmap(context.contentResolver, photoUri)
            } else {
                val source = ImageDecoder.createSource(context.contentResolver, photoUri)
                ImageDecoder.decodeBitmap(source)
            }
            val matrix = Matrix()
            // Angles are clockwise in Android's y-down coordinates, so 270 turns a 4000×3000
            // bitmap into 3000×4000. An angle of 0 still re-encodes the image.
            matrix.postRotate(getOrientationAngle(photoUri, context).toFloat())
            if (originalBitmap != null) {
                // The filter flag set to true smooths pixels during the rotation. createBitmap
                // sizes the output to the rotated bounds.
                val rotatedBitmap = Bitmap.createBitmap(
                    originalBitmap,
                    0,
                    0,
                    originalBitmap.width,
                    originalBitmap.height,
                    matrix,
                    true
                )
                // The photo is written back to the URI it was read from. Bitmap.compress stores no
                // EXIF tag, so a second call reads an undefined orientation and does not rotate
                // again.
                val out = context.contentResolver.openOutputStream(photoUri)
                // Quality runs from 0 to 100. A null stream throws NullPointerException, which is
                // not among the caught exceptions, so it reaches the caller.
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out!!)
                out.flush()
                out.close()
            }
        } catch (e: SecurityException) {
            android.util.Log.e(TAG, "Not able to find the image", e)
        } catch (e: IOException) {
            android.util.Log.e(TAG, "Not able to find the image", e)
        }
        return photoUri
    }

    // Get image orientation angle
    private fun getOrientationAngle(uri: Uri, context: Context): Int {
        // This stays at 0 when reading fails, so flipImage then re-saves the image without
        // rotating it.
        var orientationAngle = 0
        try {
            val `in` = context.contentResolver.openInputStream(uri)
            // From API 25 the EXIF data is read from the stream. Earlier versions read from
            // uri.path, which gives a readable file path only for file-style URIs.
            val exifInterface: ExifInterface = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                @Suppress("DEPRECATION")
                ExifInterface(`in`!!)
            } else {
                @Suppress("DEPRECATION")
                ExifInterface(uri.path!!)
            }
            val orientation = exifInterface.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED
            )
            // A missing tag reads as undefined, giving no rotation. Rotate-180 gives 180, rotate-270
            // gives 270, and every other value, including unknown ones, gives 90.
            orientationAngle =
                when (orientation) {
                    ExifInterface.ORIENTATION_UNDEFINED, ExifInterface.ORIENTATION_NORMAL -> 0
                    ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180
                    ExifInterface.ORIENTATION_FLIP_VERTICAL -> 90
                    ExifInterface.ORIENTATION_TRANSPOSE -> 90
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90
                    ExifInterface.ORIENTATION_TRANSVERSE -> 90
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270
                    else -> 90
                }
            `in`!!.close()
        } catch (e: IOException) {
            android.util.Log.e(TAG, "Not able get orientation angle", e)
        }
        return orientationAngle
    }
}
