/*
 * Shows offices awaiting approval, lets the user approve or reject one, then closes itself. The
 * view model is scoped to the activity, so its state and requests are shared with it, and the
 * factory builds it with a new OfficeRepository only when none exists yet. The fragment keeps its
 * own mutable list, which NewOfficeAdapter holds by reference. Each newOfficeState update refills
 * or clears that list and then notifies the adapter. Loading is requested every time the view is
 * created, after the observer is attached.
 */
package com.tormerex.app.ui.activity.office

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormerex.app.R
import com.tormerex.app.core.dto.PersonDTO
import com.tormerex.app.data.repository.OfficeRepository
import com.tormerex.app.ui.view.HeaderView

// ---------- فرگمنت OfficeFragment ----------
class OfficeFragment : Fragment() {

    private lateinit var recycler: RecyclerView
    private lateinit var txtEmpty: TextView
    private lateinit var headerView: HeaderView
    private lateinit var adapter: NewOfficeAdapter
    /**
     * The fragment owns this list but the adapter reads it directly, so every change must be
     * followed by a notify call.
     */
    private val offices = mutableListOf<PersonDTO>()

    // ---------- ViewModel مشترک با Activity ----------
    private val viewModel: OfficeViewModel by activityViewModels {
        OfficeViewModelFactory(OfficeRepository())
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_office_new, container, false)
        // Pads the root view by the system bar insets so the header and list are not drawn under
        // the status or navigation bars. The insets are returned so they still reach child views.
        ViewCompat.setOnApplyWindowInsetsListener(view.findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        // ---------- بایند UI ----------
        recycler = view.findViewById(R.id.recyclerNewOffices)
        txtEmpty = view.findViewById(R.id.txtEmptyNew)
        headerView = view.findViewById(R.id.headerView)
        headerView.setOnBackClickListener {
            requireActivity().supportFragmentManager.popBackStack()
        }

        // ---------- Adapter ----------
        adapter = NewOfficeAdapter(offices) { office, isApprove ->
            if (isApprove) {
                viewModel.approveOffice(office)
            } else {
                viewModel.rejectOffice(office)
            }
            // The back stack is popped right after the view model call, without waiting for
            // newOfficeState to report the outcome.
            requireActivity().supportFragmentManager.popBackStack()
        }

        recycler.layoutManager = LinearLayoutManager(requireContext())
        recycler.adapter = adapter

        // ---------- Observe ViewState ----------
        viewModel.newOfficeState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is OfficeViewState.Loading -> {
                }

                is OfficeViewState.Success -> {
                    // The contents are replaced in place so the adapter's reference stays valid. A
                    // full notifyDataSetChanged is used because the new list may differ at any
                    // position.
                    offices.clear()
                    offices.addAll(state.offices)
                    adapter.notifyDataSetChanged()
                    if (state.offices.isEmpty()) {
                        txtEmpty.visibility = View.VISIBLE
                    } else {
                        txtEmpty.visibility = View.GONE
                    }
                }

                is OfficeViewState.Error -> {
                    // Errors only show a toast and leave the current list and the empty text as
                    // they are.
                    Toast.makeText(requireContext(), state.message, Toast.LENGTH_SHORT).show()
                }

                is OfficeViewState.Empty -> {
                    offices.clear()
                    adapter.notifyDataSetChanged()
                    txtEmpty.visibility = View.VISIBLE
                }
            }
        }

        // ---------- Load New Offices ----------
        viewModel.loadNewOffices()

        return view
    }
}
