// Stand-in for MPAndroidChart 3.0.x, which is not served here. Written from the callers
// (ChartUtils, MyValueFormatter, StatFragment): only the members they use.
package com.github.mikephil.charting.interfaces.datasets

import com.github.mikephil.charting.data.BarEntry

interface IBarDataSet {
    val values: List<BarEntry>
    val colors: List<Int>
}
