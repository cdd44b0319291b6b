/*
 * Shows the running deliveries held by a view model and switches between loading, error, empty and
 * list states as the view model emits events. While the list is empty, a muted, looping video
 * plays. onCreateView binds the views, prepares the player and calls loadForm. loadForm builds the
 * view model, adapter and accept-dialog manager, then collects events each time the view reaches
 * STARTED. Assignment and app-request events go to the dialog manager, which holds driverListenId.
 * The app request card toggles listening through appRequestUpdate, and an empty list also starts
 * listening after five seconds.
 */
package com.tormerex.app.ui.fragment.delivery

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.tormerex.app.R
import com.tormerex.app.core.dto.IdDTO
import com.tormerex.app.data.dto.autoassign.StartListenByApp
import com.tormerex.app.datastore.TokenStore
import com.tormerex.app.events.AppEvent
import com.tormerex.app.events.ShareEvents
import com.tormerex.app.ui.view.XUserCard
import com.tormerex.app.utils.getActivity

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class DeliveryFragment : Fragment() {

    lateinit var viewModel: DeliveryViewModel
    private lateinit var adapter: DeliveryAdapter

    /**
     * Assigned in loadForm only when the context resolves to an activity, yet event handling and
     * appRequestUpdate use it directly, so that resolution must succeed before any event arrives.
     */
    lateinit var newDeliveryDialog: DeliveryAcceptDialogManager

    private lateinit var shimmerLayout: ShimmerFrameLayout
    lateinit var recyclerView: RecyclerView
    lateinit var loadingLayout: LinearLayout
    lateinit var errorLayout: LinearLayout
    lateinit var emptyLayout: LinearLayout

    private lateinit var newRequestButton: FloatingActionButton
    lateinit var appRequest: XUserCard

    /**
     * Nullable so onDestroyView can release and drop it; every use is a safe call, so play and
     * pause after release do nothing.
     */
    private var player: ExoPlayer? = null

    private var lastListSize = 0
    /**
     * Holds the pending delayed auto-start from updateDeliveryList, so repeated empty updates
     * schedule at most one.
     */
    private var listenJob: Job? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_delivery, container, false)

        shimmerLayout = view.findViewById(R.id.shimmerLayout)
        recyclerView = view.findViewById(R.id.recyclerMissions)
        loadingLayout = view.findViewById(R.id.loadingLayout)
        errorLayout = view.findViewById(R.id.errorLayout)
        emptyLayout = view.findViewById(R.id.emptyLayout)

        newRequestButton = view.findViewById(R.id.newRequestButton)

        appRequest = view.findViewById(R.id.appRequest)
        appRequest.setImageVisible(false)
        appRequest.visibility = GONE

        // The screen opens in the loading state with the list hidden until the first RunningLoaded
        // event arrives.
        shimmerLayout.startShimmer()
        loadingLayout.visibility = VISIBLE
        recyclerView.visibility = GONE

        newRequestButton.setOnClickListener {
            viewModel.loadAgain()
        }

        // EmptyVideo setup
        val emptyVideo = view.findViewById<PlayerView>(R.id.emptyVideo)
        // Prepared here but not started; playVideo runs it only when the list turns out empty.
        player = ExoPlayer.Builder(requireContext()).build()
        emptyVideo.player = player
        // The raw resource is addressed as an android.resource URI built from the package name and
        // resource id.
        val videoUri =
            "android.resource://${requireContext().packageName}/${R.raw.empty_video}"
        val mediaItem = MediaItem.fromUri(videoUri)
        player?.setMediaItem(mediaItem)
        player?.repeatMode = Player.REPEAT_MODE_ALL
        player?.volume = 0f
        player?.addListener(object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) {
                Log.e("ExoPlayerError", "Error: ${error.message}")
            }
        })
        player?.prepare()

        // Runs after the views above are bound, because it attaches listeners to appRequest and
        // configures recyclerView.
        loadForm(view)

        return view

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }


    private fun playVideo() {
        player?.play()
    }

    fun stopVideo() {
        player?.pause()
    }

    private fun loadForm(view: View) {
        val factory = DeliveryViewModelFactory(TokenStore(requireContext()))
        // The view model is scoped to the fragment, not its view, so it outlives view recreation
        // and keeps its list.
        viewModel = ViewModelProvider(this, factory)[DeliveryViewModel::class.java]

        //setupRecyclerView
        recyclerView = view.findViewById(R.id.recyclerMissions)
        // Without an item animator, list updates replace rows without change animations.
        recyclerView.itemAnimator = null

        adapter = DeliveryAdapter(viewModel)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        recyclerView.setItemViewCacheSize(20)

        //setup new Delivery dialog
        context?.let { c ->
            getActivity(c)?.let { activity ->
                newDeliveryDialog = DeliveryAcceptDialogManager(activity)
                newDeliveryDialog.start(viewModel)
            }
        }

        appRequest.setOnCheckChanged { isChecked, card ->
            appRequestUpdate(isChecked)
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle cancels this block when the view drops below STARTED and reruns it
            // on return, so each return reloads and subscribes to events again.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                Log.i("viewLifecycleOwner.lifecycleScope.launch", "again --------------------------")
                viewModel.loadAgain(true)
                launch {
                    viewModel.event.collect { event ->
                        if (event is DeliveryEvent.Loading) {
                            loadingLayout.visibility = VISIBLE
                            recyclerView.visibility = GONE
                            emptyLayout.visibility = GONE
                            stopVideo()
                            errorLayout.visibility = GONE
                        } else if (event is DeliveryEvent.RunningLoaded) {
                            loadingLayout.visibility = GONE
                            if (event.result) {
                                recyclerView.visibility = VISIBLE
                                errorLayout.visibility = GONE
                                emptyLayout.visibility = GONE
                                stopVideo()
                                updateDeliveryList(true)
                            } else {
                                errorLayout.visibility = VISIBLE
                                showErrorMessage(event.msg)
                            }
                        } else if (event is DeliveryEvent.TaximeterUpdated) {
                            updateDeliveryList(true)
                        } else if (event is DeliveryEvent.RunningNew || event is DeliveryEvent.RunningRemove) {
                            updateDeliveryList(true)
                            ShareEvents.send(AppEvent.DeliveryListUpdated)
                        } else if (event is DeliveryEvent.AssignNew) {
                            newDeliveryDialog.add(event.deliveryId)
                        } else if (event is DeliveryEvent.AssignRemove) {
                            newDeliveryDialog.remove(event.deliveryId)
                        } else if (event is DeliveryEvent.AssignLoaded) {
                            newDeliveryDialog.assignLoaded()
                        } else if (event is DeliveryEvent.AppReqNew) {
                            newDeliveryDialog.addAppReq(event.deliveryListenId, event.score)
                        } else if (event is DeliveryEvent.AppReqRemove) {
                            newDeliveryDialog.removeAppReq(event.deliveryListenId)
                        } else if (event is DeliveryEvent.AutoAssignListenCancel) {
                            // The dialog manager drops the pending app request and then stops
                            // listening through stopListen.
                            newDeliveryDialog.cancelAutoAssignAppReq()

                            stopListen()
                        }
                    }
                }

                launch {
                    // The empty collector keeps runningList collected while started;
                    // updateDeliveryList reads its current value directly.
                    viewModel.runningList.collectLatest { }
                }

            }
        }

    }

    /**
     * Unchecking cancels with the dialog manager's driverListenId, and checking starts listening
     * with a StartListenByApp(0) request. On success the card's badge and checked state follow the
     * new state. On failure a toast shows and the card is put back to its previous state. It runs
     * in the fragment's lifecycleScope, so it is not tied to the view's STARTED state.
     */
    fun appRequestUpdate(isChecked: Boolean) {
        lifecycleScope.launch {
            if (!isChecked) {
                val res = viewModel.listenByAppCancel(IdDTO(newDeliveryDialog.driverListenId))
                if (res.isOk()) {
                    newDeliveryDialog.stopListen()
                    appRequest.setBadge("غیرفعال")
                    appRequest.setChecked(false)
                } else {
                    showErrorMessage(res.msg)
                    // A failed cancel leaves listening on, so the card stays checked.
                    appRequest.setChecked(true)
                    appRequest.setBadge("فعال")
                }
            } else {
                val res = viewModel.listenByApp(StartListenByApp(0))
                if (res.isOk()) {
                    // The new listen id from the response is handed to the dialog manager; later
                    // cancels and the auto-start check read it back from there.
                    newDeliveryDialog.startListen(res.data?.driverListenId)
                    appRequest.setBadge("فعال")
                    appRequest.setChecked(true)
                } else {
                    showErrorMessage(res.msg)
                    appRequest.setChecked(false)
                    appRequest.setBadge("غیرفعال")
                }
            }
        }
    }

    fun startListen() {
    }

    fun stopListen() {
        newDeliveryDialog.stopListen()
    }

    fun showErrorMessage(msg: String?) {
        // Null or empty messages produce no toast.
        if (!msg.isNullOrEmpty()) {
            Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show()
        }
    }


    /**
     * An empty or null list shows the empty layout with the looping video and, unless one is
     * already pending, schedules appRequestUpdate(true) five seconds later, which runs only while
     * not listening yet. A non-empty list hides the video and shows the recycler.
     */
    fun updateDeliveryList(loader: Boolean? = false) {
        // A null value is treated as an empty list.
        val list = viewModel.runningList.value ?: emptyList()
        if (list.size <= 0) {
            recyclerView.visibility = GONE
            emptyLayout.visibility = VISIBLE
            playVideo()

            adapter.submitList(emptyList())
            // For example, an empty update at 0 s schedules the job, and a second one at 2 s sees
            // it active and adds none. At 5 s listening starts if no listen id exists yet.
            if (listenJob?.isActive != true) listenJob = lifecycleScope.launch {
                delay(5000)
                if (newDeliveryDialog.driverListenId == null) appRequestUpdate(true)
            }

        } else {
            recyclerView.visibility = VISIBLE
            emptyLayout.visibility = GONE
            stopVideo()
        }
        // toList hands the adapter a separate list from the one the view model holds.
        adapter.submitList(list.toList())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing frees the player, and nulling it turns later playVideo and stopVideo calls
        // into no-ops.
        player?.release()
        player = null
    }
}
