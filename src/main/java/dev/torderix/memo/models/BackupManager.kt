/*
 * Packs preference data, the Realm database file and every file under the image directory into one
 * AES-256 encrypted zip written to a content URI, and unpacks such a zip back onto disk. Restore
 * first scans the whole archive for an entry named r, then makes a second pass that routes each
 * entry by name to its target path. Backup, restore and the check all use the one password field.
 */
package dev.torderix.memo.models

import android.content.Context
import android.net.Uri
import androidx.datastore.preferences.core.PreferencesFileSerializer
import java.io.File
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.runBlocking
import net.lingala.zip4j.io.inputstream.ZipInputStream
import net.lingala.zip4j.io.outputstream.ZipOutputStream
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.AesKeyStrength
import net.lingala.zip4j.model.enums.EncryptionMethod

class BackupManager {
    private val password = "BACKUP_PASSWORD_PLACEHOLDER"

    fun backup(context: Context, uri: Uri) {
        context.contentResolver.openOutputStream(uri).use { outputStream ->
            ZipOutputStream(outputStream, password.toCharArray()).use { zipStream ->

                // Add preferences and realm data
                for (entryName in listOf("d", "r")) {
                    // Every entry is set to AES with a 256-bit key; image entries below repeat the
                    // same four settings.
                    zipStream.putNextEntry(
                        ZipParameters().apply {
                            fileNameInZip = entryName
                            isEncryptFiles = true
                            encryptionMethod = EncryptionMethod.AES
                            aesKeyStrength = AesKeyStrength.KEY_STRENGTH_256
                        }
                    )
                    when (entryName) {
                        "d" -> {
                            val preferences = Preferences.readSnapshot()
                            // writeTo is a suspend function, so runBlocking holds the calling
                            // thread until the snapshot is fully serialised into the open entry.
                            runBlocking {
                                PreferencesFileSerializer.writeTo(preferences, zipStream)
                            }
                        }
                        "r" -> {
                            zipStream.write(File(RealmStore.realm.configuration.path).readBytes())
                        }
                    }
                    // Each entry must be closed before the next putNextEntry so that its encrypted
                    // data is finished.
                    zipStream.closeEntry()
                }

                // Add image files
                val imagesDir = File(MemoImagePath.basePath)
                val imageFiles = imagesDir.walkTopDown().filter { it.isFile }
                for (imageFile in imageFiles) {
                    zipStream.putNextEntry(
                        ZipParameters().apply {
                            // invariantSeparatorsPath always uses '/', so a file at sub/a.jpg
                            // under the base becomes images/sub/a.jpg, the prefix restore looks
                            // for.
                            fileNameInZip = "images/" + imageFile.relativeTo(imagesDir).invariantSeparatorsPath
                            isEncryptFiles = true
                            encryptionMethod = EncryptionMethod.AES
                            aesKeyStrength = AesKeyStrength.KEY_STRENGTH_256
                        }
                    )
                    zipStream.write(imageFile.readBytes())
                    zipStream.closeEntry()
                }
            }
        }
    }

    @Throws(InvalidBackupException::class, IOException::class, InterruptedException::class)
    fun restore(context: Context, uri: Uri) {
        // This separate first pass means an archive without an r entry, or one that cannot be
        // read, is rejected before any file on disk is overwritten.
        if (!containsRealmEntry(context, uri)) {
            throw InvalidBackupException()
        }
        context.contentResolver.openInputStream(uri).use { inputStream ->
            ZipInputStream(inputStream, password.toCharArray()).use { zipStream ->
                while (true) {
                    val entry = zipStream.nextEntry ?: break
                    // A null file name becomes an empty string, which matches no case and fails
                    // the images/ prefix, so that entry is skipped.
                    when (val name = entry.fileName ?: "") {
                        "d" -> {
                            val preferences = runBlocking {
                                PreferencesFileSerializer.readFrom(zipStream)
                            }
                            Preferences.writeSnapshot(preferences)
                        }
                        "r" -> {
                            restoreFile(zipStream, RealmStore.realm.configuration.path)
                        }
                        "p" -> {
                            // The bytes of a p entry overwrite UserInfo.xml in shared_prefs under
                            // dataDir.
                            restoreFile(zipStream, context.dataDir.path + "/shared_prefs/UserInfo.xml")
                        }
                        else -> {
                            // Handle image files
                            if (name.startsWith("images/")) {
                                val targetPath = "${context.filesDir}/$name"
                                // The trailing separator stops a sibling such as images2 from
                                // passing the prefix test.
                                val imagesRoot = File(context.filesDir, "images").canonicalPath + File.separator
                                // Entries must not escape the images directory
                                if (File(targetPath).canonicalPath.startsWith(imagesRoot)) {
                                    restoreFile(zipStream, targetPath)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true as soon as an entry named r turns up; a null stream from the resolver or any
     * IOException while reading gives false instead of throwing.
     */
    private fun containsRealmEntry(context: Context, uri: Uri): Boolean {
        return try {
            context.contentResolver.openInputStream(uri)?.use { inputStream ->
                ZipInputStream(inputStream, password.toCharArray()).use { zipStream ->
                    generateSequence { zipStream.nextEntry }.any { it.fileName == "r" }
                }
            } ?: false
        } catch (e: IOException) {
            false
        }
    }

    @Throws(IOException::class)
    private fun restoreFile(input: InputStream, targetPath: String) {
        val targetFile = File(targetPath).apply { parentFile?.mkdirs() }
        // Copies from input until it reports end of data; input is left open so the zip stream can
        // move on to its next entry.
        targetFile.outputStream().buffered().use { output ->
            input.copyTo(output)
        }
    }

    class InvalidBackupException : Exception()
}
