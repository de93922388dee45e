/*
 * Brings stored state up to date after an install or an update. A first launch gets an install
 * time and has the folder limit on. An update runs each step whose threshold the old version code
 * is at or below, with separate thresholds for each app type. Setting the reference time comes
 * before the step that decides the limit from it.
 */
package dev.torderix.memo.usecases

import android.content.Context
import dev.torderix.memo.models.AppSettings
import dev.torderix.memo.models.DarkMode
import dev.torderix.memo.models.Folder
import dev.torderix.memo.models.Preferences
import dev.torderix.memo.models.RealmStore
import io.github.zentelin.krdb.ext.query
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.time.ZonedDateTime

object AppVersionMigrationUseCase {
    /**
     * 初回起動時のみ実行するマイグレーション処理。
     */
    fun migrateInitialLaunch() {
        Preferences.installedAt = ZonedDateTime.now()
        // フォルダ数制限は最初から有効にする。
        Preferences.isFolderCountLimitEnabled = true
    }

    /**
     * アプリバージョンアップ時のマイグレーション処理。
     * バージョン番号ごとの条件分岐を行う。
     */
    fun migrateVersionUpdate(context: Context, oldVersionCode: Int) {
        // The checks are independent ifs rather than else branches, so an old enough version runs
        // every step. For example, Normal from 2000 runs all three, from 3000 runs the limit and
        // image steps, and from 3450 runs only the image move.
        when (AppSettings.appType) {
            AppSettings.AppType.Normal -> {
                if (oldVersionCode <= 2101) {
                    migrateFolderCreationDate()
                }
                if (oldVersionCode <= 3400) {
                    migrateIsFolderLimited()
                }
                if (oldVersionCode <= 3500) {
                    migrateImageFiles(context)
                }
            }
            AppSettings.AppType.Caho -> {
                if (oldVersionCode <= 1300) {
                    migrateFolderCreationDate()
                }
                if (oldVersionCode <= 2500) {
                    migrateIsFolderLimited()
                }
                if (oldVersionCode <= 2600) {
                    migrateImageFiles(context)
                }
            }
            AppSettings.AppType.Momochy -> {
                if (oldVersionCode <= 1100) {
                    migrateFolderCreationDate()
                }
                if (oldVersionCode <= 2200) {
                    migrateIsFolderLimited()
                }
                if (oldVersionCode <= 2400) {
                    migrateImageFiles(context)
                }
            }
            AppSettings.AppType.Usamaru -> {
                if (oldVersionCode <= 1900) {
                    migrateIsFolderLimited()
                }
                if (oldVersionCode <= 2000) {
                    migrateImageFiles(context)
                }
            }
        }
    }

    /**
     * SharedPreferences 用のバージョンアップマイグレーション処理。
     */
    fun migrateVersionUpdateForSharedPreferences(oldVersionCode: Int) {
        // These thresholds are separate from those in migrateVersionUpdate. For example, Caho from
        // 2000 runs only migrateWidgetMemoMap, because 2000 is above 1600 but not above 2400.
        when (AppSettings.appType) {
            AppSettings.AppType.Normal -> {
                if (oldVersionCode <= 3100) {
                    Preferences.migrateWidgetMemoMap()
                }
            }
            AppSettings.AppType.Caho -> {
                if (oldVersionCode <= 1600) {
                    Preferences.migrateBackgroundImageName()
                }
                if (oldVersionCode <= 2400) {
                    Preferences.migrateWidgetMemoMap()
                }
            }
            AppSettings.AppType.Momochy -> {
                if (oldVersionCode <= 1600) {
                    Preferences.migrateBackgroundImageName()
                }
                if (oldVersionCode <= 2100) {
                    Preferences.migrateWidgetMemoMap()
                }
            }
            AppSettings.AppType.Usamaru -> {
                if (oldVersionCode <= 1500) {
                    Preferences.migrateWidgetMemoMap()
                }
            }
        }
    }

    private fun migrateImageFiles(context: Context) {
        val oldDir = File(context.dataDir, "images")
        if (!oldDir.exists()) return

        val newDir = File(context.filesDir, "images")
        // Each file keeps its path relative to the old directory, so images/a/b.png under dataDir
        // becomes images/a/b.png under filesDir. Parent directories are made first because
        // Files.move does not create them.
        oldDir.walkTopDown().filter { it.isFile }.forEach { oldFile ->
            val newFile = File(newDir, oldFile.relativeTo(oldDir).path)
            newFile.parentFile?.mkdirs()
            // REPLACE_EXISTING overwrites a file already at the target instead of failing the
            // move.
            Files.move(oldFile.toPath(), newFile.toPath(), StandardCopyOption.REPLACE_EXISTING)
        }
        oldDir.deleteRecursively()
    }

    /**
     * フォルダ作成上限の猶予期間起点(folderLimitReferenceAt)を、既存データ量に応じて初期化する。
     */
    private fun migrateFolderCreationDate() {
        // Going 40 days back lets the following migrateIsFolderLimited enable the limit at once.
        // Starting from now gives users with 8 or more folders 30 more days first.
        val countOfFolders = RealmStore.realm.query<Folder>().count().find()
        // フォルダ数が8以上の場合は現時点を起点にし、それ以外は40日前を起点にする。
        Preferences.folderLimitReferenceAt =
            if (countOfFolders >= 8L) ZonedDateTime.now()
            else ZonedDateTime.now().minusDays(40)
    }

    /**
     * 猶予期間起点から30日以上経過している場合のみフォルダ数制限を有効にする。
     */
    private fun migrateIsFolderLimited() {
        val limitReferenceAt = Preferences.folderLimitReferenceAt
        // A missing reference time leaves the limit off. For example, a reference 31 days ago
        // gives true and one 29 days ago gives false, and the result overwrites any earlier value,
        // including true.
        val countLimitEnabled =
            limitReferenceAt != null && limitReferenceAt < ZonedDateTime.now().minusDays(30)
        Preferences.isFolderCountLimitEnabled = countLimitEnabled
    }

    /**
     * 旧バージョンからのアップデート時にダークモード設定を補完する。
     */
    fun migrateDarkMode(oldVersionCode: Int) {
        // 0 と 2700 は対象外とする。
        if (oldVersionCode != 0 && oldVersionCode != 2700) {
            // Only the Normal type from 3500 or earlier is set to FOLLOW_SYSTEM, so 2700 is
            // skipped by the check above even though it is below 3500.
            if (AppSettings.appType == AppSettings.AppType.Normal) {
                if (oldVersionCode <= 3500) {
                    Preferences.darkMode = DarkMode.FOLLOW_SYSTEM
                }
            }
        }
    }
}
