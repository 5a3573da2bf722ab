/*
 * Shows a fixed list of achievements in a RecyclerView, one row per achievement, with its icon
 * drawn in grey unless its id appears in the user's list of earned ids. Both lists are passed in
 * at construction and never replaced, so the row count is always the size of the achievements
 * list.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.adapter

import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.model.data.Achievement

class AchievementsAdapter(
    private val context: Context,
    private val achievements: List<Achievement>,
    private val userAchievement: List<Int>
) : RecyclerView.Adapter<AchievementViewHolder>() {

    override fun onBindViewHolder(holder: AchievementViewHolder, position: Int) {

        val achievement = achievements[position]

        holder.achievementName.text = achievement.getName(context)

        // The icon is looked up by a resource name built from category and quantity: categoryId 2
        // and quantity 50 give the drawable c2_d50. getIdentifier returns 0 when no drawable has
        // that name.
        context.resources.getIdentifier(
            "c${achievement.categoryId}_d${achievement.quantity}",
            "drawable", context.packageName
        ).let { drawable ->
            holder.achievementIcon.setImageResource(drawable)
        }

        //if achievement not achieved, grey him.
        if (userAchievement.indexOf(achievement.id) == -1) {
            val matrix = ColorMatrix()
            matrix.setSaturation(0F)
            val filter = ColorMatrixColorFilter(matrix)
            holder.achievementIcon.colorFilter = filter
        } else {
            // Clearing the filter is needed because holders are recycled and may still carry the
            // grey filter from an unearned row.
            holder.achievementIcon.colorFilter = null
        }
    }

    override fun getItemCount(): Int {
        return achievements.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AchievementViewHolder {
        return AchievementViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.achievements_item, parent, false)
        )
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
    }
}
