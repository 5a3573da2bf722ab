/*
 * Renders the final days of a 21-day training program as day tiles, marking each one locked, done
 * or today and showing its set counts. setData supplies the current day number and the day list
 * together. The day number only decides which tile's click reaches the ItemClickListener
 * registered through setListener. Day numbers come from the list length, so a list of n entries is
 * treated as days 22-n through 21.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.data.TrainingSet

class ProgressAdapter(private val context: Context) : RecyclerView.Adapter<ProgressViewHolder>() {

    // interface
    interface ItemClickListener {
        fun onItemClick(day: Int)
    }

    // data
    private var sets: List<TrainingSet>? = listOf()
    /**
     * Current program day; clicks on tiles for any other day are ignored.
     */
    private var day: Int = 0

    private var listener: ItemClickListener? = null

    fun setData(day: Int, sets: List<TrainingSet>?) {
        this.day = day
        this.sets = sets
    }

    override fun onBindViewHolder(holder: ProgressViewHolder, position: Int) {

        val training = sets!![position]


        // A done value of 0 means locked, giving a yellow tile with a lock icon. A done tile shows
        // no icon when it is today and a check icon otherwise.
        if (training.done == 0) {
            holder.containerView.background = ContextCompat.getDrawable(
                context,
                R.drawable.rectangle_rounded_yellow
            )
            holder.lockView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_lock_55dp))
            holder.lockView.visibility = View.VISIBLE
        } else {
            if (training.today == 1) {
                holder.lockView.visibility = View.INVISIBLE
            } else {
                holder.lockView.visibility = View.VISIBLE
                holder.lockView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check))
            }
            holder.containerView.background = ContextCompat
                .getDrawable(context, R.drawable.progress_selector)
        }


        // the list holds the last days of a 21-day program
        holder.dayView.text = "${context.getString(R.string.day)} ${position + 1 + (21 - sets!!.size)}"

        // The last tile always reads Max. Other tiles show the X placeholder when all four counts
        // are zero, or when the day is neither done nor tomorrow, and show the set text otherwise.
        holder.setView.text = if (position == sets!!.size - 1) {
            "Max"
        } else {
            if (training.p1 == 0 && training.p2 == 0 && training.p3 == 0 && training.p4 == 0) {
                "X - X - X - X"
            } else {
                if (training.done == 0 && training.tomorrow == 0) "X - X - X - X" else training.string
            }
        }
    }

    override fun getItemCount(): Int {
        return sets!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgressViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_progress, parent, false)
        val holder = ProgressViewHolder(view)
        view.setOnClickListener {
            // Uses the same mapping as the day label: with 5 sets, position 0 is day 17 and
            // position 4 is day 21.
            val clickedDay: Int = holder.adapterPosition + (21 - sets!!.size) + 1
            if (clickedDay == day) {
                listener?.onItemClick(clickedDay)
            }
        }
        return holder
    }

    fun setListener(
        itemClickListener: ItemClickListener?
    ) {
        this.listener = itemClickListener
    }
}
