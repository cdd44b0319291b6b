/*
 * Shows alerts as a paged list backed by AlertViewModel. The view model is built in onCreateView
 * through a factory holding a new AlertRepository, and onViewCreated depends on it already
 * existing. Scrolling down near the end asks the view model for the next page. Each state emission
 * toggles the page spinner and submits the item list to the adapter. Mark-seen clicks from rows go
 * back to the view model.
 */
package com.tormerex.app.ui.fragment.alert

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormerex.app.R
import com.tormerex.app.data.repository.AlertRepository

class AlertFragment : Fragment() {

    private lateinit var adapter: AlertAdapter

    private lateinit var viewModel: AlertViewModel

    private lateinit var recycler: RecyclerView
    private lateinit var progressNextPage: View

    // how close to the end before loading next page (prefetch)
    private val reachingEndThreshold = 4

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val repository = AlertRepository()
        val factory = AlertViewModelFactory(repository)
        // With the fragment as owner, an existing AlertViewModel is reused when the fragment is
        // recreated, and the factory is used only when none exists yet.
        viewModel = ViewModelProvider(this, factory)[AlertViewModel::class.java]
        return inflater.inflate(R.layout.fragment_alert, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recycler = view.findViewById(R.id.recycler)
        progressNextPage = view.findViewById(R.id.progressNextPage)

        adapter = AlertAdapter { id ->
            viewModel.markSeen(id)
        }

        val layoutManager = LinearLayoutManager(requireContext())
        recycler.layoutManager = layoutManager
        recycler.adapter = adapter

        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolling can trigger paging.
                if (dy <= 0) return
                val totalItemCount = layoutManager.itemCount
                val lastVisible = layoutManager.findLastVisibleItemPosition()

                // Example: 20 items and last visible position 16 give remaining 4, which is within
                // the threshold of 4, so the next page is requested.
                val remaining = totalItemCount - lastVisible
                if (remaining <= reachingEndThreshold) {
                    viewModel.loadNextPage()
                }
            }
        })

        viewModel.state.observe(viewLifecycleOwner) { state ->
            progressNextPage.visibility = if (state.isNextPageLoading) View.VISIBLE else View.GONE
            // Captured before submission so the callback can tell whether the list was empty
            // before this update.
            val oldItems = adapter.itemCount

            // The submission is posted to a later turn of the main thread instead of running
            // inside the observer call.
            recycler.post {
                adapter.submitList(state.items) {
                    // The list starts at the top only when it is first filled; later pages are
                    // added below and every other update keeps the scroll position.
                    if (oldItems == 0) {
                        recycler.scrollToPosition(0)
                    }
                }
            }

            state.errorMessage?.let {
            }
        }
    }
}
