/*
 * Context helpers that read the current locale on old and new API levels, convert dp to whole
 * pixels, show a long toast, and relaunch the app before ending the process.
 */
package telnevex.chestworkout.pushupsapp.pushups.extensions

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.TypedValue
import android.widget.Toast

import java.util.Locale

import kotlin.system.exitProcess

@Suppress("DEPRECATION")
fun Context.locale(): Locale {
    // From API 24 the configuration holds a locale list, and index 0 is the primary locale.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        resources.configuration.locales[0]
    } else {
        resources.configuration.locale
    }
}
/**
 * applyDimension returns a float that toInt truncates, so 3 dp at density 1.5 gives 4.5, then 4.
 */
fun Context.dp2px(dp: Int) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics).toInt()
fun Context.showMessage(message: String?) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()

fun Context.restart(){

    val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
    startActivity(Intent.makeRestartActivityTask(launchIntent?.component))
    // The process ends here, so no code after a restart() call runs.
    exitProcess(0)
}
