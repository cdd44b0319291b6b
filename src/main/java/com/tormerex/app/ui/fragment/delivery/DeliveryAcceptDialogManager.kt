/*
 * Shows pending delivery offers one at a time in a single full-screen dialog that is built once
 * and reused. Plain deliveries (keyed by deliveryId) and app requests (keyed by listenDeliveryId)
 * share one queue; show() takes its head, loads the details on the IO dispatcher and then fills
 * the form on the main thread. remove and removeAppReq switch the item on screen to the "lost"
 * panel when it matches. start must run before any other call, because viewModel is lateinit.
 * Dismissing drops queued app requests but keeps plain deliveries for the next opening.
 */
package com.tormerex.app.ui.fragment.delivery

import android.app.Activity
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.tormerex.app.R
import com.tormerex.app.core.dto.IdDTO
import com.tormerex.app.data.dto.autoassign.AADriverAssignDeliveryDTO
import com.tormerex.app.data.dto.delivery.Delivery2DTO
import com.tormerex.app.ui.view.XButton
import com.tormerex.app.ui.view.XDeliveryForm
import com.tormerex.app.ui.view.XDialog
import com.tormerex.app.ui.view.XLabelStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * layoutInit turns true on the first show(), and the view fields below are set only then, so code
 * that reads them checks layoutInit first.
 */
class DeliveryAcceptDialogManager(private val activity: Activity) {
    private val inflater: LayoutInflater by lazy { LayoutInflater.from(activity) }
    private var xDialog: XDialog? = null

    /**
     * True from show() until dismiss(); show() builds and shows a new XDialog only while this is
     * false, and otherwise reuses the open one.
     */
    private var isShowing = false
    var layoutInit = false
    private lateinit var aaDriverAssignDeliveryDTO: AADriverAssignDeliveryDTO
    private lateinit var currentDelivery2DTO: Delivery2DTO
    /**
     * The item on screen has already been removed from the queue, so the duplicate checks in add
     * and addAppReq compare against it separately.
     */
    var currentShownItem: RequestQueueModel? = null

    /**
     * Plain deliveries go in at index 0 and app requests at the end; for example add("a",false),
     * add("b",false), addAppReq("x",0,false) gives [b, a, x].
     */
    var queue = mutableListOf<RequestQueueModel>()
    private lateinit var viewModel: DeliveryViewModel


    private lateinit var contentView: View
    private lateinit var progressBar: ProgressBar
    private lateinit var xDeliveryForm: XDeliveryForm

    private lateinit var layoutAcceptReject: View
    private lateinit var layoutOkNext: View
    private lateinit var layoutLost: View


    private lateinit var btnReject: XButton
    private lateinit var btnAccept: XButton

    private lateinit var btnAcceptAppReq: XButton
    private lateinit var btnNextAppReq: XButton

    private lateinit var btnNextDelivery: XButton

    private lateinit var xTotalMissions: XLabelStatus

     /**
      * Reading viewModel before this assignment throws UninitializedPropertyAccessException.
      */
     fun start(viewModelData: DeliveryViewModel) {
       viewModel=viewModelData
     }

    fun open() {
        if(!isShowing) show()
    }

    /**
     * Fills the queue without showing after each item, then opens the dialog once; app ids that
     * are null, empty or "0" are skipped, and deliveries with a null id are queued as "0".
     */
    fun assignLoaded() {
        for (item in viewModel.assignListApp) {
            if (item != null && item.isNotEmpty() && item != "0") addAppReq( item,0,false)
        }
        viewModel.assignListApp.clear()
        // The !! throws if assignList has no value yet.
        for (item in viewModel.assignList.value!!) {
            add(item.id ?: "0",false)
        }

        if(!isShowing) show()
        updateMissionCount()

    }

    /**
     * An empty id is logged but not queued, and an id that is already queued or on screen is
     * ignored; with withShow the dialog opens if closed and the count is refreshed even when
     * nothing was added.
     */
    fun add(deliveryId: String,withShow: Boolean=true) {
        Log.i("add", deliveryId)
        if(deliveryId.isEmpty()) return
        if(queue.none { deliveryId == it.deliveryId }) {
            if(currentShownItem?.deliveryId != deliveryId)
                queue.add(0, RequestQueueModel(deliveryId = deliveryId, appReq = false))
        }
        if(withShow){
            if(!isShowing) show()
            updateMissionCount()
        }
    }

    /**
     * The lost panel appears only when the shown item is a plain delivery with this id; the queue
     * is purged either way.
     */
    fun remove(deliveryId: String) {
        Log.i("remove", deliveryId)
        if (currentShownItem != null&&!currentShownItem!!.appReq) {
            if(currentShownItem!!.deliveryId==deliveryId) showLost()
        }
        queue.removeAll { it.deliveryId == deliveryId }
        updateMissionCount()
    }

    /**
     * score is only logged; when the id is already on screen nothing is queued and, unlike add,
     * the dialog is not opened or counted.
     */
    fun addAppReq(listenDeliveryId: String, score: Int,withShow: Boolean=true) {
        Log.i("addAppReq", listenDeliveryId + "," + score)
        if(listenDeliveryId.isEmpty()) return
        if (queue.any { listenDeliveryId == it.listenDeliveryId }) return
        if(currentShownItem?.listenDeliveryId != listenDeliveryId) {
            queue.add(RequestQueueModel(listenDeliveryId = listenDeliveryId, appReq = true))
           if(withShow){
               if(!isShowing) show()
               updateMissionCount()
           }

        }
    }

    /**
     * Same as remove, but matches app requests by listenDeliveryId.
     */
    fun removeAppReq(listenDeliveryId: String) {
        Log.i("removeAppReq", listenDeliveryId)
        if (currentShownItem != null&&currentShownItem!!.appReq) {
            if(currentShownItem!!.listenDeliveryId==listenDeliveryId) showLost()
        }
        queue.removeAll { it.listenDeliveryId == listenDeliveryId }
        updateMissionCount()
    }

   /**
    * Only stored and cleared by startListen and stopListen.
    */
   var driverListenId: String? = null
    fun startListen(_driverListenId: String?) {
         driverListenId = _driverListenId
    }

    fun stopListen() {
        driverListenId = null
    }


    fun cancelAutoAssignAppReq() {
        Log.i("cancelAutoAssignAppReq", "remove")
    }


    /**
     * Hides both button rows and shows the lost panel; before inflation or with nothing on screen
     * it only refreshes the count.
     */
    private fun showLost() {
        if (layoutInit) {
            if (currentShownItem != null) {
                layoutOkNext.visibility = View.GONE
                layoutAcceptReject.visibility = View.GONE
                layoutLost.visibility = View.VISIBLE
                // Clearing the shown item keeps later remove calls from matching it again.
                progressBar.visibility = View.GONE
                currentShownItem = null
            }
        }
        updateMissionCount()
    }

    /**
     * Pops the head of the queue, or closes the dialog when the queue is empty; the next buttons
     * and reject call this again to move on.
     */
    private fun show() {
        if (queue.size <= 0) {
            dismiss()
            return
        }
        currentShownItem = queue.first()
        queue.removeAt(0)

        val isAppReq = currentShownItem?.appReq ?: false

        // Inflation and the listeners set in this block happen once per manager.
        if (!layoutInit) {
            layoutInit = true

            contentView = inflater.inflate(R.layout.dialog_delivery, null, false)
            progressBar = contentView.findViewById(R.id.progressBar)


            xDeliveryForm = contentView.findViewById(R.id.xDeliveryForm)

            layoutAcceptReject = contentView.findViewById(R.id.layoutAcceptReject)
            layoutOkNext = contentView.findViewById(R.id.layoutDoneNext)
            layoutLost = contentView.findViewById(R.id.layoutLost)

            btnAccept = contentView.findViewById(R.id.btnAccept)
            btnReject = contentView.findViewById(R.id.btnReject)

            btnAcceptAppReq = contentView.findViewById(R.id.btnOk)
            btnNextAppReq = contentView.findViewById(R.id.btnNext)

            btnNextDelivery = contentView.findViewById(R.id.btnNextDelivery)

            xTotalMissions = contentView.findViewById(R.id.xTotalMissions)

            // Going back puts the current item in front again, so the next open offers it first.
            xDeliveryForm.setOnBackClickListener {
                notclearAndDismiss()
            }

            xDeliveryForm.showForAccept()

            btnNextDelivery.setOnClickListener {
              show()
            }
        }

        // Clears the previous item's panels while the new one loads.
        layoutAcceptReject.visibility = View.GONE
        layoutOkNext.visibility = View.GONE
        layoutLost.visibility = View.GONE
        xDeliveryForm.visibility = View.GONE

        if ( !isShowing) {
            (contentView.parent as? ViewGroup)?.removeView(contentView)

            xDialog= XDialog(activity).setContent(contentView)
                .setGravity(XDialog.GravityType.FULLSCREEN)
            .setHeightPercent(1f)
            .setEnterAnimation(XDialog.AnimationType.SLIDE_UP)
            .setExitAnimation(XDialog.AnimationType.SLIDE_DOWN)
            .setBackgroundVisible(true)
            .setBackgroundCustomColor(
                ContextCompat.getColor(
                    activity,
                    R.color.white
                )
            )
                .setDismissOnTouchOutside(false)
            .setHeaderVisible(false).setCancelable(true)
                .setOnCloseFinishedListener {
                // Closing the dialog in any way requeues the item on screen.
                notclearAndDismiss()
            }

        }

        progressBar.visibility = View.VISIBLE
        xDeliveryForm.visibility = View.GONE
        // Listeners are replaced on every show so the buttons match the current item's kind.
        if (isAppReq) {
            btnAcceptAppReq.setOnClickListener {
                CoroutineScope(Dispatchers.Main).launch {
                    // currentShownItem is read when the button is tapped, not when the listener is
                    // set.
                    val result = (viewModel.deliveryAcceptAppReq("",currentShownItem?.listenDeliveryId ?: "0"))
                    if (!result.msg.isNullOrEmpty()) {
                        Toast.makeText(
                            activity,
                            result.msg,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    // Only r == 1 empties the whole queue and closes; any other result leaves the
                    // dialog open.
                    if(result.r==1) clearAndDismiss()
                }
            }

            btnNextAppReq.setOnClickListener {
              show()
            }

        } else {
            btnAccept.setOnClickListener {
                CoroutineScope(Dispatchers.Main).launch {
                    // Uses the delivery from the most recent successful load.
                    val result = (viewModel.deliveryAccept( currentDelivery2DTO.assignDriverId ?: "0"))
                    if (!result.msg.isNullOrEmpty()) {
                        Toast.makeText(
                            activity,
                            result.msg,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    if(result.r==1) clearAndDismiss()
                }
            }
            btnReject.setOnClickListener {
                CoroutineScope(Dispatchers.Main).launch {
                    val result = (viewModel.deliveryReject( currentDelivery2DTO.assignDriverId ?: "0"))
                    if (!result.msg.isNullOrEmpty()) {
                        Toast.makeText(
                            activity,
                            result.msg,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    // After a reject the next item is shown whatever the result; an empty queue
                    // closes the dialog.
                    show()
                }
            }
        }

        if ( !isShowing) {
            xDialog?.show()
        }
        // Set after showing, so later show() calls reuse this dialog.
        isShowing = true

        // The item is taken now: the loads below read it off the main thread, and a result that
        // comes back after the user moved on or the offer was lost is dropped.
        val shown = currentShownItem
        if (isAppReq) {
            CoroutineScope(Dispatchers.Main).launch {
                val result =
                    withContext(Dispatchers.IO) {
                        viewModel.getAutoAssignRecord(
                            IdDTO(
                                shown?.listenDeliveryId,
                            )
                        )
                    }
                // Identity check against the snapshot: if showLost cleared the item or show()
                // moved on, the stale result is ignored.
                if (currentShownItem !== shown) return@launch

                if (result.isOk()) {
                    // The app-request record carries its delivery, which the accept form binds.
                    currentDelivery2DTO = result.data?.delivery!!
                    aaDriverAssignDeliveryDTO = result.data!!
                    progressBar.visibility = View.GONE
                    xDeliveryForm.visibility = View.VISIBLE
                    xDeliveryForm.bind(currentDelivery2DTO, viewModel)
                    xDeliveryForm.showForAccept()
                    // Always true here, so the OK/Next row is shown.
                    if (isAppReq) {
                        layoutOkNext.visibility = View.VISIBLE
                        layoutAcceptReject.visibility = View.GONE
                    } else {
                        layoutOkNext.visibility = View.GONE
                        layoutAcceptReject.visibility = View.VISIBLE
                    }
                } else {
                    progressBar.visibility = View.GONE
                    // A failed load is treated like a lost offer.
                    showLost()
                }
            }
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                val d2Result =
                    withContext(Dispatchers.IO) {
                        viewModel.deliveryInfo(
                            shown?.deliveryId!!,
                        )
                    }
                if (currentShownItem !== shown) return@launch



                if (d2Result.isOk()) {
                    currentDelivery2DTO = d2Result.data!!
                    // Only deliveries still in the "finddr" step can be offered
                    if (currentDelivery2DTO.step?.id != "finddr") {
                        progressBar.visibility = View.GONE
                        showLost()
                        return@launch
                    }
                    // Past the step check, so the offer is still open.
                    progressBar.visibility = View.GONE
                    xDeliveryForm.visibility = View.VISIBLE
                    xDeliveryForm.bind(d2Result.data!!, viewModel)
                    xDeliveryForm.showForAccept()


                    if (isAppReq) {
                        layoutOkNext.visibility = View.VISIBLE
                        layoutAcceptReject.visibility = View.GONE
                    } else {
                        // In this branch isAppReq is false, so the accept/reject row is shown.
                        layoutOkNext.visibility = View.GONE
                        layoutAcceptReject.visibility = View.VISIBLE
                    }
                } else {
                    progressBar.visibility = View.GONE
                    showLost()
                }
            }
        }


        updateMissionCount()
    }

    /**
     * The item on screen is not counted; with three queued, show() pops one and the label shows 2.
     */
    fun updateMissionCount() {
        if (layoutInit) {
            xTotalMissions.visibility = View.VISIBLE
            xTotalMissions.setText(
                "تعداد ماموریت بعدی : " + queue.size
            )
        }
    }

    /**
     * Called after a successful accept; every pending offer is dropped.
     */
    internal  fun clearAndDismiss() {
        queue.clear()
        dismiss()
    }

    /**
     * Puts the shown item back at the front before closing.
     */
    private fun notclearAndDismiss() {
        if(currentShownItem!=null) queue.add(0,currentShownItem!!)
        dismiss()
    }
    /**
     * Queued app requests and the view model's pending app ids are dropped, while plain deliveries
     * stay queued; dismissTopDialog closes the topmost XDialog.
     */
    private fun dismiss() {
        isShowing = false
        currentShownItem = null
        updateMissionCount()
        XDialog.dismissTopDialog()
        viewModel.assignListApp.clear()
        queue.removeAll { it.appReq }
    }

}
