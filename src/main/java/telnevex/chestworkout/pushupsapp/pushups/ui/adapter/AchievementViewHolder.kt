/*
 * Holds the name text and icon image of one achievements row, looking both views up once when the
 * holder is created so that every bind can reuse them.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import telnevex.chestworkout.pushupsapp.pushups.R

class AchievementViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var achievementName: TextView = itemView.findViewById(R.id.textview_achievement_name)
    var achievementIcon: ImageView = itemView.findViewById(R.id.imageview_achievements)
}
