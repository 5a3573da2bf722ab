package telnevex.chestworkout.pushupsapp.pushups.ui.activity

import android.content.pm.ActivityInfo
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.BaseContextWrappingDelegate

/**
 * This activity will be used as a base activity of the entire application. As a result, any common
 * codes must be put in this file.
 */
open class BaseActivity : AppCompatActivity() {

    private var baseContextWrappingDelegate: AppCompatDelegate? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /**
         * Allow only portrait mode
         */
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Wraps the default delegate in a BaseContextWrappingDelegate, created once and reused.
     */
    override fun getDelegate(): AppCompatDelegate {
        // Created lazily on the first call, which can come from the superclass before this class's
        // fields are used, and cached so every caller gets the same delegate.
        if (baseContextWrappingDelegate == null) {
            baseContextWrappingDelegate = BaseContextWrappingDelegate(super.getDelegate())
        }
        return baseContextWrappingDelegate!!
    }
}
