/*
 * Caches the date text, pushups text and sync image of one history row; HistoryAdapter's bind
 * fills the two text views and does not touch syncView.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import telnevex.chestworkout.pushupsapp.pushups.R

class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var dateView: TextView = itemView.findViewById(R.id.date_textview)
    var pushupsView: TextView = itemView.findViewById(R.id.pushups_textview)
    var syncView: ImageView = itemView.findViewById(R.id.sync_image)
}
