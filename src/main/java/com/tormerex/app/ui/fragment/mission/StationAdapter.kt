/*
 * Binds a fixed list of stations to expandable RecyclerView rows. Each row shows the station's
 * code, name and driver count, and passes the station to onSelect when its select button is
 * tapped. A row can open a nested list of the station's drivers. The open or closed state is
 * stored on the station itself in expanded, so a recycled row restores it without animation on
 * bind, while taps animate the change.
 */
package com.tormerex.app.ui.fragment.mission

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.tormerex.app.R
import com.tormerex.app.data.dto.mission.StationInfoDTO
import com.tormerex.app.ui.view.XButton
import com.tormerex.app.ui.view.XFontIcon

class StationAdapter(
    private val context: Context,
    private val items: List<StationInfoDTO>,
    private val onSelect: (StationInfoDTO) -> Unit,
) : RecyclerView.Adapter<StationAdapter.VH>() {

    inner class VH(val root: View) : RecyclerView.ViewHolder(root) {
        private val tvTitle: TextView = root.findViewById(R.id.tvTitle)
        private val tvWaiting: TextView = root.findViewById(R.id.tvWaiting)
        private val btnSelect: XButton = root.findViewById(R.id.btnSelect)
        private val angleDown: XFontIcon = root.findViewById(R.id.angleDown)
        private val angleUp: XFontIcon = root.findViewById(R.id.angleUp)
        private val recyclerQueued: RecyclerView = root.findViewById(R.id.recyclerQueued)

        fun bind(station: StationInfoDTO) {
            // For example, code A1 and name North give "[A1] North".
            tvTitle.text = "[${station.code}] ${station.name}"
            // Appends a fixed word to the driver count.
            tvWaiting.text = "${station.totalDrivers} نفر"
            btnSelect.setOnClickListener {
                onSelect(station)
            }
            // A null expanded counts as collapsed; passing false skips the animation, so a freshly
            // bound row shows its state at once.
            if (station.expanded == true) {
                expand(station, false)
            }
            else
            {
                collapse(station, false)
            }

            // A hidden angleDown means the row is open, so a tap closes it. A closed row opens
            // only when it has at least one driver, while the angleDown icon opens it even with
            // none.
            root.setOnClickListener {
                if (angleDown.visibility == View.GONE) collapse(station, true)
                else{
                    if(station.drivers != null && station.drivers!!.isNotEmpty())
                        expand(station, true)
                }
            }
            angleDown.setOnClickListener {
                expand(station, true)
            }
            angleUp.setOnClickListener {
                collapse(station, true)
            }
        }

        /**
         * Each call builds a new StationUserAdapter and layout manager and submits the drivers, or
         * an empty list when there are none. Setting expanded keeps the row open when it is bound
         * again.
         */
        private fun expand(station: StationInfoDTO, showAnimation: Boolean = true) {
            if (showAnimation) {
                // beginDelayedTransition must run before the visibility changes below, so that
                // they animate over 100 ms.
                val transition = AutoTransition().apply { duration = 100 }
                TransitionManager.beginDelayedTransition(root as ViewGroup, transition)
            }
            angleDown.visibility = View.GONE
            angleUp.visibility = View.VISIBLE
            recyclerQueued.visibility = View.VISIBLE
            val adapter = StationUserAdapter()
            recyclerQueued.adapter = adapter
            recyclerQueued.layoutManager = LinearLayoutManager(context)
            adapter.submitList(station.drivers ?: emptyList())
            station.expanded = true
        }

        /**
         * Only hides the nested list; its adapter stays attached until the next expand replaces
         * it.
         */
        private fun collapse(station: StationInfoDTO, showAnimation: Boolean = true) {
            if (showAnimation) {
                val transition = AutoTransition().apply { duration = 100 }
                TransitionManager.beginDelayedTransition(root as ViewGroup, transition)
            }
            angleDown.visibility = View.VISIBLE
            angleUp.visibility = View.GONE
            recyclerQueued.visibility = View.GONE
            station.expanded = false
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(
            LayoutInflater.from(parent.context).inflate(R.layout.item_station_row, parent, false)
        )
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // Position indexes straight into items, whose size getItemCount reports.
        val item = items[position]
        holder.bind(item)
    }

    override fun getItemCount(): Int = items.size
}
