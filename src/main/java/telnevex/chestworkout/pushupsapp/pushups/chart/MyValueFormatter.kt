/*
 * Formats bar values for display: zero becomes an empty string so empty bars carry no label, and
 * other values are truncated, so 12.7 shows as 12.
 */
package telnevex.chestworkout.pushupsapp.pushups.chart

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.utils.ViewPortHandler

class MyValueFormatter : IValueFormatter {

    override fun getFormattedValue(
        value: Float,
        entry: Entry,
        dataSetIndex: Int,
        viewPortHandler: ViewPortHandler
    ): String {
        if (value == 0f) {
            return ""
        }

        return value.toInt().toString()
    }
}
