/*
 * Each touch gesture becomes one Stroke that pairs its Path with a Paint built at ACTION_DOWN, so
 * later changes of colour, width or tool affect only new strokes. strokes holds what is drawn, in
 * order. undone is a stack that redo pops from, and starting a new stroke empties it. The rubber
 * is itself a stroke painted with CLEAR, so undoing it brings the erased ink back.
 */
package com.valnoto.memorandum.everyday.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * The signature board: draws strokes with the brush (colour, width) or erases them with the rubber;
 * undo/redo step through the strokes, clear removes them all. Widths are in dp.
 */
class EPaintView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private class Stroke(val path: Path, val paint: Paint)

    private val strokes = mutableListOf<Stroke>()
    private val undone = mutableListOf<Stroke>()
    /**
     * Widths are multiplied by this when a paint is created. For example, the default 14 dp brush
     * on a density-3 screen is 42 px.
     */
    private val density = resources.displayMetrics.density
    private var brushColor = Color.BLACK
    private var brushWidth = 14f
    private var rubberWidth = 10f
    private var rubber = false
    private var current: Path? = null
    private var lastX = 0f
    private var lastY = 0f

    fun useBrush() {
        rubber = false
    }

    fun useRubber() {
        rubber = true
    }

    fun setBrushColor(color: Int) {
        brushColor = color
    }

    fun setBrushStrokeWidth(width: Float) {
        brushWidth = width
    }

    fun setRubberStoreWith(width: Float) {
        rubberWidth = width
    }

    fun undo() {
        if (strokes.isNotEmpty()) undone.add(strokes.removeAt(strokes.size - 1))
        invalidate()
    }

    fun redo() {
        if (undone.isNotEmpty()) strokes.add(undone.removeAt(undone.size - 1))
        invalidate()
    }

    fun clear() {
        strokes.clear()
        undone.clear()
        invalidate()
    }

    private fun newPaint() = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        if (rubber) {
            strokeWidth = rubberWidth * density
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        } else {
            strokeWidth = brushWidth * density
            color = brushColor
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                current = Path().apply { moveTo(event.x, event.y) }
                // The path is added before it is finished and grows in place, so the stroke shows
                // while the finger moves.
                strokes.add(Stroke(current!!, newPaint()))
                undone.clear()
            }
            // Each move curves through the previous point to the midpoint between it and the new
            // one, smoothing the line between touch samples.
            MotionEvent.ACTION_MOVE -> current?.quadTo(lastX, lastY, (event.x + lastX) / 2, (event.y + lastY) / 2)
            MotionEvent.ACTION_UP -> {
                current?.lineTo(event.x, event.y)
                current = null
            }
        }
        // The previous point is saved after every event, including DOWN, so the first MOVE curves
        // from where the finger touched.
        lastX = event.x
        lastY = event.y
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        // The rubber clears strokes only, so they are drawn on a layer above the background picture.
        val layer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        strokes.forEach { canvas.drawPath(it.path, it.paint) }
        canvas.restoreToCount(layer)
    }
}
