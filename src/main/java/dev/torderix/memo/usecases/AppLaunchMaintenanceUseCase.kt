/*
 * Runs at each launch and moves the folder count limit one way only: it sets the reference time
 * once, then turns the limit on after 30 days.
 */
package dev.torderix.memo.usecases

import dev.torderix.memo.models.Preferences
import java.time.ZonedDateTime

object AppLaunchMaintenanceUseCase {
    /**
     * 起動時に毎回実行する維持処理。
     * フォルダ作成上限は30日後に自動で有効化する。
     */
    fun maintainOnLaunch() {
        val now = ZonedDateTime.now()
        val folderLimitReferenceAt = Preferences.folderLimitReferenceAt

        if (folderLimitReferenceAt == null) {
            // 基準日時が未設定なら現在時刻を基準にする。
            Preferences.folderLimitReferenceAt = now
            // Returning here means the limit can be enabled on a later launch at the earliest.
            return
        }

        // 一度有効化された状態を無効に戻さないことで、状態遷移を単方向に保つ。
        if (!Preferences.isFolderCountLimitEnabled && folderLimitReferenceAt < now.minusDays(30)) {
            Preferences.isFolderCountLimitEnabled = true
        }
    }
}
