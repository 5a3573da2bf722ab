/*
 * Stores ad and subscription flags in the shared "default" preferences file and combines them into
 * a single VIP check.
 */
package telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs

import android.content.Context
import android.content.Context.MODE_PRIVATE

object AdUtils {
    const val PREF_HAS_ADS = "PREF_HAS_ADS"
    const val PREF_HAS_SUB = "PREF_HAS_SUB"

    fun hasAds(context: Context?): Boolean {
        // Defaults to true, so a fresh install shows ads; a null context makes the !! throw, while
        // the setters silently do nothing.
        return context?.getSharedPreferences("default", MODE_PRIVATE)!!
            .getBoolean(PREF_HAS_ADS, true)
    }

    fun setHasAds(context: Context?, value: Boolean) {
        context?.getSharedPreferences("default", MODE_PRIVATE)?.edit()?.putBoolean(
            PREF_HAS_ADS,
            value
        )
            ?.apply()
    }

    fun hasSub(context: Context?): Boolean {
        return context?.getSharedPreferences("default", MODE_PRIVATE)!!
            .getBoolean(PREF_HAS_SUB, false)
    }

    fun setHasSub(context: Context?, value: Boolean) {
        context?.getSharedPreferences("default", MODE_PRIVATE)?.edit()?.putBoolean(
            PREF_HAS_SUB,
            value
        )
            ?.apply()
    }

    /**
     * True only with no subscription and ads still enabled: a subscriber, or a user whose ads flag
     * was cleared, counts as VIP.
     */
    fun isNotVIP(context: Context?): Boolean{
        return !hasSub(context) && hasAds(context)
    }

}
