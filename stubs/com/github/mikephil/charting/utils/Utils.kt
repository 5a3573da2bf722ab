// Stand-in for MPAndroidChart 3.0.x, which is not served here. Written from the callers
// (ChartUtils, MyValueFormatter, StatFragment): only the members they use.
package com.github.mikephil.charting.utils

import android.graphics.Color

/** The chart's drawing area; callers only pass it on. */
class ViewPortHandler

object ColorTemplate {
    /** "#rrggbb" as an opaque colour. */
    @JvmStatic
    fun rgb(hex: String): Int = Color.parseColor(hex)
}
