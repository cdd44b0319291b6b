/*
 * Shows a working session and its station queue, and lets the user start or end work, choose an
 * office, and register at or leave a station. onViewCreated binds the views and sends each tap to
 * MissionViewModel. Four collectors, each active only while the view is STARTED, feed working
 * state, station state, the office list and one-off messages back into the views.
 * updateWorkingState picks which buttons and summary show, broadcasts an app event when isStarted
 * flips, and asks the view model to load or clear station status, which then drives
 * updateStationState.
 */
package com.tormerex.app.ui.fragment.mission

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.tormerex.app.R
import com.tormerex.app.core.dto.EnumDTO
import com.tormerex.app.data.repository.MissionRepository
import com.tormerex.app.events.AppEvent
import com.tormerex.app.events.ShareEvents
import com.tormerex.app.ui.view.XButton
import com.tormerex.app.ui.view.XFieldStatus
import com.tormerex.app.ui.view.XSelect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class MissionFragment : Fragment() {

    // دکمه‌ها
    private lateinit var btnStart: XButton
    private lateinit var btnEnd: XButton
    private lateinit var btnStations: XButton
    private lateinit var btnExitStation: XButton

    private lateinit var xSelectOffice: XSelect

    private lateinit var xFiledStatusWorkingOffice: XFieldStatus
    private lateinit var xFiledStatusWorkingState: XFieldStatus
    private lateinit var xFiledStatusWorkingTime: XFieldStatus

    /**
     * The isStarted value from the previous rendered pass. It starts as null, so the first
     * rendered pass always broadcasts either a start or a stop event, whichever way isStarted is.
     */
    var lastState:Boolean?=null

    private lateinit var rootView : ViewGroup

    /**
     * Set once a state with init arrives. After that, later states render even when init is false.
     * The reload button clears it again.
     */
    var hasUpdatedOnce: Boolean = false


    private lateinit var xFieldStatusStationName: XFieldStatus
    private lateinit var xFiledStatusStationTotalDrivers: XFieldStatus
    private lateinit var xFiledStatusStationDriverOrder: XFieldStatus
    private lateinit var xFiledStatusStationTime: XFieldStatus

    private lateinit var sectionWorkingSummary: View
    private lateinit var sectionStation: View
    private lateinit var sectionStationSummary: View
    private lateinit var reloadPageButton: FloatingActionButton

    /**
     * Each view model gets its own MissionRepository, so this one and dialogViewModel below share
     * no repository instance.
     */
    private val viewModel: MissionViewModel by viewModels {
        val repository = MissionRepository()
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                MissionViewModel(repository) as T
        }
    }

    private val dialogViewModel: StationDialogViewModel by viewModels {
        val repository = MissionRepository()
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                StationDialogViewModel(repository) as T
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Kept as a ViewGroup so updateWorkingState can run layout transitions under it.
        val view = inflater.inflate(R.layout.fragment_mission, container, false) as ViewGroup
        rootView = view
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // --- پیدا کردن ویوها---
        btnStart = view.findViewById(R.id.btnStart)
        btnEnd = view.findViewById(R.id.btnEnd)
        btnStations = view.findViewById(R.id.btnStations)
        btnExitStation = view.findViewById(R.id.btnExitStation)

        xSelectOffice = view.findViewById(R.id.xSelectOffice)

        xFiledStatusWorkingOffice = view.findViewById(R.id.xFiledStatusWorkingOffice)
        xFiledStatusWorkingState = view.findViewById(R.id.xFiledStatusWorkingState)
        xFiledStatusWorkingTime = view.findViewById(R.id.xFiledStatusWorkingTime)

        sectionWorkingSummary = view.findViewById(R.id.sectionWorkingSummary)
        sectionStation = view.findViewById(R.id.sectionStation)
        sectionStationSummary = view.findViewById(R.id.sectionStationSummary)

        xFieldStatusStationName = view.findViewById(R.id.xFieldStatusStationName)
        xFiledStatusStationTotalDrivers = view.findViewById(R.id.xFiledStatusStationTotalDrivers)
        xFiledStatusStationDriverOrder = view.findViewById(R.id.xFiledStatusStationDriverOrder)
        xFiledStatusStationTime = view.findViewById(R.id.xFiledStatusStationTime)
        reloadPageButton =view.findViewById(R.id.reloadPage)

        // --- رویدادها ---
        xSelectOffice.setOnItemSelectedListener { item, _ ->
            viewModel.setSelectedOffice(item)
        }

        btnStart.setOnClickListener { viewModel.startActivity() }
        btnEnd.setOnClickListener { viewModel.endActivity() }

        btnStations.setOnClickListener {
            // A picked item with a null id is registered as "0".
            StationDialogFragment(requireActivity(), { item ->
                // اینجا بعد از انتخاب کاربر ثبت ایستگاه رو صدا می‌زنه
                viewModel.registerStation(item.id ?: "0")
            }).show(dialogViewModel)
        }

        btnExitStation.setOnClickListener {
            viewModel.exitStation()
        }


        // نظارت روی تغییرات ViewState و به‌روزرسانی UI
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection pauses below STARTED and restarts when the view returns to STARTED. A
            // change of the station alone is left to updateStationState, since the station status
            // that updateWorkingState loads would otherwise bring it back here in a loop.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Example: a new state that differs only in driverStationStatus maps to the same
                // copy and is dropped. One that also changes isStarted or totalTime passes and
                // triggers a full working-state render.
                viewModel.state.map { it.copy(driverStationStatus = null) }.distinctUntilChanged()
                    .collect { updateWorkingState() }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each emission re-renders the station section from the view model's current
                // state, not from the emitted value.
                viewModel.stationState.collect { updateStationState() }
            }
        }

        // Offices come from the state, which replays its latest value, so a reply that lands
        // before the view is STARTED still reaches the select.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.map { it.offices }.distinctUntilChanged().collect { offices ->
                    xSelectOffice.setItems(offices.map { EnumDTO(it.id, it.name) })
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // A LoadingResult toasts only when it reports failure with a non-empty message.
                // Successful results and other event types show nothing.
                viewModel.event.collect { event ->
                    when (event) {
                        is MissionEvent.ShowMessage ->
                            Toast.makeText(requireContext(), event.msg, Toast.LENGTH_SHORT).show()
                        is MissionEvent.LoadingResult ->
                            if (!event.result && !event.msg.isNullOrEmpty())
                                Toast.makeText(requireContext(), event.msg, Toast.LENGTH_SHORT).show()
                        else -> {}
                    }
                }
            }
        }

        // شروع اولیه viewmodel
        viewModel.start()
        // Both loads start after the collectors above are launched. The collectors only run once
        // the view is STARTED, and they pick up the replayed latest state then.
        viewModel.loadOffices()
        viewModel.loadStatus()
        // Clearing hasUpdatedOnce makes rendering wait for a state with init set again. Because of
        // distinctUntilChanged, a reload that yields an identical state renders nothing new.
        reloadPageButton.setOnClickListener {
        hasUpdatedOnce = false
            viewModel.loadOffices()
            viewModel.loadStatus()
        }
    }

    /**
     * Null while the view model holds no state, and both update methods then return without
     * touching the views.
     */
    private val currentState: MissionViewState?
        get() = viewModel.state.value

    private fun updateWorkingState() {
        val state = currentState ?: return

        // The 300 ms AutoTransition animates every visibility and text change made below under
        // rootView.
        val autoTransition = AutoTransition().apply {
            duration = 300
        }

// اعمال روی ViewGroup
        TransitionManager.beginDelayedTransition(rootView, autoTransition)

        // Until some state has init set, states are ignored. Once hasUpdatedOnce is true, the
        // check below passes for every later state.
        if (!hasUpdatedOnce && state.init) {
            hasUpdatedOnce = true
        }

            if (state.init || hasUpdatedOnce) {

                // Events fire only on an edge. For example, lastState false and isStarted true
                // sends UserWorkingStarted once, and further true states send nothing. The sends
                // are launched because they suspend.
                if((state.isStarted  && (lastState==null|| lastState==false)) ){ viewLifecycleOwner.lifecycleScope.launch {
                    notifyWorkingStarted()
                }}else if (!(state.isStarted)  && (lastState == null|| lastState==true)) {
                    viewLifecycleOwner.lifecycleScope.launch {
                        notifyWorkingStopped()
                    }}
                    lastState = state.isStarted


                // While started, only End shows and the office select hides. A null transporter
                // shows an empty office name, and a null totalTime shows the fixed fallback text.
                if (state.isStarted) {
                    btnStart.visibility = View.GONE
                    btnEnd.visibility = View.VISIBLE

                    xSelectOffice.visibility = View.GONE

                    val office = state.transporter
                    xFiledStatusWorkingOffice.setText(office?.name ?: "")
                    xFiledStatusWorkingState.setText("فعال")
                    xFiledStatusWorkingState.setColor(XFieldStatus.Color.GREEN)
                    xFiledStatusWorkingTime.setText(state.totalTime ?: "اخیرا")

                    // After the summary appears, station status is requested. Its arrival changes
                    // only driverStationStatus, which reaches updateStationState alone.
                    sectionWorkingSummary.visibility = View.VISIBLE

                    // بازیابی وضعیت ایستگاه جاری
                    viewModel.loadStationStatus()
                } else {
                    // When not started, Start and the office select return and the working summary
                    // hides.
                    btnStart.visibility = View.VISIBLE
                    btnEnd.visibility = View.GONE

                    xSelectOffice.visibility = View.VISIBLE
                    xFiledStatusWorkingState.setText("غیرفعال")
                    xFiledStatusWorkingState.setColor(XFieldStatus.Color.GRAY)

                    sectionWorkingSummary.visibility = View.GONE

                    // Clearing station status here keeps the station collector in step when work
                    // stops.
                    viewModel.clearStationStatus()

                }
        }
    }

    /**
     * Broadcasts through the app-wide ShareEvents channel, so listeners outside this fragment
     * learn that work began.
     */
    private suspend fun notifyWorkingStarted() {
        ShareEvents.send(AppEvent.UserWorkingStarted)
    }

    /**
     * Counterpart to notifyWorkingStarted, sent when isStarted turns false or on a first pass that
     * is not started.
     */
    private suspend fun notifyWorkingStopped() {
        ShareEvents.send(AppEvent.UserWorkingStoped)
    }

    /**
     * Reads the latest state. The whole station section hides while work is not started, whatever
     * station status is held.
     */
    private fun updateStationState() {
        val state = currentState ?: return
        if (!state.isStarted) {
            // اگر انتقال فعال نیست، ایستگاه را ببند
            sectionStation.visibility = View.GONE
            return
        }

        sectionStation.visibility = View.VISIBLE

        val status = state.driverStationStatus
            // With a registered station, only Exit station shows, so End stays hidden until the
            // user leaves the station. Without one, End returns and the summary hides.
            if(status != null && status.hasStation) {
                btnExitStation.visibility = View.VISIBLE
                btnEnd.visibility = View.GONE
                btnStart.visibility = View.GONE
                xSelectOffice.visibility = View.GONE
                sectionStationSummary.visibility = View.VISIBLE
                xFieldStatusStationName.setColor(XFieldStatus.Color.GREEN)

                xFieldStatusStationName.setText(status.name ?: "")

                // Both queue numbers are shown as plain text through toString.
                xFiledStatusStationTotalDrivers.setText(status.numberInLine.toString())

                xFiledStatusStationDriverOrder.setText(status.queuePosition.toString())

                // A null leftTime shows an empty field.
                xFiledStatusStationTime.setText(status.leftTime ?: "")}else{
                btnExitStation.visibility = View.GONE
                btnEnd.visibility = View.VISIBLE
                btnStart.visibility = View.GONE
                xSelectOffice.visibility = View.GONE
                sectionStationSummary.visibility = View.GONE
                xFieldStatusStationName.setColor(XFieldStatus.Color.GRAY)

                // In the no-station case, the name field shows fixed text in gray instead of a
                // station name.
                xFieldStatusStationName.setText("بدون ثبت ایستگاه")}
    }

}
