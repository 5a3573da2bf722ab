/*
 * Shows a leaderboard ranked by streak, with the same row layout as the pushup rating but with the
 * count column holding each user's longest run of days in a row. setRatings swaps the list
 * reference without notifying, so the caller refreshes the view. Clicks report the clicked view
 * and that row's userId to the listener set through setListener.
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

class RatingDaysAdapter(
    context: Context?,
    private var mUserId: Int
) : RecyclerView.Adapter<RatingDaysViewHolder>() {

    interface CustomItemClickListener {
        fun onItemClick(v: View, userId: Int)
    }

    /**
     * Empty until setRatings is called, so getItemCount is 0 until then.
     */
    private var mRatings: List<Rating> = mutableListOf()

    private var listener: CustomItemClickListener? = null

    private val mContext: Context? = context

    fun setRatings(ratings: List<Rating>) {
        mRatings = ratings
    }

    override fun onBindViewHolder(holder: RatingDaysViewHolder, position: Int) {
        val rating = mRatings[position]

        holder.placeView.text = rating.place.toString()
        holder.nameView.text = rating.name
        // The pushups view of item_rating is reused here for the maxDaysInRow value.
        holder.pushupsView.text = rating.maxDaysInRow.toString()
        holder.pictureView.setImageURI(rating.picture)


        // The VIP badge follows vip == 1 only.
        holder.vipView.visibleOrGone(rating.vip == 1)

        // The background is set only for the user's own row and cleared on rebind for others.
        if (rating.me == 1) {
            (holder.pushupsView.parent as View).setBackgroundResource(R.drawable.rating_background)
        } else {
            (holder.pushupsView.parent as View).background = null
        }
    }

    override fun getItemCount(): Int {
        return mRatings.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RatingDaysViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_rating, parent, false)
        val holder = RatingDaysViewHolder(view)
        view.setOnClickListener { clickedView ->
            val adapterPosition: Int = holder.adapterPosition
            // The position is read when the click happens, so the userId comes from whichever
            // rating sits there then, not from the one bound earlier.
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
