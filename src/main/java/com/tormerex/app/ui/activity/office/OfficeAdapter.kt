/*
 * Lists offices as XUserCard rows built in code, showing name, code, an active badge and an
 * avatar, and asks for confirmation before changing an office's active state. Holders are created
 * without a layout file, and their margins, corner radius and padding are given in dp. Tapping a
 * card opens a yes/no dialog that depends on driverActive: an active office can only be
 * deactivated and an inactive one only activated, each through its own callback.
 */
package com.tormerex.app.ui.activity.office

import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.tormerex.app.R
import com.tormerex.app.core.dto.PersonDTO
import com.tormerex.app.ui.view.XUserCard
import com.tormerex.app.utils.GeneralUtil

class OfficeAdapter(
    private val offices: List<PersonDTO>,
    private val onDeactivate: (PersonDTO) -> Unit,
    private val onActivate: (PersonDTO) -> Unit
) : RecyclerView.Adapter<OfficeAdapter.OfficeViewHolder>() {

    inner class OfficeViewHolder(val card: XUserCard) : RecyclerView.ViewHolder(card)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfficeViewHolder {
        // ---------- ساخت XUserCard داینامیک ----------
        val card = XUserCard(parent.context)

        card.setIcon(ContextCompat.getString(parent.context, R.string.font_icon_edit))
        card.setCardElevation(0f)
        card.setRadius(GeneralUtil.dpToPx(8f, parent.context))

        /**
         * Each card spans the list width and takes its content height, with 4dp margins at the
         * sides and 2dp above and below.
         */
        val params = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(
            GeneralUtil.dpToPx(4f, parent.context),
            GeneralUtil.dpToPx(2f, parent.context),
            GeneralUtil.dpToPx(4f, parent.context),
            GeneralUtil.dpToPx(2f, parent.context)
        )
        card.layoutParams = params

        card.setContentPadding(
            GeneralUtil.dpToPx(12f, parent.context),
            GeneralUtil.dpToPx(4f, parent.context),
            GeneralUtil.dpToPx(12f, parent.context),
            GeneralUtil.dpToPx(4f, parent.context)
        )

        return OfficeViewHolder(card)
    }

    override fun onBindViewHolder(holder: OfficeViewHolder, position: Int) {
        val office = offices[position]

        // ---------- مقداردهی فیلدهای XUserCard ----------
        holder.card.setTitle(office.name ?: "")
        // The code falls back from driverCustomCode to driverCode and then to an empty string. For
        // example, a null custom code with driverCode A7 gives the code label followed by A7.
        holder.card.setSubTitle("کد: ${office.driverCustomCode ?: office.driverCode ?: ""}")
        holder.card.setBadge(if (office.driverActive) "فعال" else "غیرفعال")

        // The same office avatar drawable is passed as both the placeholder and the error
        // resource.
        holder.card.setImage(
            url =office.imageUrl ,
            placeholderResId = R.drawable.avatar_office,
            errorResId = R.drawable.avatar_office
        )

        // ---------- Click ----------
        holder.card.setOnClickListener {
            // The flag is read at tap time from the office captured at bind time, so a card keeps
            // offering the action for the state it was bound with until it is rebound.
            if(office.driverActive){
                // show() returns the dialog, and that dialog's window decor view is then set
                // right-to-left to match the Persian text.
                AlertDialog.Builder(holder.card.context)
                    .setMessage("آیا می‌خواهید ${office.name} غیرفعال شود؟")
                    .setPositiveButton("بله") { _, _ -> onDeactivate(office) }
                    .setNegativeButton("خیر", null)
                    .show()
                    .window?.decorView?.layoutDirection = android.util.LayoutDirection.RTL
            }else{
                AlertDialog.Builder(holder.card.context)
                    .setMessage("آیا می‌خواهید ${office.name} فعال شود؟")
                    .setPositiveButton("بله") { _, _ -> onActivate(office) }
                    .setNegativeButton("خیر", null)
                    .show()
                    .window?.decorView?.layoutDirection = android.util.LayoutDirection.RTL
            }

        }
    }

    override fun getItemCount(): Int = offices.size
}
