/*
 * Renders wallet transactions as rows through a ListAdapter. DIFF decides which rows changed,
 * onCreateViewHolder inflates the row layout, and VH.bind fills the title, date and time, detail,
 * signed amount and success status. Text colours follow the item's sign and success flag.
 */
package com.tormerex.app.ui.activity.wallet

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.tormerex.app.R
import com.tormerex.app.data.dto.wallet.TransactionInfoDTO
import com.tormerex.app.utils.GeneralUtil

class TransactionsAdapter :
    ListAdapter<TransactionInfoDTO, TransactionsAdapter.VH>(DIFF) {

    /**
     * Looks up its five text views once at creation, so bind does no view searches.
     */
    inner class VH(val root: View) : RecyclerView.ViewHolder(root) {
        private val tvTitle: TextView = root.findViewById(R.id.tvTitle)
        private val tvDateTime: TextView = root.findViewById(R.id.tvDateTime)
        private val tvInfo: TextView = root.findViewById(R.id.tvInfo)
        private val tvAmount: TextView = root.findViewById(R.id.tvAmount)
        private val tvStatus: TextView = root.findViewById(R.id.tvStatus)

        fun bind(item: TransactionInfoDTO) {
            tvTitle.text = item.typeName ?: ""
            // A missing date or time becomes an empty string, which leaves a single space when
            // both are null.
            tvDateTime.text = "${item.date ?: ""} ${item.time ?: ""}"
            tvInfo.text = item.detail ?: ""

            // A negative sign is money taken from the wallet.
            val sign = if (item.sign < 0) "-" else "+"
            // A sign of 0 falls into the positive branch and shows + in green.
            tvAmount.text = "$sign${GeneralUtil.numberToStringThousandSeparator(item.amount)}"
            tvAmount.setTextColor(
                ContextCompat.getColor(root.context, if (item.sign < 0) R.color.red else R.color.green)
            )

            tvStatus.text = if (item.success) "موفق" else "ناموفق"
            tvStatus.setTextColor(
                ContextCompat.getColor(root.context, if (item.success) R.color.green else R.color.red)
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.view_xtransaction_row, parent, false)
        )
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(getItem(position))
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<TransactionInfoDTO>() {
            // Rows with the same id are treated as the same transaction, so a changed entry is
            // updated in place rather than removed and reinserted.
            override fun areItemsTheSame(oldItem: TransactionInfoDTO, newItem: TransactionInfoDTO): Boolean =
                oldItem.id == newItem.id

            // Whether a row is rebound depends on TransactionInfoDTO's equals.
            override fun areContentsTheSame(oldItem: TransactionInfoDTO, newItem: TransactionInfoDTO): Boolean =
                oldItem == newItem
        }
    }
}
