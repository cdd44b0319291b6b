/*
 * Renders a delivery's options as checkbox rows under a collapsible title that counts them. update
 * rewrites the two summary items, clears and refills detailPanel with rows chosen by service type,
 * sets the title count, and then enables DeliveryDetailUpdateDialog only in the run step for
 * non-app requests. Tapping the title shows or hides the panel and forwards the click to the
 * layout's own listener.
 */
package com.tormerex.app.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.tormerex.app.R
import com.tormerex.app.data.dto.delivery.Delivery2DTO
import com.tormerex.app.ui.dialog.DeliveryDetailUpdateDialog
import com.tormerex.app.ui.view.deliveryRequest.View_XCheckBox_Row
import com.tormerex.app.utils.getActivity

class XDeliveryDetailList @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context,
    attrs, defStyle) {

    /**
     * This must run before the findViewById properties below, because initializers execute in
     * declaration order and the later init block relies on them.
     */
    init {
        inflate(context, R.layout.view_xdelivery_detail_list, this)
        clipChildren = false
        clipToPadding = false
    }

    private val xDetailStopTime: XDetailItem = findViewById(R.id.xDetailStopTime)
    private val xDetailReturn: XDetailItem = findViewById(R.id.xDetailReturn)
    private val rootDeliveryDetails: LinearLayout = findViewById(R.id.detailPanel)
    private val deliveryDetailTitle: XLabelStatus = findViewById(R.id.deliveryDetailTitle)

    @SuppressLint("ClickableViewAccessibility")
    fun update(data: Delivery2DTO) {

        xDetailStopTime.setText(
            if ((data.content?.waitingTimeMin ?: 0) <= 0) "بدون توقف" else "توقف ${data.content?.waitingTimeMin} دقیقه")
        xDetailReturn.setText ( if (data.content?.shouldReturn == true) "رفت و برگشت" else "سرویس رفت")

        // Clearing first lets update be called repeatedly without rows piling up.
        rootDeliveryDetails.removeAllViews()

        // Counts only the selected options, not every row, since the default stop row and the
        // one-way row are added without counting. A vanet2 delivery with 30 minutes, 2 helpers and
        // no return gets three rows, but the title says 2.
        var countDetail = 0

        // vanet2 lists each extra option only when it is set, while other service types always get
        // exactly one stop row.
        if (data.serviceType?.id == "vanet2") {

            if ((data.content?.waitingTimeMin ?: 0) > 0) {
                countDetail++
                rootDeliveryDetails.addView(View_XCheckBox_Row(getContext()).apply { setCheckedItem("مدت سرویس : ${data.content?.waitingTimeMin} دقیقه") })
            }

            if ((data.content?.assistanceCount ?: 0) > 0) {
                countDetail++
                rootDeliveryDetails.addView(View_XCheckBox_Row(getContext()).apply { setCheckedItem("کارگر کمکی : ${data.content?.assistanceCount} نفر") })
            }

            if (data.content?.trafficLoad == true) {
                countDetail++
                rootDeliveryDetails.addView(View_XCheckBox_Row(getContext()).apply { setCheckedItem("محموله ترافیکی (بار 6 متری) می باشد !") })
            }

            if (data.content?.glassLoad == true) {
                countDetail++
                rootDeliveryDetails.addView(View_XCheckBox_Row(getContext()).apply { setCheckedItem("محموله، بار شیشه می باشد !") })
            }

            if (data.content?.mountainRoute == true) {
                countDetail++
                rootDeliveryDetails.addView(View_XCheckBox_Row(getContext()).apply { setCheckedItem("مسیر کوهستانی می باشد !") })
            }

        } else {

            if ((data.content?.waitingTimeMin ?: 0) > 0) {
                countDetail++
                rootDeliveryDetails.addView(View_XCheckBox_Row(getContext()).apply { setCheckedItem("توقف : ${data.content?.waitingTimeMin} دقیقه") })
            } else {
                rootDeliveryDetails.addView(View_XCheckBox_Row(getContext()).apply { setCheckedItem("توقف : بدون توقف") })
            }

        }

        if (data.content?.shouldReturn == true) {
            countDetail++

            rootDeliveryDetails.addView(View_XCheckBox_Row(getContext()).apply { setCheckedItem("سفر رفت و برگشت می باشد !") })
        } else {
            rootDeliveryDetails.addView(View_XCheckBox_Row(getContext()).apply { setCheckedItem("سفر رفت (یکطرفه) می باشد !") })
        }

        if (countDetail > 0) {
            deliveryDetailTitle.setText("جزییات درخواست : $countDetail مورد")
        } else {
            deliveryDetailTitle.setText("جزییات درخواست : بدون انتخاب")
        }

        // appRequest must be exactly false, so a null value leaves the view inert, unlike
        // XDeliveryDetail. The summary items get no listener of their own.
        if (data.step?.id == "run" && data.appRequest == false) {
            setOnClickListener {DeliveryDetailUpdateDialog(getActivity(context)!!).show(data) }
        } else {
            setOnClickListener(null)
        }
    }

    /**
     * Placed after the properties so that deliveryDetailTitle is already found when the listener
     * is attached.
     */
    init {
        // Tapping the title toggles the details panel
        deliveryDetailTitle.setOnClickListener {
            rootDeliveryDetails.visibility = if (rootDeliveryDetails.visibility == VISIBLE) GONE else VISIBLE
            // performClick runs this layout's own click listener, so when update has made the view
            // editable, a title tap also opens the update dialog.
            performClick()
        }

    }

}
