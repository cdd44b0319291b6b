/*
 * Feeds a fixed list of image URLs to a pager, one ImageView page per URL. onCreateViewHolder
 * inflates the page layout, whose root must be an ImageView for the cast to succeed.
 * onBindViewHolder has Glide load the URL at the bound position into that view.
 */
package com.tormerex.app.ui.view

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.tormerex.app.R

class XSliderBannerAdapter(private val context: Context, private val images: List<String>) :
    RecyclerView.Adapter<XSliderBannerAdapter.BannerViewHolder>() {

    inner class BannerViewHolder(val imageView: ImageView) :
        RecyclerView.ViewHolder(imageView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val imageView = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_xslider_banner_item, parent, false) as ImageView
        return BannerViewHolder(imageView)
    }

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        val imageUrl = images[position]
        Glide.with(holder.imageView.context) // استفاده از Glide برای بارگذاری تصاویر URL
            .load(imageUrl)
            .into(holder.imageView)
    }

    override fun getItemCount(): Int = images.size
}
