/*
 * Runs the app's single launch screen. onCreate handles version migration, launch maintenance,
 * theme setup, a deferred billing check and an optional splash overlay, and when the app is opened
 * from a widget it picks the memo for that widget. The activity also observes the whole-process
 * lifecycle: ON_STOP stamps stoppedAt, and ON_START asks showPasscode whether enough time has
 * passed to demand the passcode again. The duplicate-launch flag lives in the companion, so every
 * instance in the process shares it. Each billing routine builds its own client and closes it
 * either inside the restore callback or on a fixed timer.
 */
package dev.torderix.memo

import android.app.AlertDialog
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import dev.torderix.memo.activities.PassCodeActivity
import dev.torderix.memo.dialogs.SelectWidgetMemoDialogFragment
import dev.torderix.memo.dialogs.WhatsNewDialogFragment
import dev.torderix.memo.fragments.BaseFragment
import dev.torderix.memo.models.AppSettings
import dev.torderix.memo.models.Memo
import dev.torderix.memo.models.Preferences
import dev.torderix.memo.models.PurchaseManager
import dev.torderix.memo.models.RealmStore
import dev.torderix.memo.models.cornerColor
import dev.torderix.memo.models.resourceId
import dev.torderix.memo.models.setAutoSizeTitle
import dev.torderix.memo.models.setButtonColor
import dev.torderix.memo.models.updateStatusBarColor
import dev.torderix.memo.usecases.AppLaunchMaintenanceUseCase
import dev.torderix.memo.usecases.AppStatusLogUseCase
import dev.torderix.memo.usecases.AppVersionMigrationUseCase
import java.time.Duration
import java.time.Instant
import java.time.LocalTime
import java.time.ZonedDateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * アプリ起動時のメインアクティビティ.アプリ全体のライフサイクル・アップデートマイグレーション・
 * レビュー依頼など多数の初期化を担当する.
 *
 * ## 起動時の初期化フロー
 *
 * 1. **ProcessLifecycleOwner オブザーバー登録** → [onStartLifecycle] / [onStopLifecycle] を受信
 * 2. **アップデートマイグレーション** → 初回起動 / バージョン昇格時に [AppVersionMigrationUseCase] を呼び出し
 * 3. **起動時メンテナンス** → [AppLaunchMaintenanceUseCase.maintainOnLaunch]
 * 4. **フォント・カラー反映** → [updateFont] / [updateColor]
 * 5. **プレミアム/保留中購入の処理** → 50 ミリ秒遅延後にチェック
 * 6. **スプラッシュ画像** → 背景画像設定済みなら表示
 * 7. **パスコード** → [Preferences.current.usePasscode] が true なら画面キャプチャを禁止
 * 8. **ウィジェット ID 処理** → Intent にウィジェット ID がある場合は選択ダイアログを表示
 *
 * ## ライフサイクル処理の詳細
 *
 * - **onStop**: バックグラウンドへの移動時刻を記録
 * - **onPause**: [AppStatusLogUseCase] にログ出力し, ウィジェットを更新
 * - **onStart**: フォアグラウンドへの復帰 → [showPasscode] を呼び出し. onStop から所定の
 * 経過時間内であれば短時間のバックグラウンド移動で PassCodeActivity を表示しないようにする
 */
class MainActivity : AppCompatActivity(), LifecycleObserver {

    /** 最後にバックグラウンドへ遷移した時刻. null = 未遷移 */
    private var stoppedAt: Instant? = null

    /**
     * アプリ起動時の初期化処理を行う.
     *
     * ### 初期化順序
     * 1. ProcessLifecycleOwner オブザーバー登録
     * 2. アップデートマイグレーション(初期化 / バージョンアップ / 既存)
     * 3. [AppLaunchMaintenanceUseCase.maintainOnLaunch] で起動時メンテナンス
     * 4. フォント・カラー反映
     * 5. プレミアム/購入処理を50ミリ秒遅延で実行
     * 6. スプラッシュ画像表示(背景画像設定済み時)
     * 7. パスコード有効時は画面キャプチャを禁止
     * 8. ウィジェット ID 処理(Intent に ID ありの場合)
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Observing the process lifecycle, not this activity's own, means ON_START and ON_STOP
        // fire only when the whole app enters or leaves the foreground. Opening PassCodeActivity
        // or another screen of the app therefore does not stamp stoppedAt.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        // アップデートマイグレーション:初回起動 / バージョン昇格 / 既存処理
        val appVersionCode = Preferences.appVersionCode
        // Example: a stored 0 takes the first branch, and a stored 2600 takes the second. A stored
        // 2700 matches neither branch and does nothing, so each migration runs once per upgrade.
        // Any stored value other than 0 and 2700, including a higher one, counts as an update.
        when {
            appVersionCode == 0 -> {
                // 初回起動:バージョンコードを記録して初回用マイグレーションを実行
                Preferences.appVersionCode = 2700
                AppVersionMigrationUseCase.migrateInitialLaunch()
            }
            // アップデート:既存ユーザー向けマイグレーション実行後にバージョン更新 & What's New 表示
            appVersionCode != 2700 -> {
                // The old code goes in before 2700 is written, so the migration can branch on the
                // version being left. If the migration throws, the stored code stays old and the
                // migration runs again on the next launch.
                AppVersionMigrationUseCase.migrateVersionUpdate(this, appVersionCode)
                Preferences.appVersionCode = 2700
                WhatsNewDialogFragment().show(supportFragmentManager, null)
            }
            // else:すでに適用済み → 何もしない
        }

        // 起動時のメンテナンス処理
        AppLaunchMaintenanceUseCase.maintainOnLaunch()

        updateFont()
        updateColor()

        // プレミアム期限切れなら更新処理、そうでなければ保留中購入を確認
        Handler(Looper.getMainLooper()).postDelayed({
            // postDelayed on the main looper defers this until onCreate has returned and at least
            // 50 ms have passed. Exactly one branch runs: an expired premium triggers a restore,
            // and otherwise pending purchases are acknowledged.
            if (Preferences.current.isPremiumExpired) {
                renewPremium()
            } else {
                acknowledgePendingPurchases()
            }
        }, 50)

        // スプラッシュ画像:背景画像設定済みかつウィジェットからの起動でない場合
        val appWidgetId = intent.extras?.takeIf { it.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID) }
            ?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID)

        // The containsKey guard above matters because Bundle.getInt returns 0 for a missing key.
        // Without it, every normal launch would look like a widget launch with id 0 and would lose
        // the splash.
        if (AppSettings.backgroundImageNames.isNotEmpty() && appWidgetId == null) {
            showSplashImage()
        }

        // パスコード機能が有効な場合は画面のスクリーンショット・録画を禁止して
        // アプリ画面を保護する
        if (Preferences.current.usePasscode) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }

        // ウィジェットからの起動時はメモ選択ダイアログ or Premium 案内
        appWidgetId?.let {
            // id に対応する memoID があればそれをそのまま選択
            val memoId = Preferences.current.widgetMemoId(appWidgetId)

            // memoId is null when this widget has no stored memo. The Realm query then checks
            // whether a stored id still names an existing memo, since the memo may have been
            // deleted after the widget was set up.
            memoId?.let {
                val existMemo = RealmStore.realm
                    .query(Memo::class, "id == $0", memoId).first().find()

                existMemo?.let {
                    Preferences.selectedMemoId = memoId
                    // This return leaves onCreate entirely, so a widget whose memo still exists
                    // skips both the premium notice and the selection dialog.
                    return
                }
            }

            // memoId に対応するメモが存在しない場合はメモ選択へ進む

            // Premium でないとき、既存メモが設定されたウィジェットが 2 つ以上あればメッセージ表示
            val manager = AppWidgetManager.getInstance(this)
            // Counts placed widgets whose stored memo id still resolves to a Realm memo. Widgets
            // with no stored id, or whose memo is gone, are excluded.
            val widgetIdsWithMemo = manager
                .getAppWidgetIds(ComponentName(this, MemoAppWidget::class.java))
                .filter { placedWidgetId ->
                    val placedMemoId = Preferences.current.widgetMemoId(placedWidgetId)
                    placedMemoId?.let {
                        val existMemo = RealmStore.realm
                            .query(Memo::class, "id == $0", placedMemoId).first().find()
                        existMemo?.let {
                            return@filter true
                        }
                    }
                    false
                }

            // Example: the launching widget reached this point without an existing memo, so it is
            // never in the list. With two other widgets already showing memos, the size is 2, and
            // a user without premium gets the notice instead of the picker. Premium users always
            // reach the picker.
            if (widgetIdsWithMemo.size >= 2 && !Preferences.current.boughtPremium) {
                val dialog = AlertDialog.Builder(this)
                    .setAutoSizeTitle(getString(R.string.premium_widget_title))
                    .setMessage(getString(R.string.premium_widget_message))
                    .setNegativeButton(android.R.string.ok, null)
                    .create()
                dialog.setButtonColor()
                dialog.show()

                return
            }

            // ウィジェットに表示するメモを選択
            SelectWidgetMemoDialogFragment.newInstance(appWidgetId)
                .show(supportFragmentManager, null)
        }
    }

    /**
     * 一時停止時に状態をログに記録し, 配置済みの全ウィジェットを更新する.
     */
    override fun onPause() {
        super.onPause()

        // Runs on every pause, not only when leaving the app. Widgets are therefore redrawn
        // whenever this activity loses the foreground, for example when PassCodeActivity covers
        // it.
        val manager = AppWidgetManager.getInstance(this)
        val memoAppWidgetId = manager.getAppWidgetIds(
            ComponentName(this, MemoAppWidget::class.java)
        )
        // The log receives only the number of placed widgets, read from the same array that drives
        // the updates below.
        AppStatusLogUseCase.logOnPause(this, memoAppWidgetId.size)
        memoAppWidgetId.forEach { updateAppWidget(this, manager, it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each instance is added in onCreate, so it leaves the process lifecycle with its end.
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
    }

    /**
     * ステータスバー色を現在テーマに合わせて更新する.
     */
    fun updateColor() {
        updateStatusBarColor()
    }

    /**
     * アプリの表示フォントを選択済み ID に基づいて適用する.
     */
    fun updateFont() {
        val font = Preferences.appFont
        setTheme(font.styleId())
    }

    /**
     * Companion state belongs to the process, not to one activity. The duplicate guard therefore
     * holds even when MainActivity is recreated, while stoppedAt starts fresh with each instance.
     */
    companion object {
        /** パスコード表示中かどうか(重複防止) */
        var isPassCodeShown: Boolean = false
    }

    /**
     * Play Store のレビュー依頼ダイアログを表示する.
     *
     * ## 動作フロー
     * 1. 現在時刻を [Preferences.reviewAlertShownAt] に記録
     * 2. [ReviewManagerFactory] → [ReviewManager.requestReviewFlow] でレビューフロー取得
     * 3. 成功時に [ReviewManager.launchReviewFlow] を呼び出し
     *
     */
    fun showReviewAlert() {
        // The timestamp is written before the request, so a flow that fails or never shows still
        // counts as shown.
        Preferences.reviewAlertShownAt = ZonedDateTime.now()

        val manager = ReviewManagerFactory.create(this)

        manager.requestReviewFlow().addOnCompleteListener { task ->
            // レビューフローの取得成功を確認 → launchReviewFlow で表示
            // 失敗時は何もしない(通知なし)
            if (task.isSuccessful) {
                // A successful task with a null result ends silently, the same way a failed task
                // does.
                val reviewInfo = task.result ?: return@addOnCompleteListener
                manager.launchReviewFlow(this, reviewInfo).addOnCompleteListener {
                    // 結果は使用しない
                }
            }
        }
    }

    /**
     * フォアグラウンド移動時にパスコード画面を表示するか判定する.
     *
     * - すでに表示中の場合 → スキップ([isPassCodeShown] フラグで重複防止)
     * - usePasscode が無効 → スキップ
     * - [stoppedAt] が null → PassCodeActivity を表示
     * - 経過時間 &lt; [Preferences.passcodeGracePeriodMinutes] → 短時間のバックグランド移動でスキップ
     * - 経過時間 &ge; [Preferences.passcodeGracePeriodMinutes] → PassCodeActivity を表示
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStartLifecycle() {
        showPasscode()
    }

    /**
     * PassCodeActivity を表示すべきかの条件分岐処理.
     *
     * - すでに表示中なら何もしない
     * - パスコード機能が無効なら何もしない
     * - 最後のバックグラウンド遷移から所定時間内なら何もしない
     *
     */
    fun showPasscode() {
        // すでに表示中・パスコード無効・猶予時間内ならスキップ
        if (isPassCodeShown || !Preferences.current.usePasscode) return

        val stoppedAt = stoppedAt
        // Example with a grace period of 5 minutes: a stop 3 minutes ago gives 3 < 5, so the
        // method returns. A stop 6 minutes ago falls through and shows the passcode. A null
        // stoppedAt means this instance has never seen a stop, so the passcode is shown.
        if (stoppedAt != null && Duration.between(stoppedAt, Instant.now()) < Duration.ofMinutes(Preferences.passcodeGracePeriodMinutes.toLong())) return

        // The flag is set before startActivity, so a second ON_START arriving before
        // PassCodeActivity appears cannot launch it twice.
        isPassCodeShown = true
        val intent = Intent(this, PassCodeActivity::class.java)
        startActivity(intent)
    }

    /**
     * バックグラウンド遷移時に遷移時刻を記録する.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStopLifecycle() {
        // Instant keeps the elapsed-time check independent of time zone and of local clock-format
        // changes. The value lives only in this instance.
        stoppedAt = Instant.now()
    }

    /**
     * スプラッシュ画像を ContentView に追加してアニメーション付きで表示する.
     *
     * ## 実装手順
     * 1. コンテンツ領域(android.R.id.content)に子ViewとしてSplash画像を追加
     * 2. 0.5→1.0 へのアルファアニメーションで出現演出
     * 3. システムステータスバーを非表示(フルスクリーン化)
     * 4. 600ms後にアルファ 1→0 、200ms後に View 削除
     * 5. ステータスバーを復元
     *
     */
    private fun showSplashImage() {
        // コンテンツ領域を取得
        val content = findViewById<FrameLayout>(android.R.id.content)

        // 設定からランダムな背景画像名を取得(複数設定時はランダム選択)
        val resourceId = resourceId(AppSettings.randomImageName)

        // スプラッシュ Viewの生成
        val splashView = LayoutInflater.from(this)
            .inflate(R.layout.view_splash, null)
        // The overlay is added as the last child of the content FrameLayout, so it draws above the
        // inflated activity layout until it is removed.
        content.addView(splashView)

        // 初期背景色は赤 -> 画像の隅の色で上書き
        splashView.setBackgroundColor(Color.RED)

        // 画像の隅の色を背景色として設定
        val backgroundColor = cornerColor(resourceId)
        splashView.setBackgroundColor(backgroundColor)

        // 背景画像設定
        val imageView = splashView.findViewById<ImageView>(R.id.splash_view_image)
        // Scale type and image come from AppSettings, so the splash shows the same image handling
        // as the configured background.
        imageView.scaleType = AppSettings.scaleType
        imageView.setImageResource(resourceId)
        // アルファアニメーション:0.5->1.0 0.2 秒
        imageView.alpha = 0.5F
        // Timeline from this point: the image fades in over 0–200 ms. At 600 ms the whole overlay
        // starts fading and the status bar returns. At 800 ms the view is removed.
        imageView.animate().alpha(1.0F).setDuration(200)

        // 著作権テキストの設定(AppSettings の既定値が nullable)
        AppSettings.copyright?.let {
            val textView = splashView.findViewById<TextView>(R.id.splash_view_copyright)
            textView.text = it
        }

        // ロゴ・著作権画像(AppSettings の既定値が nullable)
        AppSettings.logoResourceId(this)?.let {
            splashView.findViewById<ImageView>(R.id.splash_view_logo)
                .setImageResource(it)
        }
        AppSettings.copyrightResourceId(this)?.let {
            splashView.findViewById<ImageView>(R.id.splash_view_copyright_image)
                .setImageResource(it)
        }

        // システムステータスバーを非表示(API30+は WindowInsetsController、未満は systemUiVisibility)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // insetsController may be null, and the safe call then leaves the status bar as it is.
            window.insetsController?.hide(WindowInsets.Type.statusBars())
        } else {
            @Suppress("DEPRECATION")
            run {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
            }
        }

        // アニメーション付きフェードアウトと View 削除を順序実行
        CoroutineScope(Dispatchers.Main).launch {
            // 600 ミリ秒表示
            delay(600)
            splashView.apply {
                // 200 ミリ秒でフェードアウト
                animate().alpha(0.0F).setDuration(200)
            }

            // ステータスフラグを元に戻す
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.insetsController?.show(WindowInsets.Type.statusBars())
            } else {
                @Suppress("DEPRECATION")
                run {
                    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                }
            }

            // フェードアウト後に View を取り除く
            delay(200)
            // The 200 ms wait matches the fade duration, so the view is detached just as it
            // becomes transparent. Removing it earlier would cut the fade short.
            content.removeView(splashView)
        }
    }


    // 起動時点で未承認の購入を確認する

    /**
     * 未承認の購入を確認して承認し, アプリ内状態に反映する.
     *
     * ## 処理フロー
     * 1. [PurchaseManager.buildClient] で Billing Client を生成
     * 2. [PurchaseManager.startConnection] で Billing Client 接続確立
     * 3. [PurchaseManager.checkPendingPurchases] で未承認の購入を確認
     * 4. 各 Purchase について承認後:
     *  - プロダクト ID を確認(広告除去 or Premium)
     *  - 該当するプロダクト ID なら Preferences 更新 + EventBus 通知
     *  - 不要ならスキップ
     * 5. 接続後 10 秒で Billing Client 接続を終了
     */
    private fun acknowledgePendingPurchases() {
        // Each call builds its own client, which only the timer below closes.
        val billingClient = PurchaseManager.buildClient(this) { }
        PurchaseManager.startConnection(billingClient) {
            PurchaseManager.checkPendingPurchases(billingClient) { purchase ->
                PurchaseManager.acknowledge(billingClient, purchase) {
                    // Only the first product id of a purchase is matched. A purchase with no
                    // products yields null and falls to the else branch, so it is acknowledged
                    // without changing preferences.
                    when (purchase.products.firstOrNull()) {
                        AppSettings.hideAdProductId -> {
                            Preferences.hasPurchasedAdRemoval = true
                            // 広告表示状態の変更を通知
                            EventBus.getDefault().post(BaseFragment.HideAdStatusChangedEvent())
                        }

                        // Worked example: a purchase at 14:30 on day D gives D plus one month plus
                        // three days at 14:30. It is then moved to 00:00 of that day and one
                        // minute is subtracted, so expiry is 23:59 on D plus one month plus two
                        // days. plusMonths clamps to the last valid day when the next month is
                        // shorter.
                        AppSettings.premiumProductId -> {
                            // 有効期限を 1 か月と 3 日後の日付の前日 23:59 に設定
                            Preferences.premiumExpiresAt = ZonedDateTime.now()
                                .plusMonths(1)
                                .plusDays(3)
                                .with(LocalTime.MIDNIGHT)
                                .minusMinutes(1)
                            // 広告表示状態の変更を通知
                            EventBus.getDefault().post(BaseFragment.HideAdStatusChangedEvent())
                        }

                        else -> {}
                    }
                }
            }
            // 10 秒後に接続を終了する
            Handler(Looper.getMainLooper()).postDelayed({
                // The timer starts when the connection callback runs, so the client stays open
                // 10000 ms from connection, however many purchases were processed.
                billingClient.endConnection()
            }, 10000)
        }
    }


    /**
     * 期限が切れた Premium を更新する.
     *
     * ## 処理フロー
     * 1. [PurchaseManager.buildClient] で Billing Client を生成
     * 2. [PurchaseManager.startConnection] で Billing Client 接続確立
     * 3. [PurchaseManager.restorePremium] で Premium の期限を取得
     * 4. 取得した期限で [Preferences.premiumExpiresAt] を更新して Billing Client 接続終了
     *
     */
    private fun renewPremium() {
        val billingClient = PurchaseManager.buildClient(this) { }
        // Unlike acknowledgePendingPurchases, the connection closes inside the restore callback,
        // so it stays open until restorePremium reports an expiry value.
        PurchaseManager.startConnection(billingClient) {
            // Premium 復元(期限切れ後の再有効化処理)
            PurchaseManager.restorePremium(billingClient) { restoredPremiumExpiresAt ->
                Preferences.premiumExpiresAt = restoredPremiumExpiresAt
                // Billing Client 接続を終了してリソースを解放
                billingClient.endConnection()
            }
        }
    }
}
