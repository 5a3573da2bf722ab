/*
 * Caches the views of one program-day tile: the container whose background ProgressAdapter swaps
 * between the yellow and selector drawables, the day and set labels, and the image that shows a
 * lock or a check.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import telnevex.chestworkout.pushupsapp.pushups.R

class ProgressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var containerView: LinearLayout = itemView.findViewById(R.id.day_container_view)
    var dayView: TextView = itemView.findViewById(R.id.day_textview)
    var setView: TextView = itemView.findViewById(R.id.set_textview)
    var lockView: ImageView = itemView.findViewById(R.id.lock_view)
}
