/*
 * Holds references to one rating row's place, name, push-up count, picture and VIP views for an
 * adapter to fill.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView

import telnevex.chestworkout.pushupsapp.pushups.R

class RatingDaysViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    var placeView: TextView
    var nameView: TextView
    var pushupsView: TextView
    var pictureView: SimpleDraweeView
    var vipView: TextView

    /**
     * Each view is looked up once, when the holder is created, and every later bind reuses these
     * references.
     */
    init {
        placeView = itemView.findViewById(R.id.place_textview)
        nameView = itemView.findViewById(R.id.name_textview)
        pushupsView = itemView.findViewById(R.id.pushups_textview)
        pictureView = itemView.findViewById(R.id.picture_view)
        vipView = itemView.findViewById(R.id.vip_view)
    }
}
