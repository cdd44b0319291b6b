/*
 * Sizes a frame that holds a ViewPager2 to the pager's tallest page. On each measure pass it
 * reaches the pager's inner RecyclerView and creates and binds a fresh view holder for every
 * adapter position. It measures each page at the given width with no height limit, then measures
 * itself at exactly the largest height found.
 */
package com.tormerex.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

class WrapContentViewPager2 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var viewPager: ViewPager2? = null

    // Height is fixed to the tallest page, measured by binding every item.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The pager is looked up lazily as the first child, because children inflated from XML are
        // added after the constructor runs.
        if (viewPager == null) {
            viewPager = getChildAt(0) as? ViewPager2
        }

        // With no pager, no adapter or zero items, maxHeight stays 0 and the frame is measured at
        // exactly 0 height.
        var maxHeight = 0
        viewPager?.let { vp ->
            val rv = vp.getChildAt(0) as RecyclerView
            val adapter = rv.adapter
            adapter?.let {
                if (it.itemCount > 0) {
                    for (i in 0 until it.itemCount) {
                        val holder = it.createViewHolder(rv, it.getItemViewType(i))
                        it.bindViewHolder(holder, i)
                        holder.itemView.measure(
                            widthMeasureSpec,
                            MeasureSpec.UNSPECIFIED
                        )
                        val h = holder.itemView.measuredHeight
                        if (h > maxHeight) maxHeight = h
                    }
                }
            }
        }
        super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY)
        )
    }
}
