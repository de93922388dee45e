/*
 * Keeps the background choice as either a saved custom image in BackgroundImageRepository or a
 * preset name in Preferences, where a null name selects the custom image. Each setter clears the
 * other side.
 */
package dev.torderix.memo.usecases

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import dev.torderix.memo.models.AppSettings
import dev.torderix.memo.models.Preferences
import dev.torderix.memo.models.resourceId
import dev.torderix.memo.repositories.BackgroundImageRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object BackgroundImageUseCase {
    fun isCustomImage(context: Context): Boolean =
        BackgroundImageRepository.hasImage(context)

    /**
     * プリセット画像のリソースが見つからない場合は null を返す
     */
    fun image(context: Context): Bitmap? {
        val key = Preferences.presetBackgroundImageName
        if (key == null) {
            return BackgroundImageRepository.load(context)
        }

        val imageName = when (key) {
            // The random key is replaced by AppSettings.randomImageName before the resource
            // lookup.
            Preferences.BACKGROUND_IMAGE_NAME_RANDOM -> AppSettings.randomImageName
            else -> key
        }
        val resourceId = context.resourceId(imageName)
        // A resource id of 0 is treated as no resource with that name.
        if (resourceId == 0) {
            return null
        }
        // With inScaled false, the image is decoded at its stored pixel size without density
        // scaling.
        val options = BitmapFactory.Options().apply { inScaled = false }
        return BitmapFactory.decodeResource(context.resources, resourceId, options)
    }

    suspend fun setCustomImage(context: Context, uri: Uri): Boolean = withContext(Dispatchers.IO) {
        try {
            BackgroundImageRepository.save(context, uri)
            // The name is cleared only after the save succeeds, and any exception from either step
            // returns false.
            Preferences.presetBackgroundImageName = null
            true
        } catch (e: Exception) {
            false
        }
    }

    fun setPresetImage(context: Context, imageName: String) {
        BackgroundImageRepository.delete(context)
        Preferences.presetBackgroundImageName = imageName
    }

    fun reset(context: Context) {
        BackgroundImageRepository.delete(context)
        Preferences.presetBackgroundImageName = null
    }
}
