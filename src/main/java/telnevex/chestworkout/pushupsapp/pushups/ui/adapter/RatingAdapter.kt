/*
 * Shows a leaderboard of ratings, one row per entry with place, name, pushup count, picture and a
 * VIP badge, and highlights the current user's row. setRatings only replaces the list reference,
 * so the caller notifies the adapter afterwards. Row clicks go to the listener given to
 * setListener; while that listener is null, clicks do nothing.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.extensions.visibleOrGone
import telnevex.chestworkout.pushupsapp.pushups.model.data.Rating

class RatingAdapter(
    context: Context?,
    private var mUserId: Int
) : RecyclerView.Adapter<RatingViewHolder>() {

    interface CustomItemClickListener {
        fun onItemClick(v: View, userId: Int)
    }
    /**
     * Starts empty, so getItemCount returns 0 until setRatings is called.
     */
    private var mRatings: List<Rating> = mutableListOf()
    private var listener: CustomItemClickListener? = null
    private val mContext: Context? = context

    fun setRatings(ratings: List<Rating>) {
        mRatings = ratings
    }

    override fun onBindViewHolder(holder: RatingViewHolder, position: Int) {
        val rating = mRatings[position]

        holder.placeView.text = rating.place.toString()
        holder.nameView.text = rating.name
        holder.pushupsView.text = rating.pushups.toString()
        // The picture is set straight from the rating's URI into the image view.
        holder.pictureView.setImageURI(rating.picture)


        // The badge depends only on vip == 1; any other value passes false to visibleOrGone.
        holder.vipView.visibleOrGone(rating.vip == 1)

        // A recycled row drops the highlight of the user it showed before.
        if (rating.me == 1) {
            (holder.pushupsView.parent as View).setBackgroundResource(R.drawable.rating_background)
        } else {
            (holder.pushupsView.parent as View).background = null
        }
    }

    override fun getItemCount(): Int {
        return mRatings.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RatingViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_rating, parent, false)
        val holder = RatingViewHolder(view)
        // Passes the rating's userId, not the row position.
        view.setOnClickListener { clickedView ->
            val adapterPosition: Int = holder.adapterPosition
            val rating = mRatings[adapterPosition]
            listener?.onItemClick(clickedView, rating.userId)
        }
        return holder
    }

    fun setListener(
        customItemClickListener: CustomItemClickListener?
    ) {
        this.listener = customItemClickListener
    }
}
