/*
 * Shows a station picker in an XDialog and keeps its views in step with a StationDialogViewModel's
 * state flow. Each show variant builds the content and starts a coroutine in the activity's
 * lifecycleScope. That coroutine turns Loading, Success and Error into progress bar and list
 * visibility, and the dialog's close-finished listener cancels it. Tapping a station calls
 * onStationSelected and then closes the dialog. show inflates a full-screen layout and asks the
 * view model to load, while showV1 builds a bottom sheet in code, keeps its views in fields and
 * never calls loadStations itself.
 */
package com.tormerex.app.ui.fragment.mission

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tormerex.app.R
import com.tormerex.app.data.dto.mission.StationInfoDTO
import com.tormerex.app.ui.view.XDialog

import kotlinx.coroutines.launch

/**
 * onStationSelected receives the station the adapter reports, and it runs before the dialog starts
 * closing.
 */
class StationDialogFragment(
    private val activity: FragmentActivity,
    private val onStationSelected: (StationInfoDTO) -> Unit
) {

    private lateinit var progressBar: ProgressBar
    private lateinit var recyclerView: RecyclerView

    /**
     * Only showV1 assigns this field, because show keeps its dialog in a local, so dismiss()
     * cannot close a dialog opened by show.
     */
    private var xDialog: XDialog? = null

    fun show(viewModel: StationDialogViewModel) {
        val contentView: View = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_station, null, false)

        val tvTitle = contentView.findViewById<TextView>(R.id.tvDialogTitle)
        // These locals shadow the lateinit fields, so after show alone the fields stay
        // uninitialised.
        val progressBar = contentView.findViewById<ProgressBar>(R.id.progressBar)
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.recyclerView)

        // Full screen at height 1.0 with a white background, and touches outside the content do
        // not close it.
        val xDialog = XDialog(activity).setContent(contentView)
            .setGravity(XDialog.GravityType.FULLSCREEN)
            .setHeightPercent(1.0f)
            .setEnterAnimation(XDialog.AnimationType.FADE_IN)
            .setExitAnimation(XDialog.AnimationType.FADE_OUT)
            .setBackgroundCustomColor(ContextCompat.getColor(activity, R.color.white))
            .setBackgroundVisible(true)
            .setDismissOnTouchOutside(false)
            .setHeaderVisible(false)
            .setCancelable(true)

        recyclerView.layoutManager = LinearLayoutManager(activity)
        // Loading is requested before the collector below starts.
        viewModel.loadStations()

        // Collection runs in the activity's lifecycleScope and is cancelled when this dialog
        // closes.
        val collecting = activity.lifecycleScope.launch {
            // There is no repeatOnLifecycle here, so collection continues while the activity is
            // stopped and ends only when the dialog closes or the scope is destroyed.
            viewModel.state.collect { state ->
                when (state) {
                    is StationDialogState.Loading -> {
                        progressBar.visibility = View.VISIBLE
                        recyclerView.visibility = View.GONE
                    }

                    is StationDialogState.Success -> {
                        progressBar.visibility = View.GONE
                        recyclerView.visibility = View.VISIBLE
                        // Each Success builds a new adapter, so the whole list is replaced rather
                        // than updated in place.
                        recyclerView.adapter =
                            StationAdapter(activity, state.stations) { station ->
                                onStationSelected(station)
                                // This closes the local dialog captured here, not the field used
                                // by dismiss().
                                xDialog.dismiss()
                            }
                        // Asks the RecyclerView to run its layout animation, if it has one, on the
                        // next layout pass.
                        recyclerView.scheduleLayoutAnimation()
                    }

                    is StationDialogState.Error -> {
                        progressBar.visibility = View.GONE
                        recyclerView.visibility = View.GONE
                        // Both views are hidden and the message appears only as a short toast,
                        // with no retry.
                        Toast.makeText(activity, state.message, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        // The listener is set before show(), so the collector is cancelled once the closing has
        // finished.
        xDialog.setOnCloseFinishedListener { collecting.cancel() }
        xDialog.show()
    }

    fun showV1(viewModel: StationDialogViewModel) {
        val contentLayout = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            // 16dp of padding on every side, converted to pixels by getDp.
            setPadding(getDp(16), getDp(16), getDp(16), getDp(16))
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setBackgroundResource(R.drawable.background_xdialog_rounded_top)
        }

        progressBar = ProgressBar(activity).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { gravity = Gravity.CENTER }
        }

        // The list starts hidden while the progress bar is visible, until the first Success
        // arrives.
        recyclerView = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            visibility = View.GONE
        }

        contentLayout.addView(progressBar)
        contentLayout.addView(recyclerView)

        // A bottom sheet at 90% of the height that slides up on open and down on close.
        xDialog = XDialog(activity).setContent(contentLayout)
            .setGravity(XDialog.GravityType.BOTTOM)
            .setHeightPercent(0.9f)
            .setEnterAnimation(XDialog.AnimationType.SLIDE_UP)
            .setExitAnimation(XDialog.AnimationType.SLIDE_DOWN)
            .setBackgroundVisible(true)
            .setHeaderVisible(false)
            .setTitle("لیست ایستگاه‌ها")
            .setCancelable(true)
            .setDismissOnTouchOutside(false)
        // The dialog is shown before collection starts, so the progress bar is visible at first.
        xDialog?.show()

        val collecting = activity.lifecycleScope.launch {
            // Collects only while the activity is at least STARTED, and collects again each time
            // it returns to STARTED, until the dialog closes.
            activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { state ->
                    when (state) {
                        is StationDialogState.Loading -> {
                            progressBar.visibility = View.VISIBLE
                            recyclerView.visibility = View.GONE
                        }

                        is StationDialogState.Success -> {
                            progressBar.visibility = View.GONE
                            recyclerView.visibility = View.VISIBLE
                            recyclerView.adapter =
                                StationAdapter(activity, state.stations) { station ->
                                    onStationSelected(station)
                                    // This goes through dismiss(), which uses the xDialog field
                                    // assigned above.
                                    dismiss()
                                }
                            recyclerView.scheduleLayoutAnimation()
                        }

                        is StationDialogState.Error -> {
                            progressBar.visibility = View.GONE
                            // Unlike show, an Error here shows no message, and the sheet is left
                            // with both views hidden.
                            recyclerView.visibility = View.GONE
                        }
                    }
                }
            }
        }
        // xDialog was assigned above, so the safe call attaches the listener.
        xDialog?.setOnCloseFinishedListener { collecting.cancel() }
    }

    fun dismiss() {
        xDialog?.dismiss()
    }

    /**
     * Multiplies by screen density and drops the fraction, so at density 2.0, 16dp gives 32px, and
     * at 1.5, 3dp gives 4.5 and then 4px.
     */
    private fun getDp(dp: Int): Int = (dp * activity.resources.displayMetrics.density).toInt()
}
