/*
 * Stores one background picture as a JPEG in the app's files directory: save decodes an image from
 * a content Uri, shrinks it and writes it through an AtomicFile, load decodes it back or returns
 * null, and hasImage and delete check or remove it. Each method rebuilds the same AtomicFile from
 * the context, so the fixed path is the only state they share.
 */
package dev.torderix.memo.repositories

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.net.Uri
import android.util.AtomicFile
import java.io.File
import java.io.FileOutputStream
import kotlin.math.roundToInt

object BackgroundImageRepository {
    private fun imageFile(context: Context): AtomicFile =
        AtomicFile(File(context.filesDir, "images/backgroundImage.jpg"))

    fun hasImage(context: Context): Boolean =
        imageFile(context).baseFile.exists()

    fun load(context: Context): Bitmap? {
        val file = imageFile(context)
        if (!file.baseFile.exists()) return null
        return file.openRead().use { BitmapFactory.decodeStream(it) }
    }

    fun save(context: Context, uri: Uri) {
        val bitmap: Bitmap = ImageDecoder.decodeBitmap(
            ImageDecoder.createSource(context.contentResolver, uri)
        ) { decoder, info, _ ->
            decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
            // Downscale so the longer side fits within 500dp
            val maxSize: Int = context.resources.displayMetrics.density
                .times(500.0f).roundToInt()
            // Capping at 1 means small images are never enlarged; at density 2.0 maxSize is 1000,
            // so a 4000×3000 source gives scale 0.25 and a 1000×750 target.
            val scale: Float = minOf(
                maxSize.toFloat() / maxOf(info.size.width, info.size.height),
                1.0f,
            )
            if (scale < 1.0f) {
                val w: Int = (scale * info.size.width).roundToInt()
                val h: Int = (scale * info.size.height).roundToInt()
                // maxOf with 1 keeps a very thin image from rounding to a zero-pixel side.
                decoder.setTargetSize(maxOf(w, 1), maxOf(h, 1))
            }
        }
        try {
            val file = imageFile(context)
            val stream: FileOutputStream = file.startWrite()
            try {
                // check turns a false return from compress into an exception, so the catch below
                // handles it like any write error.
                check(bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream))
                file.finishWrite(stream)
            } catch (e: Exception) {
                // failWrite discards the partial data so the previously saved image stays intact,
                // then the error is rethrown to the caller.
                file.failWrite(stream)
                throw e
            }
        } finally {
            // The decoded bitmap never leaves this method, so it is recycled whether or not the
            // write succeeded.
            bitmap.recycle()
        }
    }

    fun delete(context: Context) {
        return imageFile(context).delete()
    }
}
