/*
 * Fills the intent in place as a plain-text send action that shares the app name and a store link
 * built from the package name, then returns the same intent for chaining.
 */
package telnevex.chestworkout.pushupsapp.pushups.extensions

import android.content.Context
import android.content.Intent

import telnevex.chestworkout.pushupsapp.pushups.R

fun Intent.share(context: Context): Intent {
    val appName = context.getString(R.string.app_name)
    // A width of 1 never pads, so this just joins the playstore prefix and the package name.
    val url = String.format("%1s%2s", context.getString(R.string.playstore), context.packageName)

    val shareText = "$appName: $url"
    this.action = Intent.ACTION_SEND
    // The checkout_this_app resource is used as a format pattern that takes the app name.
    this.putExtra(Intent.EXTRA_SUBJECT, String.format(context.getString(R.string.checkout_this_app), context.getString(R.string.app_name)))
    this.putExtra(Intent.EXTRA_TEXT, shareText)
    this.type = "text/plain"
    return this
}
