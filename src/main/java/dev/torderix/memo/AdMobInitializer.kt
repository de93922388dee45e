package dev.torderix.memo

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.libraries.ads.mobile.sdk.MobileAds
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationConfig
import org.greenrobot.eventbus.EventBus

/**
 * AdMob(Google Mobile Ads SDK) を非同期で初期化するオブジェクト.
 *
 * ### 背景
 *
 * 初期化はメインスレッド(UI スレッド)では実行せず, 新規スレッドで実行する.
 * SDK には [android.content.Context.getApplicationContext] を渡す.
 *
 * ### 初期化完了後のイベント通知
 *
 * 初期化完了コールバック内で [InitializedEvent] の EventBus 投稿を
 * メインスレッドへ post する.
 *
 * ### スレッドモデル
 *
 * - [MobileAds.initialize] の完了コールバックで [initialized] を true にする
 * - [mainHandler] 経由でメインスレッドへ投稿する
 *
 * @see MainApplication.onCreate
 * @see InitializedEvent
 */
object AdMobInitializer {

    /**
     * 初期化完了済みか. バックグラウンドスレッドから書き, 各スレッドから読む.
     *
     * `@Volatile` の visibility 保証により, 書き込みは全スレッドから即時可視.
     *
     * [private set] により設定は [initialize] 内からのみ可能.
     */
    @Volatile
    var initialized = false
        private set

    /**
     * メインスレッド Handler. [android.os.Looper.getMainLooper]() に bound され,
     * バックグラウンドスレッドから `post()` するとメインスレッドで実行される.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * AdMob を初期化する.
     *
     * 初期化は完了までブロックしない(別スレッドで起動). 完了時にアプリのミュート設定を行い,
     * [InitializedEvent] を投稿する.
     *
     * @param context コンテキスト. 実際には [android.content.Context.getApplicationContext] を
     * 使う.
     * @param appId Google AdMob アプリ ID.
     */
    fun initialize(context: Context, appId: String) {
        // initialize returns as soon as this thread starts. Callers must wait for InitializedEvent
        // or check initialized, not assume the SDK is ready on return.
        val thread = Thread {
            val applicationContext = context.applicationContext
            val config = InitializationConfig.Builder(appId).build()
            MobileAds.initialize(applicationContext, config) {
                MobileAds.setUserMutedApp(true)
                // This is set before the event is posted. A subscriber that handles
                // InitializedEvent therefore always reads initialized as true.
                initialized = true
                // The completion callback's thread is not relied on. Posting through mainHandler
                // delivers the event on the main thread either way.
                mainHandler.post {
                    EventBus.getDefault().post(InitializedEvent())
                }
            }
        }
        thread.start()
    }

    /**
     * 広告 SDK の初期化完了を示すイベント.
     *
     * ### 投稿スレッド
     *
     * メインスレッドへ `Handler.post` 経由で投稿される. リスナー側で UI 操作が安全.
     */
    class InitializedEvent
}
