/*
 * Shows a list of station drivers as rows. ListAdapter holds the submitted list.
 * onCreateViewHolder inflates item_station_user_row for each holder, and onBindViewHolder passes
 * the item at a position to VH.bind, which fills the number, car code and time. DIFF lets
 * ListAdapter compare a newly submitted list with the old one: it matches rows by driverId and
 * rebinds a matched row only when its item is not equal to the old one.
 */
package com.tormerex.app.ui.fragment.mission

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.tormerex.app.R
import com.tormerex.app.data.dto.mission.StationInfoDriverDTO

/**
 * Drivers queued at one station, in the order the server sends them.
 */
class StationUserAdapter :
    ListAdapter<StationInfoDriverDTO, StationUserAdapter.VH>(DIFF) {

    inner class VH(val root: View) : RecyclerView.ViewHolder(root) {
        private val tvNumber: TextView = root.findViewById(R.id.tvNumber)
        private val tvCarCode: TextView = root.findViewById(R.id.tvCarCode)
        private val tvTime: TextView = root.findViewById(R.id.tvTime)

        fun bind(item: StationInfoDriverDTO) {
            // orderIndex is shown as given, so the numbering follows the server's values rather
            // than the row position.
            tvNumber.text = item.orderIndex.toString()
            // A null driverCode shows "-", while a null arriveTime leaves the time blank.
            tvCarCode.text = item.driverCode ?: "-"
            tvTime.text = item.arriveTime ?: ""
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_station_user_row, parent, false)
        )
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(getItem(position))
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<StationInfoDriverDTO>() {
            // Rows with the same driverId count as one row, so a driver whose other fields change
            // is rebound in place rather than removed and inserted.
            override fun areItemsTheSame(oldItem: StationInfoDriverDTO, newItem: StationInfoDriverDTO): Boolean =
                oldItem.driverId == newItem.driverId

            // The DTO's own equals decides whether a matched row is rebound.
            override fun areContentsTheSame(oldItem: StationInfoDriverDTO, newItem: StationInfoDriverDTO): Boolean =
                oldItem == newItem
        }
    }
}
