/*
 * Returns a context, wrapped with a given theme, whose resources use the language stored in the
 * preferences, and saves the device locale's language on first use so later calls reuse it.
 */
package telnevex.chestworkout.pushupsapp.pushups.utils

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.view.ContextThemeWrapper

import java.util.Locale

import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.PrefUtils

/**
 * Override that changes the Locale of the Context.
 * Wrapping a context with this applies the language stored in the preferences,
 * falling back to the current locale's language.
 */
object MyContextWrapper: ContextThemeWrapper(){

    fun wrap(incontext: Context?, themeResId: Int): ContextThemeWrapper {
        var context = incontext
        // incontext must not be null: with null the lookup yields null and the context!! below
        // throws.
        var newLocale = PrefUtils.getCustomLocale(context)
        if(newLocale == null){
            newLocale = LocaleUtils.getCurrentLocale(context!!).language
            // The language is written once, so later calls keep it even if the device language
            // changes.
            PrefUtils.setCustomLocale(context,newLocale)
        }
        if (newLocale != null) {
            val locale: Locale = Locale(newLocale)
            val res: Resources = context!!.resources
            val config: Configuration = res.configuration
            // From API 17 the locale goes into a new configuration context, which is the one
            // wrapped and returned; older versions update the Resources configuration in place
            // instead.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(locale)
                context = context.createConfigurationContext(config)
            } else {
                config.locale = locale
                res.updateConfiguration(config, res.displayMetrics)
            }
        }
        return ContextThemeWrapper(context,themeResId)
    }
}
