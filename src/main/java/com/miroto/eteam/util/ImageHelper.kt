/*
 * Decodes a subsampled bitmap from a content Uri, reads its EXIF rotation, turns it upright and
 * caps its size, one method per step. Each transform returns the input bitmap itself when there is
 * no work to do.
 */
package com.miroto.eteam.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri

class ImageHelper {
    /** Decodes the image at 1/sampleSize of its size; null when it cannot be read. */
    fun CompressImage(context: Context, uri: Uri, sampleSize: Int): Bitmap? {
        val options = BitmapFactory.Options()
        // With inSampleSize 4, a 4000x3000 image decodes as 1000x750. The decoder uses powers of
        // two and rounds other values down.
        options.inSampleSize = sampleSize
        // Returns null when the resolver gives no stream; use closes the stream even if decoding
        // throws.
        return context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
    }

    /** The EXIF orientation of the image in degrees (0, 90, 180 or 270). */
    fun getOrientation(uri: Uri, context: Context): Int {
        // Any failure to open or parse the image falls back to normal orientation, so the result
        // is 0.
        val orientation = try {
            context.contentResolver.openInputStream(uri)?.use {
                ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            } ?: ExifInterface.ORIENTATION_NORMAL
        } catch (e: Exception) {
            ExifInterface.ORIENTATION_NORMAL
        }
        // Mirrored and transposed EXIF values also map to 0.
        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    }

    fun rotationBitmap(bitmap: Bitmap, degrees: Int): Bitmap {
        // Multiples of 360, including 0 and -360, return the same bitmap object.
        if (degrees % 360 == 0) return bitmap
        val matrix = Matrix()
        matrix.postRotate(degrees.toFloat())
        // Rotates the whole bitmap with filtering; 90 degrees turns 400x300 into 300x400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /** Scales the bitmap down so that its longer side is at most maxSize pixels. */
    fun zoomBitmap(bitmap: Bitmap, maxSize: Int): Bitmap {
        val longer = Math.max(bitmap.width, bitmap.height)
        // A 4000x3000 bitmap with maxSize 1000 gets scale 0.25 and becomes 1000x750. Each side is
        // kept at least 1 pixel.
        if (longer <= maxSize) return bitmap
        val scale = maxSize.toFloat() / longer
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (bitmap.width * scale).toInt()), Math.max(1, (bitmap.height * scale).toInt()), true)
    }
}
