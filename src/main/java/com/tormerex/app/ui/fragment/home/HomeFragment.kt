/*
 * Builds the home screen: menu buttons that open the delivery archive and office screens, a wallet
 * balance, and a banner slider. The wallet balance follows ShareEvents.profileInfo, and the slider
 * follows HomeViewModel.banners. Both flows are collected only while the view is at least STARTED.
 * onCreateView must run before onViewCreated, because it assigns the lateinit viewModel and
 * imageSlider that the banner collector reads.
 */
package com.tormerex.app.ui.fragment.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.ViewModelProvider
import com.tormerex.app.R
import com.tormerex.app.data.repository.HomeRepository
import com.tormerex.app.events.ShareEvents
import com.tormerex.app.ui.activity.archive.DeliveryArchiveActivity
import com.tormerex.app.ui.activity.office.OfficeActivity
import com.tormerex.app.ui.view.XMenuButton
import com.tormerex.app.ui.view.XSliderBanner
import com.tormerex.app.ui.view.XWalletBalance
import com.tormerex.app.utils.GeneralUtil
import kotlinx.coroutines.launch

class HomeFragment : Fragment() {
    lateinit var imageSlider: XSliderBanner
    lateinit var viewModel: HomeViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        // Kept in a field because the banner collector in onViewCreated updates it later.
        imageSlider = view.findViewById(R.id.imageSlider)

        view.findViewById<XMenuButton>(R.id.xMenuDeliveryHistory).setOnClickListener {
            val intent = Intent(context, DeliveryArchiveActivity::class.java)
            view.context.startActivity(intent);
        }

        view.findViewById<XMenuButton>(R.id.xMenuButtonOffices).setOnClickListener {
            val intent = Intent(context, OfficeActivity::class.java)
            view.context.startActivity(intent);
        }


        // The balance shows "----" until profileInfo emits a non-null value, and null emissions
        // leave the last shown text in place.
        val userCredit = view.findViewById<XWalletBalance>(R.id.walletBalance)
        userCredit.setText("----")

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts from a fresh collect
            // on each return to STARTED.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                ShareEvents.profileInfo.collect {
                    if (it != null)
                        userCredit?.setText(GeneralUtil.numberToStringThousandSeparator(it.credit))
                }
            }
        }

        // A new repository is built on every view creation. The factory only uses it when no
        // HomeViewModel already exists for this fragment, so after a configuration change the
        // existing instance and its repository are kept.
        val repository= HomeRepository()
        viewModel= ViewModelProvider(this, HomeViewModelFactory(repository)).get(HomeViewModel::class.java)


        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.banners.collect{
                    val imageList = ArrayList<String>()
                    for (item in it) {
                        // A null imageUrl becomes an empty string, so the image list stays the
                        // same length and order as the banner list.
                        imageList.add(item.imageUrl ?: "")
                    }
                    // Auto-scroll is stopped before each list replacement.
                    imageSlider.stopAutoScroll()
                    imageSlider.setImages(imageList)
                }
            }
        }
    }
}
