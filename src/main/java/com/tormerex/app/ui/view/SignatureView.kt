/*
 * Collects touch points into a single Path and redraws it with a stroked black paint on each
 * invalidate. getBase64 renders the same path onto a white bitmap for export. The empty flag
 * becomes false on the first ACTION_DOWN, and only clearSignature sets it back, together with
 * resetting the path. lock and unlock only decide whether onTouchEvent handles events, so the
 * drawn path survives locking.
 */
package com.tormerex.app.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.tormerex.app.utils.toBase64

/**
 * Pad that records a finger signature as one path. While locked it ignores touches.
 */
class SignatureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val path = Path()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        // Stroke width is 3 dp, so on a screen of density 2 the line is 6 pixels wide.
        strokeWidth = 3f * resources.displayMetrics.density
    }

    private var empty = true
    private var locked = false

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(path, paint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false refuses the whole gesture, so nothing is added to the path and the
        // parent can take the touch.
        if (locked) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Keeps a scrolling parent from taking the stroke.
                parent?.requestDisallowInterceptTouchEvent(true)
                path.moveTo(event.x, event.y)
                // The zero-length segment to the same point lets a single tap draw a dot through
                // the round cap.
                path.lineTo(event.x, event.y)
                empty = false
            }
            MotionEvent.ACTION_MOVE -> {
                // Batched move samples are added in order before the current point, so fast
                // strokes keep their shape instead of becoming straight chords.
                for (i in 0 until event.historySize) {
                    path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i))
                }
                path.lineTo(event.x, event.y)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                parent?.requestDisallowInterceptTouchEvent(false)
            }
            else -> return false
        }
        invalidate()
        return true
    }

    fun isEmpty(): Boolean = empty

    /**
     * The signature as a JPEG on a white background, Base64 without line breaks.
     */
    fun getBase64(): String {
        // At least 1×1, since createBitmap rejects a zero width or height, as on a view not yet
        // laid out.
        val bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        canvas.drawPath(path, paint)
        return bitmap.toBase64()
    }

    fun lock() {
        locked = true
    }

    fun unlock() {
        locked = false
    }

    fun clearSignature() {
        path.reset()
        empty = true
        invalidate()
    }
}
