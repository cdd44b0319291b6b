/*
 * Shows a list of image URLs in a ViewPager2 and can advance it on a main-thread timer. setImages
 * builds a new adapter and starts a Runnable that reposts itself. stopAutoScroll removes that
 * Runnable from the Handler, and setImages calls it first so that a repeat call does not leave the
 * old loop running.
 */
package com.tormerex.app.ui.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.tormerex.app.R

class XSliderBanner @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {
    private val viewPager: ViewPager2
    private val handler = Handler(Looper.getMainLooper())
    private var runnable: Runnable? = null
    private var adapter: XSliderBannerAdapter? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_xslider_banner, this, true)
        viewPager = findViewById(R.id.view_pager)
    }

    fun setImages(images: List<String>, autoScroll: Boolean = true, scrollDelay: Long = 3000) {
        // The timer of an earlier call goes first, so only one runs.
        stopAutoScroll()
        adapter = XSliderBannerAdapter(context, images)
        viewPager.adapter = adapter

        if (autoScroll && images.size > 1) {
            runnable = object : Runnable {
                override fun run() {
                    // Wraps from the last page back to the first: with 3 images, page 2 goes to
                    // (2+1)%3 = 0. Reposting keeps the loop going until it is removed.
                    viewPager.setCurrentItem((viewPager.currentItem + 1) % images.size, true)
                    handler.postDelayed(this, scrollDelay)
                }
            }
            handler.postDelayed(runnable!!, scrollDelay)
        }
    }

    fun stopAutoScroll() {
        runnable?.let { handler.removeCallbacks(it) }
    }
}
