/*
 * Draws a single pill whose corner radius is half its height, so the ends are round. Sizes set in
 * dp are converted with the screen density at draw time, and each setter redraws.
 */
package com.valnoto.memorandum.everyday.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** Preview of the brush or rubber size: a rounded shape of the given width and height (dp), centred. */
class EShapeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#666666") }
    private var shapeWidth = 0f
    private var shapeHeight = 10f

    fun setShapeWidth(width: Float) {
        shapeWidth = width
        invalidate()
    }

    fun setShapeHeight(height: Float) {
        shapeHeight = height
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // A width of 0 or less falls back to 80% of the view's own width. For example, a view 200
        // px wide gives a 160 px pill.
        val w = if (shapeWidth > 0) shapeWidth * density else width * 0.8f
        val h = shapeHeight * density
        val left = (width - w) / 2
        val top = (height - h) / 2
        canvas.drawRoundRect(left, top, left + w, top + h, h / 2, h / 2, paint)
    }
}
