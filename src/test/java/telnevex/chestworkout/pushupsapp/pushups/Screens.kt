package telnevex.chestworkout.pushupsapp.pushups

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.WorkManagerInitializer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File

/**
 * The host's part of a run: the manifest's WorkManager provider, launching activities the way the
 * system would, letting the main looper settle, and saving what each screen shows.
 */
object Screens {

    fun startHost() {
        // Retrofit picks its platform once, by the VM's name: as on a device, its callbacks then
        // run on the main looper (OkHttp reads the name later and stays on the JVM's platform).
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        retrofit2.Retrofit.Builder()
        // The name is put back at once, so only Retrofit's platform choice sees the changed value.
        System.setProperty("java.vm.name", vm)
        // The view-model factory keeps the first application in a static field; each test has its own.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        // WorkManager keeps its instance in a static field, which outlives each test's application.
        WorkManagerImpl.setDelegate(null)
        // This runs after the delegate is cleared, so WorkManager is built for this test's
        // application.
        Robolectric.setupContentProvider(WorkManagerInitializer::class.java)
    }

    fun launcherIntent(): Intent {
        val context = RuntimeEnvironment.getApplication()
        return context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    }

    /** Idles the main looper until [done] holds, letting background work (IO threads) finish. */
    fun settle(timeoutMs: Long = 5000, done: () -> Boolean = { false }) {
        // done is checked after each idle. With the default it never holds, so settle(300) always
        // spends the full 300 ms.
        val end = System.currentTimeMillis() + timeoutMs
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // The pause lets IO threads post their results before the next idle.
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    /** Waits for the next activity the app starts and hands back its intent. */
    fun nextStarted(timeoutMs: Long = 5000): Intent? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // peek leaves the intent queued, and nextStartedActivity then removes it. Each call
        // consumes one start and returns null if none came in time.
        settle(timeoutMs) { app.peekNextStartedActivity() != null }
        return app.nextStartedActivity
    }

    fun <T : Activity> launch(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<T>
        // setup() takes the activity through create, start, resume and visible.
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        settle(300)
        return activity
    }

    fun save(activity: Activity, name: String) {
        val view: View = activity.window.decorView
        // A window not yet laid out has zero size, and createBitmap throws on a zero width or
        // height. The window is laid out at screen size first.
        if (view.width == 0 || view.height == 0) {
            val metrics = activity.resources.displayMetrics
            view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory of the test run.
        val dir = File("target/screens").apply { mkdirs() }
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
