// Stand-in for MPAndroidChart 3.0.x, which is not served here. Written from the callers
// (ChartUtils, MyValueFormatter, StatFragment): only the members they use.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.utils.ViewPortHandler
import kotlin.math.ceil
import kotlin.math.max

/**
 * A plain bar chart: one bar per entry, centred on its x, the value label from the data's
 * formatter, the left axis from its minimum in whole steps and x labels below. It neither zooms
 * nor scrolls, and shows no description or legend.
 */
class BarChart(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    val description = Description()
    val legend = Legend()
    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()

    /** Never null: a chart without data holds data without data sets. */
    var data = BarData(emptyList())
        set(value) {
            field = value
            invalidate()
        }

    private var noDataText = "No data"
    private var drawBarShadow = false
    private var drawValueAboveBar = true
    private var drawGridBackground = false

    private val viewPortHandler = ViewPortHandler()
    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setNoDataText(text: String) {
        noDataText = text
    }

    fun setDrawBarShadow(enabled: Boolean) {
        drawBarShadow = enabled
    }

    fun setDrawValueAboveBar(enabled: Boolean) {
        drawValueAboveBar = enabled
    }

    fun setDrawGridBackground(enabled: Boolean) {
        drawGridBackground = enabled
    }

    /** This chart does not zoom. */
    fun setPinchZoom(enabled: Boolean) {
    }

    /** This chart does not scale. */
    fun setScaleEnabled(enabled: Boolean) {
    }

    /**
     * In this stub this only redraws. MPAndroidChart recomputes the axis ranges, the legend and
     * the offsets here; this stub derives everything at draw time in onDraw.
     */
    fun notifyDataSetChanged() {
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val entries = data.dataSets.flatMap { it.values }
        paint.textSize = 10 * density
        paint.color = Color.DKGRAY
        // In this stub the no-data text shows whenever there are no entries, even when data sets
        // exist. MPAndroidChart shows it only while its data is null and otherwise draws empty
        // axes.
        if (entries.isEmpty()) {
            paint.textAlign = Paint.Align.CENTER
            canvas.drawText(noDataText, width / 2f, height / 2f, paint)
            return
        }

        // Y range: from the axis minimum up to the highest value, in whole steps of at least the
        // granularity, so that about labelCount labels are drawn.
        val yMin = axisLeft.axisMinimum
        val yMax = max(entries.maxOf { it.y }, yMin + axisLeft.granularity)
        val yStep = max(axisLeft.granularity, ceil((yMax - yMin) / max(axisLeft.labelCount, 1)))
        val yTop = yMin + yStep * ceil((yMax - yMin) / yStep)
        val xMin = entries.minOf { it.x } - 0.5f
        val xMax = entries.maxOf { it.x } + 0.5f

        val left = paddingLeft + (if (axisLeft.isEnabled) paint.measureText(yTop.toInt().toString()) + 6 * density else 0f)
        val right = width - paddingRight - 4 * density
        val top = paddingTop + data.valueTextSizeDp * density + 4 * density
        val bottom = height - paddingBottom - (if (xAxis.isEnabled) paint.textSize + 6 * density else 0f)
        if (right <= left || bottom <= top) return
        fun px(x: Float) = left + (x - xMin) / (xMax - xMin) * (right - left)
        fun py(y: Float) = bottom - (y - yMin) / (yTop - yMin) * (bottom - top)

        if (drawGridBackground) {
            paint.color = Color.rgb(240, 240, 240)
            canvas.drawRect(left, top, right, bottom, paint)
        }
        if (axisLeft.isEnabled) {
            paint.textAlign = Paint.Align.RIGHT
            var y = yMin
            while (y <= yTop) {
                paint.color = Color.LTGRAY
                if (axisLeft.drawGridLines) canvas.drawLine(left, py(y), right, py(y), paint)
                paint.color = Color.DKGRAY
                canvas.drawText(y.toInt().toString(), left - 4 * density, py(y) + paint.textSize / 3, paint)
                y += yStep
            }
        }
        if (xAxis.isEnabled) {
            paint.textAlign = Paint.Align.CENTER
            val xs = entries.map { it.x }.distinct().sorted()
            val every = max(1, ceil(xs.size / max(xAxis.labelCount, 1).toFloat()).toInt())
            xs.filterIndexed { i, _ -> i % every == 0 }.forEach { x ->
                paint.color = Color.LTGRAY
                if (xAxis.drawGridLines) canvas.drawLine(px(x), top, px(x), bottom, paint)
                paint.color = Color.DKGRAY
                canvas.drawText(x.toInt().toString(), px(x), height - paddingBottom - 4 * density, paint)
            }
        }

        val halfBar = data.barWidth / 2
        paint.textSize = data.valueTextSizeDp * density
        paint.textAlign = Paint.Align.CENTER
        data.dataSets.forEachIndexed { index, dataSet ->
            dataSet.values.forEachIndexed { i, entry ->
                if (drawBarShadow) {
                    paint.color = Color.rgb(215, 215, 215)
                    canvas.drawRect(px(entry.x - halfBar), top, px(entry.x + halfBar), bottom, paint)
                }
                paint.color = dataSet.colors[i % dataSet.colors.size]
                val barTop = py(max(entry.y, yMin))
                canvas.drawRect(px(entry.x - halfBar), barTop, px(entry.x + halfBar), py(yMin), paint)
                val label = data.valueFormatter?.getFormattedValue(entry.y, entry, index, viewPortHandler)
                        ?: entry.y.toString()
                paint.color = if (drawValueAboveBar) Color.DKGRAY else Color.WHITE
                val labelY = if (drawValueAboveBar) barTop - 3 * density else barTop + paint.textSize + 2 * density
                canvas.drawText(label, px(entry.x), labelY, paint)
            }
        }
    }
}
