/*
 * Builds the menu screen: each menu row opens its own activity, the sign-out row publishes a
 * logout event, and the header shows the user's name, mobile, avatar and wallet credit from the
 * shared profile flow. All wiring happens in onCreateView. It also obtains a LoginViewModel and
 * watches its logout state to report failure. The wallet shows a placeholder until the profile
 * flow emits a non-null value.
 */
package com.tormerex.app.ui.fragment.menu

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.tormerex.app.R
import com.tormerex.app.data.repository.LoginRepository
import com.tormerex.app.datastore.TokenStore
import com.tormerex.app.events.AppEvent
import com.tormerex.app.events.ShareEvents
import com.tormerex.app.ui.activity.archive.DeliveryArchiveActivity
import com.tormerex.app.ui.activity.charge.ChargeActivity
import com.tormerex.app.ui.activity.design.DesignActivity
import com.tormerex.app.ui.activity.login.LoginVMFactory
import com.tormerex.app.ui.activity.login.LoginViewModel
import com.tormerex.app.ui.activity.office.OfficeActivity
import com.tormerex.app.ui.activity.profile.ProfileActivity
import com.tormerex.app.ui.activity.setting.SettingActivity
import com.tormerex.app.ui.activity.wallet.TransactionsActivity
import com.tormerex.app.ui.view.XMenuItem
import com.tormerex.app.ui.view.XUserCard
import com.tormerex.app.ui.view.XWalletBalance
import com.tormerex.app.utils.GeneralUtil
import kotlinx.coroutines.launch

class MenuFragment : Fragment() {
    /**
     * Assigned in onCreateView before the logout observer is attached, so reading it earlier would
     * throw.
     */
    private lateinit var viewModel: LoginViewModel
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_menu, container, false)
        val card = root.findViewById<XUserCard>(R.id.userCard)

        // Each row's listener starts its activity with an explicit intent that carries no extras.
        root.findViewById<XMenuItem>(R.id.menuSetting).setOnClickListener {
            val intent = Intent(context, SettingActivity::class.java)
            root.context.startActivity(intent)
        }
        root.findViewById<XMenuItem>(R.id.menuDeliveryArchive).setOnClickListener {
            val intent = Intent(context, DeliveryArchiveActivity::class.java)
            root.context.startActivity(intent)
        }
        root.findViewById<XMenuItem>(R.id.menuMyOffices).setOnClickListener {
            val intent = Intent(context, OfficeActivity::class.java)
            root.context.startActivity(intent)
        }
        root.findViewById<XMenuItem>(R.id.menuCharge).setOnClickListener {
            val intent = Intent(context, ChargeActivity::class.java)
            root.context.startActivity(intent)
        }
        root.findViewById<XMenuItem>(R.id.menuProfile).setOnClickListener {
            val intent = Intent(context, ProfileActivity::class.java)
            root.context.startActivity(intent)
        }
        val mDesign = root.findViewById<XMenuItem>(R.id.menuDesign)
        mDesign.setOnClickListener {
            val intent = Intent(context, DesignActivity::class.java)
            root.context.startActivity(intent)
        }
        // The design row keeps its listener but is hidden with GONE, so it takes no space and
        // cannot be tapped.
        mDesign.visibility = View.GONE
        root.findViewById<XMenuItem>(R.id.menuTransactions).setOnClickListener {
            val intent = Intent(context, TransactionsActivity::class.java)
            root.context.startActivity(intent)
        }

        val tokenStore = TokenStore(requireContext())
        val repo = LoginRepository()
        val factory = LoginVMFactory(repo, tokenStore)
        // Scoping the provider to this fragment returns the existing instance when the view is
        // recreated, so the factory only builds a new view model the first time.
        viewModel = ViewModelProvider(this, factory)[LoginViewModel::class.java]

        // Observing with viewLifecycleOwner ties the observer to this view, so a recreated view
        // does not stack observers. Only a false value shows the error toast; true is ignored.
        viewModel.logoutState.observe(viewLifecycleOwner, Observer { state ->
            if (!state) {
                Toast.makeText(requireContext(), "خروج با خطا مواجه شد", Toast.LENGTH_SHORT).show()
            }
        })
        root.findViewById<XMenuItem>(R.id.menuSignout).setOnClickListener {
            // Sign-out does not call the view model here. It sends UserLogOut401 through
            // ShareEvents inside a coroutine tied to the view, so the send is cancelled if the
            // view is destroyed.
            viewLifecycleOwner.lifecycleScope.launch {
                ShareEvents.send(AppEvent.UserLogOut401)
            }
        }
        val userCredit=root.findViewById<XWalletBalance>(R.id.walletBalance)
        // Placeholder shown until the first non-null profile arrives.
        userCredit.setText("----")
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is at least STARTED. It is cancelled on stop and
            // restarted on the next start, so views are not updated in the background.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    ShareEvents.profileInfo.collect {
                        // Null profile emissions are skipped and keep the current display. Missing
                        // name or mobile fall back to "???", and the avatar drawable serves as
                        // both placeholder and error image.
                        if (it != null) {
                            userCredit?.setText(GeneralUtil.numberToStringThousandSeparator(it.credit))
                            card?.setTitle(it.name?:"???")
                            card?.setSubTitle(it.mobile?:"???")
                            card?.setImage(it.imageUrl,R.drawable.avatar_driver,
                                R.drawable.avatar_driver)
                        }
                    }
                }
            }
        }
        return root
    }
}
