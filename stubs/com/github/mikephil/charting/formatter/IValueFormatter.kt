// Stand-in for MPAndroidChart 3.0.x, which is not served here. Written from the callers
// (ChartUtils, MyValueFormatter, StatFragment): only the members they use.
package com.github.mikephil.charting.formatter

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.utils.ViewPortHandler

interface IValueFormatter {
    fun getFormattedValue(value: Float, entry: Entry, dataSetIndex: Int, viewPortHandler: ViewPortHandler): String
}
