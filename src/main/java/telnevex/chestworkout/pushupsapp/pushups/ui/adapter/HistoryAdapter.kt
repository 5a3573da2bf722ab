/*
 * Lists workout history entries, each row showing a formatted date and either the set description
 * or the first count. The list starts empty, and setHistories only swaps the reference, so the
 * caller notifies the adapter afterwards to redraw.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.extensions.format
import telnevex.chestworkout.pushupsapp.pushups.model.realm.History

class HistoryAdapter(private val context: Context?) : RecyclerView.Adapter<HistoryViewHolder>() {

    private var histories: List<History?> = listOf()

    fun setHistories(histories: List<History?>) {
        this.histories = histories
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        val history = histories[position]
        // Entries of type TYPE_SET show their trainingSet text, and every other type shows p1 as a
        // string.
        val pushups = if (history?.type == History.TYPE_SET) history.trainingSet else history?.p1.toString()
        // The date pattern is the finish_it_by string followed by ", HH:mm"; context must be
        // non-null here or the !! throws.
        holder.dateView.text = history?.date?.format(context, "${context!!.getString(R.string.finish_it_by)}, HH:mm")
        holder.pushupsView.text = pushups
    }

    override fun getItemCount(): Int {
        return histories.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        return HistoryViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_stat, parent, false)
        )
    }
}
