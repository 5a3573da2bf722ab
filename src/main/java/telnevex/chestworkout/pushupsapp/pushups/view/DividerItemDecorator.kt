/*
 * Draws a divider drawable under RecyclerView rows, spanning the width inside the horizontal
 * padding.
 */
package telnevex.chestworkout.pushupsapp.pushups.view

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class DividerItemDecorator(private val mDivider: Drawable?) : RecyclerView.ItemDecoration() {

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight

        // No divider is drawn below the last child
        val childCount = parent.childCount - 2
        var child: View
        for (i in 0..childCount) {
            child = parent.getChildAt(i)

            val params = child.layoutParams as RecyclerView.LayoutParams

            // The divider starts just past the child's bottom margin and is as tall as the
            // drawable's intrinsic height.
            val top = child.bottom + params.bottomMargin
            val bottom = top + mDivider!!.intrinsicHeight

            mDivider.setBounds(left, top, right, bottom)
            mDivider.draw(canvas)
        }
    }
}
