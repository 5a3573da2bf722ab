/*
 * Applies one fixed look to a bar chart: values above bars, no zoom, shadows, grid background,
 * legend, description or right axis.
 */
package telnevex.chestworkout.pushupsapp.pushups.chart

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis

object ChartUtils {

    /**
     * chart must be non-null, since the !! throws otherwise.
     */
    fun init(chart: BarChart?) {
        chart!!.setDrawBarShadow(false)
        chart.setDrawValueAboveBar(true)
        chart.description.isEnabled = false
        chart.setPinchZoom(false)
        chart.setDrawGridBackground(false)
        chart.setScaleEnabled(false)
        val xl = chart.xAxis
        xl.position = XAxis.XAxisPosition.BOTTOM
        xl.setDrawGridLines(false)
        // Granularity 1 keeps x labels on whole steps, up to 15 labels.
        xl.granularity = 1f
        xl.labelCount = 15

        val leftAxis = chart.axisLeft
        // Four left-axis labels, not forced, starting at 0 in whole-number steps.
        leftAxis.setLabelCount(4, false)
        leftAxis.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
        leftAxis.axisMinimum = 0f

        leftAxis.granularity = 1f

        val rightAxis = chart.axisRight
        rightAxis.isEnabled = false

        chart.legend.isEnabled = false
    }
}
