/*
 * Draws a filled rounded rectangle with a drop shadow behind whatever children this frame holds.
 * The three setters store colour, radius and offset in fields and call invalidate, and onDraw
 * reads those fields on each pass into one shared Paint, so a change shows on the next frame. The
 * init block applies its own defaults, which replace the field initialisers.
 */
package com.tormerex.app.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.FrameLayout

class XShadowView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var cornerRadius = 16f
    private var fillColor: Int = Color.WHITE

    private var shadowColor: Int = 0xFF000000.toInt()
    private var shadowRadius: Float = 24f
    private var dx: Float = 0f
    private var dy: Float = 8f

    init {
        // setShadowLayer on shapes other than text is not drawn by older hardware-accelerated
        // canvases, so this view renders in a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        // A ViewGroup skips onDraw unless told otherwise, and the fill and shadow are drawn there.
        setWillNotDraw(false)
        
        setShadow(Color.GREEN, 40f, 0f, 10f)
        setFillColor(Color.BLUE)
        setCornerRadius(100f)
        setClipToOutline(false)
        setClipChildren(false)
        setClipToPadding(false)
    }

    fun setShadow(color: Int, radius: Float, offsetX: Float = 0f, offsetY: Float = 8f) {
        this.shadowColor = color
        this.shadowRadius = radius
        this.dx = offsetX
        this.dy = offsetY
        invalidate()
    }

    fun setFillColor(color: Int) {
        fillColor = color
        invalidate()
    }

    fun setCornerRadius(radius: Float) {
        cornerRadius = radius
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.color = fillColor
        paint.setShadowLayer(shadowRadius, dx, dy, shadowColor)
        // The rectangle covers the full view bounds, so the blurred, shifted shadow falls outside
        // them; with the init values (radius 40, dy 10) it can reach about 50 px below the bottom
        // edge.
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), cornerRadius, cornerRadius, paint)
    }
}
