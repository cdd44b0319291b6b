/*
 * Binds Delivery2DTO items to XDeliveryItem views, passing each view the held DeliveryViewModel
 * when it is bound; DiffCallback lets ListAdapter work out which rows changed when a new list is
 * submitted.
 */
package com.tormerex.app.ui.activity.archive

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.tormerex.app.data.dto.delivery.Delivery2DTO
import com.tormerex.app.ui.fragment.delivery.DeliveryViewModel
import com.tormerex.app.ui.view.XDeliveryItem

class DeliveryArchiveAdapter(
    private val viewModel: DeliveryViewModel
) : ListAdapter<Delivery2DTO, DeliveryArchiveAdapter.MissionViewHolder>(DiffCallback()) {

    /**
     * getItemViewType returns this for every position, so all rows share one holder kind.
     */
    private val VIEW_TYPE_XDELIVERY = 1

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE_XDELIVERY
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MissionViewHolder {
        val deliveryItem = XDeliveryItem(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        // Turns off clipping on the RecyclerView itself so item views can draw beyond their bounds
        // and into its padding; this runs again for each holder created.
        parent.clipChildren = false
        parent.clipToPadding = false
        return MissionViewHolder(deliveryItem)
    }

    override fun onBindViewHolder(holder: MissionViewHolder, position: Int) {
        val delivery = getItem(position)
        holder.view.bind(delivery, viewModel)
    }

    inner class MissionViewHolder(val view: XDeliveryItem) : RecyclerView.ViewHolder(view)

    class DiffCallback : DiffUtil.ItemCallback<Delivery2DTO>() {
        override fun areItemsTheSame(oldItem: Delivery2DTO, newItem: Delivery2DTO): Boolean =
            oldItem.id == newItem.id

        /**
         * Contents match only when session timestamps are equal (both null also counts) and ==
         * holds; a timestamp difference returns false without evaluating ==.
         */
        override fun areContentsTheSame(oldItem: Delivery2DTO, newItem: Delivery2DTO): Boolean =
            oldItem.taximeterSession?.timeStamp == newItem.taximeterSession?.timeStamp && oldItem == newItem
    }
}
