/*
 * Shows one address as a contact line, an optional note and, for a signed receipt, a status label
 * that can open an image. It lays out right-to-left. setAddress fills all three views from an
 * Address2DTO and hides the note and status views when they have nothing to show.
 */
package com.tormerex.app.ui.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.tormerex.app.R
import com.tormerex.app.core.dto.Address2DTO
import com.tormerex.app.utils.getActivity

class XAddressComplete @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private val icon: XFontIcon
    private val tvInfo: TextView
    private val tvNote: TextView
    private val tvState: XLabelStatus

    init {
        orientation = HORIZONTAL
        layoutDirection = View.LAYOUT_DIRECTION_RTL
        gravity = Gravity.CENTER_VERTICAL
        inflate(context, R.layout.view_xaddress_complete, this)

        icon = findViewById(R.id.iconAddress)
        tvInfo = findViewById(R.id.tvInfo)
        tvNote = findViewById(R.id.tvNote)
        tvState = findViewById(R.id.tvState)
    }

    fun setAddress(dto: Address2DTO, preText: String) {
        // For example, preText "P: ", name "N" and mobile "123" give "P: N , 123"; an empty name
        // is skipped, and a blank mobile is replaced by fixed placeholder text.
        var txt=preText
        if(!dto.personName.isNullOrEmpty())
            txt+= dto.personName + " , "
        if (!dto.personMobile.isNullOrBlank())
            txt += dto.personMobile
        else
            txt+= "مشخص نشده"
        tvInfo.text=txt
        if (dto.note.isNullOrEmpty())
            tvNote.visibility=View.GONE
        else{
            tvNote.visibility=View.VISIBLE
            tvNote.setText(dto.note)
        }
        // Each call sets a new click listener in place of the old one. A click does nothing when
        // img is blank or no activity is found.
        if (dto.signReceiptSuccess) {
            tvState.visibility=View.VISIBLE
            tvState.setText("تحویل انجام شده است (امضا)")
            tvState.setOnClickListener {
                if(!dto.img.isNullOrBlank()){
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(dto.img))
                    context.getActivity()?.startActivity(intent)
                }
            }
        } else {
            tvState.visibility=View.GONE
        }

    }
}
