/*
 * Reads and writes app-wide settings (first-open marker, explanation-seen flag, rating and chosen
 * language) in the "default" preferences file that AdUtils and UserUtils also use.
 */
package telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs

import android.content.Context
import android.content.Context.MODE_PRIVATE

object PrefUtils {
    const val PREF_FIRST_OPEN = "PREF_FIRST_OPEN"

    //keeps track of whether the explanation was opened
    const val PREF_EXPLANATION_OPEN = "PREF_EXPLANATION_OPEN"
    const val PREF_RATING = "PREF_RATING"

    fun getPrefFirstOpen(context: Context?): Int {
        // Unset means 1; like the other getters except getCustomLocale, it throws through !! on a
        // null context.
        return context?.getSharedPreferences("default",MODE_PRIVATE)!!.
        getInt(PREF_FIRST_OPEN,1)
    }

    fun setPrefFirstOpen(context: Context?, value:Int) {
        context?.getSharedPreferences("default",MODE_PRIVATE)?.edit()?.putInt(PREF_FIRST_OPEN,value)
            ?.apply()
    }

    fun getPrefExplanationOpen(context: Context?): Boolean {
        return context?.getSharedPreferences("default",MODE_PRIVATE)!!.
        getBoolean(PREF_EXPLANATION_OPEN, false)
    }

    fun setPrefExplanationOpen(context: Context?, value:Boolean?) {
        // A null value throws through !! even when the context is non-null.
        context?.getSharedPreferences("default",MODE_PRIVATE)?.edit()?.putBoolean(PREF_EXPLANATION_OPEN,value!!)
            ?.apply()
    }

    fun getCustomLocale(context: Context?): String? {
        // Unlike the other getters, this one is null-tolerant: a null context or an unset key both
        // return null, which MyContextWrapper.wrap treats as no stored language.
        return context?.getSharedPreferences("default",MODE_PRIVATE)?.getString("language", null)
    }

    fun setCustomLocale(context: Context?, value:String?) {
        // commit writes synchronously rather than through apply, so the language is on disk before
        // the caller goes on to build a localized context.
        context?.getSharedPreferences("default",MODE_PRIVATE)?.edit()?.putString("language",value)?.commit()
    }

    fun getPrefRating(context: Context?): Int {
        return context?.getSharedPreferences("default",MODE_PRIVATE)!!.
        getInt(PREF_RATING, 0)
    }

    fun setPrefRating(context: Context?, value:Int) {
        context?.getSharedPreferences("default",MODE_PRIVATE)?.edit()?.putInt(PREF_RATING,value)
            ?.apply()
    }

}
