/*
 * Glide transformation that scales the source to the output width with its aspect ratio kept,
 * draws it bottom-aligned on a new outWidth by outHeight bitmap and tints it dark. The constant
 * cache key, equals and hashCode make all instances interchangeable for caching.
 */
package com.evlevan.remixlive.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.nio.charset.Charset
import java.security.MessageDigest

class FillSpace : BitmapTransformation() {

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        var proportion = (toTransform.height.toFloat() / toTransform.width.toFloat())
        // A 200x400 source with outWidth 100 gives a proportion of 2.0 and a scaledHeight of 200.
        val scaledHeight = (proportion * outWidth).toInt()
        val scaledBitmap = Bitmap.createScaledBitmap(toTransform, outWidth, scaledHeight, false)

        val bitmapToReturn: Bitmap =
            Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888)

        // Align the scaled image to the bottom edge, then darken it slightly
        val canvas = Canvas(bitmapToReturn)
        // With scaledHeight 200 and outHeight 150 the y offset is -50, which crops the top 50
        // rows; a shorter image leaves empty rows above it.
        canvas.drawBitmap(scaledBitmap, 0f, (-scaledHeight + outHeight).toFloat(), Paint(Paint.ANTI_ALIAS_FLAG))
        canvas.drawARGB(44, 0, 0, 0)

        return bitmapToReturn
    }



    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
    }

    override fun equals(other: Any?): Boolean {
        return other is FillSpace
    }

    override fun hashCode(): Int {
        return 1020205603
    }

    companion object {

        private const val ID = "com.bumptech.glide.transformations.TopCrop"
        private val ID_BYTES = ID.toByteArray(Charset.forName("UTF-8"))

    }

}
