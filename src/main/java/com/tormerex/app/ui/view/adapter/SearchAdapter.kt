/*
 * Displays search results in a RecyclerView, drawing each item as an XGisSearchRow. Callers
 * replace the whole list through submitList, which redraws every row; onBindViewHolder then copies
 * the item's fields into whichever row is being reused.
 */
package com.tormerex.app.ui.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tormerex.app.data.dto.gis.SearchItemDTO
import com.tormerex.app.ui.view.XGisSearchRow

class SearchAdapter : RecyclerView.Adapter<SearchAdapter.ViewHolder>() {
    private val items = mutableListOf<SearchItemDTO>()

    /**
     * Replaces the contents rather than diffing, so every visible row is rebound even if only one
     * item changed; an empty list clears the view.
     */
    fun submitList(newList: List<SearchItemDTO>) {
        items.clear()
        items.addAll(newList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val row = XGisSearchRow(context)
        row.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
        return ViewHolder(row)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.view.setSearchItem(item) // ست کردن داده آیتم کنونی
        holder.view.setTitle(item.title)
        holder.view.setRegionAndNeighbourhood(item.region, item.neighbourhood)
        holder.view.setAddress(item.address)
        holder.view.showNavigationButton(true)
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(val view: XGisSearchRow) : RecyclerView.ViewHolder(view)
}
