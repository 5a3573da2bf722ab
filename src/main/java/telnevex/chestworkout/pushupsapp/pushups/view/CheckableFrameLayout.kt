/*
 * A FrameLayout that keeps a checked flag and, while it is set, adds both the activated and
 * checked states to its drawable state, so state-list drawables can show the selection.
 */
package telnevex.chestworkout.pushupsapp.pushups.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import android.widget.FrameLayout

class CheckableFrameLayout : FrameLayout, Checkable {

    private var mChecked: Boolean = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Two extra slots are reserved because CHECKED_STATE_SET holds two states, and
        // mergeDrawableStates writes them into this array's spare room.
        val drawableState = super.onCreateDrawableState(extraSpace + 2)
        if (mChecked) {
            View.mergeDrawableStates(drawableState, CHECKED_STATE_SET)
        }
        return drawableState
    }

    override fun setChecked(checked: Boolean) {
        // Nothing happens when the value is unchanged; otherwise refreshDrawableState makes
        // onCreateDrawableState run again with the new flag.
        if (mChecked != checked) {
            mChecked = checked
            invalidate()
            refreshDrawableState()
        }
    }

    override fun isChecked(): Boolean {
        return mChecked
    }

    override fun toggle() {
        // Goes through setChecked, so toggling also refreshes the drawable state.
        isChecked = !mChecked
    }

    companion object {

        private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_activated, android.R.attr.state_checked)
    }
}
