/*
 * View helpers that toggle visibility and show a snackbar anchored to the view.
 */
package telnevex.chestworkout.pushupsapp.pushups.extensions

import android.view.View

import com.google.android.material.snackbar.Snackbar

fun View.visibleOrGone(visible : Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * Unlike visibleOrGone, a view hidden here still takes up its layout space.
 */
fun View.visibleOrInvisible(visible : Boolean) {
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

fun View.snack(message: String, duration: Int = Snackbar.LENGTH_LONG) {
    val snack = Snackbar.make(this, message, duration)
    snack.show()
}
