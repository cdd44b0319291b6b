/*
 * Shows GeneralMessageDTO items as rows with sender, title, summary, date and a "seen" button that
 * appears only when the item needs the user to confirm it. ListAdapter compares each submitted
 * list against the current one using DIFF: it matches rows by id and redraws a row when its whole
 * object differs. A button click passes the item's id to the constructor callback and hides the
 * button in the row straight away.
 */
package com.tormerex.app.ui.fragment.alert

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.tormerex.app.R
import com.tormerex.app.data.dto.alert.GeneralMessageDTO
import com.tormerex.app.ui.view.XButton

class AlertAdapter(
    private val onMarkSeenClick: (id: String) -> Unit
) : ListAdapter<GeneralMessageDTO, AlertAdapter.NotifVH>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotifVH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_notif_row, parent, false)

        return NotifVH(view)
    }

    override fun onBindViewHolder(holder: NotifVH, position: Int) {
        holder.bind(getItem(position))
    }

    inner class NotifVH(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val tvSender: TextView = rootView.findViewById(R.id.tvSender)
        private val tvTitle: TextView = rootView.findViewById(R.id.tvTitle)
        private val tvMessage: TextView = rootView.findViewById(R.id.tvMessage)
        private val tvDate: TextView = rootView.findViewById(R.id.tvDate)
        private val btnSeen: XButton = rootView.findViewById(R.id.btnSeen)

        fun bind(item: GeneralMessageDTO) {

            tvSender.text = item.sender?.name
            tvTitle.text = item.title
            tvMessage.text = item.summary
            tvDate.text = "${item.time?.date} ${item.time?.time}"


            // Holders are recycled, so visibility is reset on every bind; a row reused from a
            // confirmed item would otherwise keep a stale button state.
            btnSeen.visibility = if (item.userNeedConfirm) View.VISIBLE else View.GONE
            btnSeen.setOnClickListener {
                // An item with a null id is reported as "0".
                onMarkSeenClick(item.id?:"0")
                // Hiding here gives immediate feedback before any new list arrives; the next bind
                // sets it again from userNeedConfirm.
                btnSeen.visibility = View.GONE
            }
        }
        
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<GeneralMessageDTO>() {
            override fun areItemsTheSame(oldItem: GeneralMessageDTO, newItem: GeneralMessageDTO): Boolean =
                oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: GeneralMessageDTO, newItem: GeneralMessageDTO): Boolean =
                oldItem == newItem
        }
    }
}
