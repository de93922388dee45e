// Part of a small replacement of the object store library, written for this project (not the library itself).
package io.github.zentelin.krdb.internal.platform

import java.io.File

fun fileExists(path: String): Boolean = File(path).exists()

fun isWindows(): Boolean = System.getProperty("os.name").orEmpty().startsWith("Windows")

/**
 * The running Android app's files directory, found through its current application since the
 * app hands in none; on a plain JVM, the working directory.
 */
internal fun appFilesDir(): String = runCatching {
    val application = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null)
    application.javaClass.getMethod("getFilesDir").invoke(application) as File
}.getOrNull()?.path ?: System.getProperty("user.dir")
