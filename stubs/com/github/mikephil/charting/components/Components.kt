// Stand-in for MPAndroidChart 3.0.x, which is not served here. Written from the callers
// (ChartUtils, MyValueFormatter, StatFragment): only the members they use.
package com.github.mikephil.charting.components

open class ComponentBase {
    var isEnabled = true
}

class Description : ComponentBase()

class Legend : ComponentBase()

open class AxisBase : ComponentBase() {
    /** Smallest step between two labels. */
    var granularity = 1f
    var labelCount = 6
    internal var drawGridLines = true

    fun setDrawGridLines(enabled: Boolean) {
        drawGridLines = enabled
    }
}

class XAxis : AxisBase() {
    /** Labels are drawn below the bars. */
    var position = XAxisPosition.BOTTOM

    enum class XAxisPosition {
        BOTTOM
    }
}

class YAxis : AxisBase() {
    /** Labels are drawn left of the bars. */
    var position = YAxisLabelPosition.OUTSIDE_CHART
    var axisMinimum = 0f

    /** [force] (exactly [count] labels) is not kept: labels always fall on whole steps. */
    fun setLabelCount(count: Int, force: Boolean) {
        labelCount = count
    }

    enum class YAxisLabelPosition {
        OUTSIDE_CHART
    }
}
