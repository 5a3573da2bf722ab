/*
 * Shows pushup statistics for the month held by the view model: a bar chart with one bar per day,
 * the month's total, and a list of that month's history entries. The back and forward buttons
 * shift the month. Each new month value drops the previous data source and subscribes either to a
 * server load-state stream (non-guest) or to a local history stream (guest). Both paths end in
 * setData, which builds the chart entries and the total, and in a refresh of the history adapter.
 * The view model must be set before toggle or setData run, because both read its month value.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.utils.ColorTemplate

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.chart.ChartUtils
import telnevex.chestworkout.pushupsapp.pushups.chart.MyValueFormatter
import telnevex.chestworkout.pushupsapp.pushups.extensions.showMessage
import telnevex.chestworkout.pushupsapp.pushups.extensions.format
import telnevex.chestworkout.pushupsapp.pushups.extensions.getMaxInMonth
import telnevex.chestworkout.pushupsapp.pushups.extensions.mycapitalize
import telnevex.chestworkout.pushupsapp.pushups.extensions.visibleOrGone
import telnevex.chestworkout.pushupsapp.pushups.extensions.visibleOrInvisible
import telnevex.chestworkout.pushupsapp.pushups.model.realm.History
import telnevex.chestworkout.pushupsapp.pushups.ui.adapter.HistoryAdapter
import telnevex.chestworkout.pushupsapp.pushups.view.DividerItemDecorator
import telnevex.chestworkout.pushupsapp.pushups.view.NonScrollableGridLayoutManager
import telnevex.chestworkout.pushupsapp.pushups.viewmodel.BaseViewModel
import telnevex.chestworkout.pushupsapp.pushups.viewmodel.StatFragmentViewModel

class StatFragment : Fragment() {

    /**
     * Assigned in onViewCreated, and every later method reads the month or data from it.
     */
    private lateinit var viewModel: StatFragmentViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_stat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment itself is the owner, so the view model is tied to this fragment's scope
        // rather than the activity's.
        viewModel = ViewModelProvider(this).get(StatFragmentViewModel::class.java)
        // An empty no-data text stops the chart from drawing the library's own message while it is
        // empty.
        view.findViewById<BarChart>(R.id.chart).setNoDataText("")
        // Grey out the empty view's top drawable
        val cm = ColorMatrix()
        // Saturation 0 strips all colour and leaves only grey levels.
        cm.setSaturation(0f)
        val filter = ColorMatrixColorFilter(cm)
        val emptyView: TextView = view.findViewById(R.id.emptyView)
        // Index 1 of compoundDrawables is the top drawable. Calling mutate first means the filter
        // changes only this instance and not others that share the same drawable state.
        val drawable = emptyView.compoundDrawables[1].mutate()
        drawable.colorFilter = filter
        ChartUtils.init(view.findViewById(R.id.chart))
        view.findViewById<ImageButton>(R.id.back).setOnClickListener {
            // toggle runs after the move so the forward button is checked against the updated
            // month value.
            viewModel.move(-1)
            toggle()
        }
        view.findViewById<ImageButton>(R.id.forward).setOnClickListener {
            viewModel.move(1)
            toggle()
        }
        view.findViewById<RecyclerView>(R.id.historyRecyclerView).setHasFixedSize(true)
        view.findViewById<RecyclerView>(R.id.historyRecyclerView).layoutManager =
            NonScrollableGridLayoutManager(context, 1)
        val itemDecoration = DividerItemDecorator(
            ContextCompat.getDrawable(
                requireContext(), R.drawable.divider_inset
            )
        )
        view.findViewById<RecyclerView>(R.id.historyRecyclerView).addItemDecoration(itemDecoration)

        // Sets the forward button for the first month shown, before any month change happens.
        toggle()
        // The adapter is created before the month observer is registered, because both data
        // callbacks dereference it with !!.
        historyAdapter = HistoryAdapter(activity)
        view.findViewById<RecyclerView>(R.id.historyRecyclerView).adapter = historyAdapter

        viewModel.month.observe(viewLifecycleOwner, Observer { month ->
            view.findViewById<TextView>(R.id.month)
                .text = month?.format(context, "LLLL yyyy")?.mycapitalize()
            val cal = Calendar.getInstance()
            cal.time = month
            // The range runs from day 1 to the last day of the month. For a 30-day month, from is
            // day 1 and to is day 30. The time of day is kept from the month value.
            cal[Calendar.DATE] = 1
            val from = cal.time
            cal[Calendar.DATE] = from.getMaxInMonth()
            val to = cal.time
            // The English locale makes the yyyy-MM-dd strings sent to the server use plain ASCII
            // digits.
            val sdfDate = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            // Only the shown month's data is observed: the previous month's source is let go.
            monthData?.removeObservers(viewLifecycleOwner)
            // Guests read local history by month. Other users request the date range from the
            // server and receive load states.
            if (!viewModel.isGuest) {
                viewModel.observerServerHistory(
                    sdfDate.format(from),
                    sdfDate.format(to)
                ).also { monthData = it }.observe(viewLifecycleOwner, Observer { state ->
                    when (state) {
                        // While loading, the progress bar is shown and the chart area is hidden.
                        BaseViewModel.STATE.LOADING -> {
                            requireView().findViewById<ContentLoadingProgressBar>(R.id.loadingView)
                                .visibleOrGone(true)
                            toggleUI(false)
                        }
                        // On error the chart is rebuilt from an empty list, so it shows the empty
                        // view. The adapter is not touched.
                        BaseViewModel.STATE.ERROR -> {
                            toggleUI(true)
                            setData(emptyList())
                            context?.showMessage(getString(R.string.there_is_a_problem_try_later))
                        }
                        BaseViewModel.STATE.DONE -> {
                            toggleUI(true)
                            // On DONE the records are taken from viewModel.data, not from the
                            // state value.
                            setData(viewModel.data)
                            historyAdapter!!.setHistories(viewModel.data)
                            historyAdapter!!.notifyDataSetChanged()
                        }
                        else -> {

                        }
                    }
                })
            } else {
                // The local stream emits the history list itself, which goes straight to the chart
                // and the adapter.
                viewModel.observeHistory(month).also { monthData = it }.observe(viewLifecycleOwner, Observer {
                    setData(it)
                    historyAdapter!!.setHistories(it!!)
                    historyAdapter!!.notifyDataSetChanged()
                })
            }
        })
    }

    /**
     * true shows the chart area and hides the progress bar, and false does the reverse. The
     * summary row is set to GONE rather than INVISIBLE, so it gives up its space.
     */
    private fun toggleUI(visibility: Boolean) {
        requireView().findViewById<BarChart>(R.id.chart)
            .visibleOrInvisible(visibility)
        requireView().findViewById<TextView>(R.id.emptyView)
            .visibleOrInvisible(visibility)
        requireView().findViewById<LinearLayout>(R.id.chartSummaryView)
            .visibleOrGone(visibility)
        requireView().findViewById<CardView>(R.id.chardDataView)
            .visibleOrInvisible(visibility)
        requireView().findViewById<ContentLoadingProgressBar>(R.id.loadingView)
            .visibleOrGone(!visibility)
    }

    /**
     * Set in onViewCreated and used by both observer paths.
     */
    private var historyAdapter: HistoryAdapter? = null

    /**
     * Holds the month's current source so the next month change can remove its observers.
     */
    private var monthData: LiveData<*>? = null

    // Hides the forward button while the shown month is the current one
    private fun toggle() {
        val calCurr = Calendar.getInstance()
        val calPage = Calendar.getInstance()
        // Only year and month are compared. On 15 March, a page dated 1 March counts as the same
        // month, so forward is hidden.
        calPage.time = viewModel.month.value
        val same =
            calCurr[Calendar.YEAR] == calPage[Calendar.YEAR] && calCurr[Calendar.MONTH] == calPage[Calendar.MONTH]
        requireView().findViewById<ImageButton>(R.id.forward)
            .visibility = if (same) View.INVISIBLE else View.VISIBLE
    }

    private fun setData(histories: List<History?>?) {
        // histories must be non-null. An empty list hides the chart and the total row and shows
        // the empty view.
        if (histories!!.isEmpty()) {
            requireView().findViewById<BarChart>(R.id.chart).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.emptyView).visibility =
                View.VISIBLE
            (requireView().findViewById<TextView>(R.id.monthPushups).parent as View).visibility =
                View.GONE
        } else {
            requireView().findViewById<BarChart>(R.id.chart).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.emptyView).visibility =
                View.GONE
            (requireView().findViewById<TextView>(R.id.monthPushups).parent as View).visibility =
                View.VISIBLE
        }
        // One bar per day of the month with the sum of that day's pushups
        val entries = java.util.ArrayList<BarEntry>()
        var sum = 0
        // For each day, every history is scanned and matched by day of month only, so the list is
        // expected to hold just this month. For example, entries of 20 and 15 on the 3rd give a
        // bar at x=3 with height 35 and add 35 to sum.
        for (i in 1..viewModel.month.value!!.getMaxInMonth()) {
            var cnt = 0
            histories.forEach {
                val cal = Calendar.getInstance()
                cal.time = it?.date
                if (cal[Calendar.DATE] == i) {
                    cnt += it?.pushups!!
                }
            }
            sum += cnt
            entries.add(BarEntry((i).toFloat(), cnt.toFloat()))
        }
        requireView().findViewById<TextView>(R.id.monthPushups).text = sum.toString()
        // The left axis and the history list container show only when the total is above zero. A
        // non-empty list whose entries all have 0 pushups still hides the list.
        requireView().findViewById<BarChart>(R.id.chart).axisLeft.isEnabled =
            sum > 0
        (requireView().findViewById<RecyclerView>(R.id.historyRecyclerView).parent as View).visibility =
            if (sum > 0) View.VISIBLE else View.INVISIBLE
        // If a data set already exists, its values are replaced and the data and chart are
        // notified so the chart recomputes its ranges. Otherwise the data set is built the first
        // time.
        if (requireView().findViewById<BarChart>(R.id.chart).data != null &&
            requireView().findViewById<BarChart>(R.id.chart).data.dataSetCount > 0
        ) {
            (requireView().findViewById<BarChart>(R.id.chart).data.getDataSetByIndex(0) as BarDataSet).values =
                entries
            requireView().findViewById<BarChart>(R.id.chart).invalidate()
            requireView().findViewById<BarChart>(R.id.chart).data.notifyDataChanged()
            requireView().findViewById<BarChart>(R.id.chart).notifyDataSetChanged()
        } else {
            val dataSet = BarDataSet(entries, "")
            dataSet.setDrawIcons(false)
            // Every bar takes the one colour in MATERIAL_COLORS.
            dataSet.setColors(*MATERIAL_COLORS)
            val dataSets = ArrayList<IBarDataSet>()
            dataSets.add(dataSet)
            val data = BarData(dataSets)
            data.setValueTextSize(10f)
            // Each bar takes 0.7 of an x unit, leaving a gap between neighbouring days.
            data.barWidth = 0.7f
            data.setValueFormatter(MyValueFormatter())
            requireView().findViewById<BarChart>(R.id.chart).data = data
        }
    }

    companion object {
        /**
         * A single colour, spread into setColors, so every bar in the data set uses it.
         */
        val MATERIAL_COLORS = intArrayOf(
        ColorTemplate.rgb("#f1c40f")
        )
    }
}
