/*
 * Shows a list of offices waiting for a decision, where each row's approve and reject buttons send
 * that row's PersonDTO back through one callback along with a boolean choice. Rows are inflated
 * from item_office_new. Each holder looks up its views once, and each bind sets the name and
 * replaces both click listeners.
 */
package com.tormerex.app.ui.activity.office

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormerex.app.R
import com.tormerex.app.core.dto.PersonDTO
import com.tormerex.app.ui.view.XButton

class NewOfficeAdapter(
    private val offices: List<PersonDTO>,
    private val onAction: (PersonDTO, Boolean) -> Unit
) : RecyclerView.Adapter<NewOfficeAdapter.NewOfficeViewHolder>() {

    /**
     * Looks up the row's views once, when the holder is created, so binding a recycled row only
     * assigns text and listeners.
     */
    inner class NewOfficeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtName: TextView = itemView.findViewById(R.id.txtOfficeName)
        val txtAddress: TextView = itemView.findViewById(R.id.txtOfficeAddress)
        val btnApprove: XButton = itemView.findViewById(R.id.btnApprove)
        val btnReject: XButton = itemView.findViewById(R.id.btnReject)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): NewOfficeViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_office_new, parent, false)
        return NewOfficeViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: NewOfficeViewHolder,
        position: Int
    ) {
        // Each bind attaches new listeners that capture this position's dto, so a recycled holder
        // never reports the item it showed before.
        val dto = offices[position]

        // ---------- بایندینگ داده‌ها ----------
        holder.txtName.text = dto.name

        // ---------- Click ها ----------
        holder.btnApprove.setOnClickListener {
            onAction(dto, true) // true = approve
        }

        holder.btnReject.setOnClickListener {
            onAction(dto, false) // false = reject
        }
    }

    override fun getItemCount(): Int = offices.size
}
