/*
 * Shows a panel where fee-related flags for one delivery can be edited and sent as a manual price
 * update. update() stores the delivery, shows one of two flag groups depending on the service type
 * id, and fills the checkboxes from the delivery content. The button calls performUpdate(), which
 * builds a request from all five flags and sends it through the repository in the view's lifecycle
 * coroutine scope. The button does nothing until update() has been called. The button shows a
 * loading state until the call returns or throws, and a toast reports the result.
 */
package com.tormerex.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.tormerex.app.R
import com.tormerex.app.data.dto.delivery.Delivery2DTO
import com.tormerex.app.data.dto.delivery.DeliveryCalculateFeeRequestDTO
import com.tormerex.app.data.repository.Delivery2DriverArchiveRepository
import kotlinx.coroutines.launch

class XDeliveryDetailUpdate @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {


    /**
     * The five flag cards are read back through isChecked in performUpdate(). The vanet2 group
     * uses glass, traffic and mountain, and the other group uses return and service.
     */
    private val xReturnBack: XUserCard
    private val xService: XUserCard
    private val xTrafficLoad: XUserCard
    private val xGlassLoad: XUserCard
    private val xMountain: XUserCard


    private val btnUpdateRequest: XButton
    /**
     * Exactly one of these two containers is visible after update(). Before the first update()
     * they keep their layout visibility.
     */
    private val taxiPayekDetail: View
    private val vanetDetail: View

    /**
     * Holds the delivery from the last update() call. While it is null, performUpdate() does
     * nothing.
     */
    private var deliveryDTO: Delivery2DTO? = null

    /**
     * This is a public var, so it can be replaced. performUpdate() copies it when the button is
     * clicked, so replacing it later does not affect a request already launched.
     */
    var repository = Delivery2DriverArchiveRepository()

    init {
        orientation = VERTICAL
        // attachToRoot is true, so the inflated children become children of this view. That is why
        // the findViewById calls below can find them, and they must come after this line.
        LayoutInflater.from(context).inflate(R.layout.view_xdelivery_detail_update, this, true)

        xReturnBack = findViewById(R.id.xReturnBack)
        // The card image is hidden, so only its checked state is used here.
        xReturnBack.setImageVisible(false);

        xGlassLoad = findViewById(R.id.xGlassLoad)
        xGlassLoad.setImageVisible(false);

        xTrafficLoad = findViewById(R.id.xTrafficLoad)
        xTrafficLoad.setImageVisible(false);

        xMountain = findViewById(R.id.xMountain)
        xMountain.setImageVisible(false);

        xService = findViewById(R.id.xService)
        xService.setImageVisible(false);

        btnUpdateRequest = findViewById(R.id.btnUpdateRequest)
        taxiPayekDetail = findViewById(R.id.taxiPayekDetail)
        vanetDetail = findViewById(R.id.vanetDetail)

        btnUpdateRequest.setOnClickListener { performUpdate() }
    }

    fun update(delivery2DTO: Delivery2DTO) {
        this.deliveryDTO = delivery2DTO
        // Only the exact id "vanet2" selects the vanet group. A null serviceType or any other id
        // shows the taxi/payek group.
        if (delivery2DTO.serviceType?.id == "vanet2") {
            taxiPayekDetail.visibility = View.GONE
            vanetDetail.visibility = View.VISIBLE
            // When content is null the checkboxes are not touched, so they keep the state set by
            // an earlier delivery bound to this view. A null flag inside non-null content becomes
            // false.
            if (delivery2DTO.content != null) {
                xGlassLoad.isChecked = delivery2DTO.content?.glassLoad ?: false;
                xTrafficLoad.isChecked = delivery2DTO.content?.trafficLoad ?: false;
                xMountain.isChecked = delivery2DTO.content?.mountainRoute ?: false;
            }

        } else {
            taxiPayekDetail.visibility = View.VISIBLE
            vanetDetail.visibility = View.GONE
            if (delivery2DTO.content != null) {
                xReturnBack.isChecked = delivery2DTO.content?.shouldReturn ?: false;
                xService.isChecked = delivery2DTO.content?.serviceRequest ?: false;
            }
        }
    }

    private fun performUpdate() {

        deliveryDTO?.let {

            // The repository is captured once at click time, so the coroutine uses the repository
            // that was set when the button was pressed.
            val repository = this.repository

            btnUpdateRequest.setLoading(true)
            // If the view has no lifecycle owner, no request is launched. lifecycleScope runs on
            // the main dispatcher, so the toasts and button changes below happen on the UI thread.
            findViewTreeLifecycleOwner()?.lifecycleScope?.launch {

                try {


                    // The id is read from deliveryDTO when the request is sent, not from the
                    // captured value, so a later update() call changes which delivery is sent.
                    // Flags from the hidden group are sent too.
                    var request = DeliveryCalculateFeeRequestDTO(
                        deliveryId = deliveryDTO?.id,
                        shouldReturn = xReturnBack.isChecked,
                        isService = xService.isChecked,
                        trafficLoad = xTrafficLoad.isChecked,
                        glassLoad = xGlassLoad.isChecked,
                        mountainRoute = xMountain.isChecked,
                    )

                    // This call suspends the coroutine without blocking the UI. It is cancelled if
                    // the owner's lifecycle is destroyed.
                    val response = repository.updatePriceManually(
                        request
                    )

                    // Loading is cleared before either toast is shown, so both outcomes leave the
                    // button usable.
                    btnUpdateRequest.setLoading(false)

                    // On failure the server's msg is appended on a second line of the toast.
                    if (response.isNotOk()) {
                        Toast.makeText(
                            context,
                            "خطا در ارسال اطلاعات\n${response.msg}",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(
                            context,
                            "ویرایش با موفقیت انجام شد !",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                } catch (e: Exception) {
                    // Any exception thrown while building or sending the request ends here.
                    // Loading is cleared and a generic error toast is shown without details.
                    btnUpdateRequest.setLoading(false)
                    Toast.makeText(
                        context,
                        "خطا در ارسال اطلاعات",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

}
