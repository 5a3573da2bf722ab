package telnevex.chestworkout.pushupsapp.pushups.utils

import android.content.Context

import java.util.Locale

import telnevex.chestworkout.pushupsapp.pushups.extensions.locale

object LocaleUtils {

    /**
     * The locale of the context's current configuration (its primary locale from API 24).
     */
    fun getCurrentLocale(context: Context): Locale {
        // Callers get one locale without checking the API level themselves; the locale() extension
        // decides which configuration field to read.
        return context.locale()
    }
}
