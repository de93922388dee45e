/*
 * Holds the images folder under the app's files directory; reading basePath before init throws.
 */
package dev.torderix.memo.models

import android.content.Context

object MemoImagePath {
    lateinit var basePath: String

    fun init(context: Context) {
        basePath = "${context.filesDir}/images"
    }
}
