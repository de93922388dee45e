package dev.torderix.memo

import android.app.Application
import android.content.ComponentName
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.chibatching.kotpref.Kotpref
import com.chibatching.kotpref.gsonpref.gson
import com.google.gson.Gson
import dev.torderix.memo.models.AppSettings
import dev.torderix.memo.models.DarkMode
import dev.torderix.memo.models.MemoImagePath
import dev.torderix.memo.models.Preferences
import dev.torderix.memo.models.classNamePrefix
import dev.torderix.memo.models.selectedComponentName
import dev.torderix.memo.usecases.AppVersionMigrationUseCase
import java.io.File

/**
 * アプリケーションクラス. Application 起動時に最初に実行され、各種初期化を担当する.
 *
 * ## 初期化シーケンス
 *
 * 1. [AdMobInitializer.initialize] で広告 SDK を初期化
 * 2. [renamePreferencesFile] で古い Preferences ファイルを新しいファイル名にリネーム
 * 3. [Kotpref] 初期化 → [Gson] 登録 → [Preferences.migrate] / [Preferences.set]
 * 4. [AppVersionMigrationUseCase.migrateDarkMode] でダークモード移行
 * 5. [setDarkMode] で初期ダークモード適用
 * 6. [MemoImagePath.init] でイメージ保存パス初期化
 * 7. [ProcessLifecycleOwner] オブザーバー登録 → onStop でアイコン切替
 *
 * ## 広告 SDK の初期化について
 *
 * [AdMobInitializer.initialize] を呼び出し、メインスレッドブロックを
 * 回避しながら非同期で初期化を実行する。初期化完了時に
 * [AdMobInitializer.InitializedEvent] が EventBus 経由で投稿される。
 */
@Suppress("SpellCheckingInspection")
class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        // AdMob をバックグラウンドで初期化
        AdMobInitializer.initialize(this, getString(R.string.admob_application_id))

        // 古い Preferences ファイルを新しいファイル名にリネーム
        renamePreferencesFile()

        // Kotpref の初期化
        Kotpref.init(this)

        // Kotpref で使う Gson を設定
        Kotpref.gson = Gson()

        // Preferences のマイグレーション → 初期化 → ダークモード移行
        Preferences.migrate(this)
        Preferences.set(this)
        // Application.onCreate runs before MainActivity stores 2700, so this still sees the
        // previous version code, or 0 on a fresh install.
        AppVersionMigrationUseCase.migrateDarkMode(Preferences.appVersionCode)

        // ダークモード設定を適用
        setDarkMode()

        // カスタムイメージ保存パスを初期化
        MemoImagePath.init(this)

        // アプリ全体のライフサイクル監視(アイコン切り替え処理のため)
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            /**
             * アプリがバックグラウンドへ移ったときに代替アイコンを切り替える。
             *
             * ## 処理フロー
             * 1. [Preferences.selectedAlternateIconName] から選択中の代替アイコン名取得
             * 2. [AppSettings.alternateIconNames] に存在確認(設定内の有効なアイコンのみ対応)
             * 3. 対象アイコンの ComponentName と現在選択されているコンポーネントを比較
             * 4. 異なる場合: 新アイコンを ENABLE、現在のアイコンを DISABLE
             * 5. 変化なしの場合: スキップ(PackageManager 呼び出しを回避)
             *
             * ## 安全設計
             * - [AppSettings.alternateIconNames] に存在しない名前の場合: スキップ
             * - selectedAlternateIconName が null の場合: 早期リターン(デフォルトアイコン維持)
             */
            override fun onStop(owner: LifecycleOwner) {
                val iconName = Preferences.selectedAlternateIconName

                // 選択された代替アイコンが AppSettings に存在するか確認(設定の安全確保)
                val componentName = iconName?.let {
                    if (AppSettings.alternateIconNames.contains(it)) {
                        // Every name in alternateIconNames must match a component named
                        // MainActivity_<name> in this package.
                        ComponentName(packageName, classNamePrefix + it)
                    } else {
                        // This returns from onStop. A null or unlisted icon name leaves the
                        // launcher components untouched.
                        return
                    }
                } ?: return

                val selectedComponent = selectedComponentName()

                // 現在のアイコンが選択アイコンと異なるなら変更処理実行
                if (selectedComponent != componentName) {
                    // The new component is enabled before the current one is disabled, so at least
                    // one launcher entry stays enabled between the two calls. DONT_KILL_APP keeps
                    // the process running.
                    packageManager.setComponentEnabledSetting(
                        componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP
                    )
                    packageManager.setComponentEnabledSetting(
                        selectedComponent,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP
                    )
                }
            }
        })
    }

    /**
     * ダークモード設定を AppCompatDelegate のモード値に変換して適用する.
     *
     * - [DarkMode.ON] → MODE_NIGHT_YES (常時ダークモード)
     * - [DarkMode.OFF] → MODE_NIGHT_NO (常時ライトモード)
     * - [DarkMode.FOLLOW_SYSTEM] → MODE_NIGHT_FOLLOW_SYSTEM (システム設定に従う)
     *
     * MainActivity 作成前に呼び出すことで、Activity 起動時にモードを反映.
     */
    fun setDarkMode() {
        // The when is used as an expression, so a new DarkMode value will not compile until it is
        // mapped here.
        val darkMode = when (Preferences.darkMode) {
            DarkMode.ON -> AppCompatDelegate.MODE_NIGHT_YES
            DarkMode.OFF -> AppCompatDelegate.MODE_NIGHT_NO
            DarkMode.FOLLOW_SYSTEM -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }
        AppCompatDelegate.setDefaultNightMode(darkMode)
    }

    /**
     * 古い Preferences ファイル(Data.xml)を新しいファイル名(UserInfo.xml)にリネーム。
     *
     * リネーム条件:
     * - 旧ファイルが存在し、新ファイル(UserInfo.xml)がまだ存在しない場合のみ実行
     * - 両方のファイルが存在する場合は何もしない(上書き防止)
     */
    fun renamePreferencesFile() {
        // filesDir.parent is the app's data directory, and shared_prefs sits beside files within
        // it.
        val dataFile = File("${filesDir.parent}/shared_prefs/Data.xml")
        val newFile = File("${filesDir.parent}/shared_prefs/UserInfo.xml")

        // 旧ファイルのみ存在する場合のみリネーム実行(二重リネーム防止)
        if (dataFile.exists() && !newFile.exists()) {
            // A failed rename is not reported. Data.xml stays, UserInfo.xml is still absent, and
            // the rename is tried again on the next start.
            dataFile.renameTo(newFile)
        }
    }
}
