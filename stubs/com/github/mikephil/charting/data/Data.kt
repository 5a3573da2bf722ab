// Stand-in for MPAndroidChart 3.0.x, which is not served here. Written from the callers
// (ChartUtils, MyValueFormatter, StatFragment): only the members they use.
package com.github.mikephil.charting.data

import android.graphics.Color
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet

open class Entry(val x: Float, val y: Float)

class BarEntry(x: Float, y: Float) : Entry(x, y)

class BarDataSet(override var values: List<BarEntry>, label: String) : IBarDataSet {
    override var colors: List<Int> = listOf(Color.GRAY)
        private set

    /** This chart draws no icons. */
    fun setDrawIcons(enabled: Boolean) {
    }

    fun setColors(vararg colors: Int) {
        this.colors = colors.toList()
    }
}

class BarData(internal val dataSets: List<IBarDataSet>) {
    var barWidth = 0.8f
    internal var valueTextSizeDp = 10f
    internal var valueFormatter: IValueFormatter? = null

    val dataSetCount: Int
        get() = dataSets.size

    fun getDataSetByIndex(index: Int): IBarDataSet = dataSets[index]

    fun setValueTextSize(size: Float) {
        valueTextSizeDp = size
    }

    fun setValueFormatter(formatter: IValueFormatter) {
        valueFormatter = formatter
    }

    /** Nothing is cached: the chart reads the values each time it draws. */
    fun notifyDataChanged() {
    }
}
