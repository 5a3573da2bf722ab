/*
 * A grid layout manager whose vertical and horizontal scrolling are both turned off, so the list
 * never scrolls on its own.
 */
package telnevex.chestworkout.pushupsapp.pushups.view

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

class NonScrollableGridLayoutManager(context: Context?, span: Int) : GridLayoutManager(context, span) {

    override fun canScrollVertically(): Boolean {
        return false
    }

    override fun canScrollHorizontally(): Boolean {
        return false
    }
}
