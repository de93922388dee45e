package dev.torderix.memo

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The host's part of a start: the launcher intent that the package manager names. */
fun launcherIntent(): Intent {
    val app = RuntimeEnvironment.getApplication()
    return app.packageManager.getLaunchIntentForPackage(app.packageName)!!
}

/**
 * The content providers of the manifest, created as Android creates them at a process start
 * (Robolectric leaves that to the test). Among them androidx.startup's, through which
 * ProcessLifecycleOwner sends its events. That is once per process, and it follows the first
 * test's application only: a test that needs those events is the only one in its class.
 */
fun startProviders() {
    val app = RuntimeEnvironment.getApplication()
    val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
    info.providers?.forEach {
        Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)).create(it)
    }
}

/**
 * Starts the activity that the launcher intent names, as the launcher does, after the
 * process start, and lets it settle past the splash.
 */
fun launchMain(intent: Intent = launcherIntent()): ActivityController<MainActivity> {
    if (!processStarted) startProviders().also { processStarted = true }
    val app = RuntimeEnvironment.getApplication()
    val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo
    val name = info?.targetActivity ?: info?.name ?: MainActivity::class.java.name
    @Suppress("UNCHECKED_CAST")
    val controller = Robolectric.buildActivity(Class.forName(name) as Class<MainActivity>, intent).setup()
    idle(1000)
    return controller
}

private var processStarted = false

/** Opens the settings tab, as a tap on the footer does. */
fun MainActivity.openSettings(): MainActivity {
    findViewById<BottomNavigationView>(R.id.base_footer).selectedItemId = R.id.menu_footer_setting
    idle()
    return this
}

/** Whether the window is kept out of screenshots and recents. */
fun Activity.isSecure() = window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0

/** Runs the main looper for the given time, as the clock moves on. */
fun idle(millis: Long = 0) {
    val looper = shadowOf(Looper.getMainLooper())
    looper.idle()
    var left = millis
    while (left > 0) {
        looper.idleFor(Duration.ofMillis(minOf(left, 100)))
        left -= 100
    }
    looper.idle()
}

/** Every fragment that the activity holds, children included. */
fun FragmentActivity.allFragments(): List<Fragment> {
    fun walk(fragments: List<Fragment>): List<Fragment> =
        fragments.flatMap { listOf(it) + walk(it.childFragmentManager.fragments) }
    return walk(supportFragmentManager.fragments)
}

/** The shown fragment of the given type, if any. */
inline fun <reified T : Fragment> FragmentActivity.shown(): T? =
    allFragments().filterIsInstance<T>().lastOrNull { it.isAdded && !it.isHidden }

/** The activity that was started from this one, as Android would start it. */
fun Activity.startedActivity(): Intent? = shadowOf(this).nextStartedActivity
