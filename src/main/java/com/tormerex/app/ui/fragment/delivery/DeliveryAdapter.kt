/*
 * Feeds a RecyclerView with delivery rows. Each row is an XDeliveryItem built in code and bound to
 * its delivery and to the adapter's single view model. ListAdapter compares submitted lists
 * through DiffCallback. It matches rows by id and redraws a row when its taximeter session
 * timestamp or its equality changes.
 */
package com.tormerex.app.ui.fragment.delivery

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.tormerex.app.data.dto.delivery.Delivery2DTO
import com.tormerex.app.ui.view.XDeliveryItem

class DeliveryAdapter(
    private val viewModel: DeliveryViewModel
) : ListAdapter<Delivery2DTO, DeliveryAdapter.MissionViewHolder>(DiffCallback()) {

    private val VIEW_TYPE_XDELIVERY = 1

    /**
     * There is only one view type, so every position returns the same constant.
     */
    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE_XDELIVERY
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MissionViewHolder {
        val context = parent.context
        val view = XDeliveryItem(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        // Turning off clipping on the parent lets item content draw outside its bounds and
        // padding. It is set again each time a holder is created.
        parent.clipChildren = false
        parent.clipToPadding = false
        return MissionViewHolder(view)
    }

    override fun onBindViewHolder(holder: MissionViewHolder, position: Int) {
        val delivery = getItem(position)
        // Every row gets the same view model, so all item actions go to one handler.
        holder.view.bind(delivery, viewModel)
    }

    class DiffCallback : DiffUtil.ItemCallback<Delivery2DTO>() {
        override fun areItemsTheSame(oldItem: Delivery2DTO, newItem: Delivery2DTO): Boolean {
            // Two rows count as the same item when their ids are equal, even if other fields
            // differ.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Delivery2DTO, newItem: Delivery2DTO): Boolean {
            // The timestamp and the full object must both match. If both sessions are null, the
            // timestamps count as equal.
            return oldItem.taximeterSession?.timeStamp == newItem.taximeterSession?.timeStamp && oldItem == newItem
        }
    }

    inner class MissionViewHolder(
        val view: XDeliveryItem
    ) : RecyclerView.ViewHolder(view)
}
