/*
 * Search box view that sends the typed term, together with the last known location, through a
 * GisRepository and shows the returned items in a RecyclerView via SearchAdapter. The search
 * button, the keyboard search action and doSearch all lead to performSearch. performSearch runs
 * the request as a coroutine in the lifecycleScope of the view tree's lifecycle owner and reports
 * every outcome with a toast. The adapter is the only place results are kept between searches.
 */
package com.tormerex.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormerex.app.R
import com.tormerex.app.data.dto.gis.SearchItemDTO
import com.tormerex.app.data.dto.gis.SearchRequestDTO
import com.tormerex.app.data.repository.GisRepository
import com.tormerex.app.events.ShareEvents
import com.tormerex.app.ui.view.adapter.SearchAdapter
import kotlinx.coroutines.launch

class XGisSearchView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    // ****************************************************
    private val adapter = SearchAdapter()
    /**
     * This is public and nullable, and performSearch returns early while it is null, so clearing
     * it turns every search into a no-op.
     */
    var repository: GisRepository? = GisRepository()

    // View
    private val etSearch: EditText
    private val btnSearch: XButton
    private val rvResults: RecyclerView
    // ****************************************************
    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_xgis_search, this, true)
        // View
        etSearch = findViewById(R.id.etSearch)
        btnSearch = findViewById(R.id.btnSearch)
        rvResults = findViewById(R.id.rvResults)

        rvResults.layoutManager = LinearLayoutManager(context)
        rvResults.adapter = adapter

        btnSearch.setOnClickListener {
            performSearch()
        }

        // This handles both the IME search action and a hardware Enter key-down. Returning true
        // consumes the event, while false lets other actions and the Enter key-up pass through
        // untouched.
        etSearch.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER &&
                        event.action == KeyEvent.ACTION_DOWN)
            ) {
                performSearch()
                true
            } else false
        }
    }

    /**
     * Null or empty input is ignored, so this never clears the box or the shown results. Otherwise
     * the given text replaces whatever the user typed before the search runs.
     */
    fun doSearch(search: String? = null) {
        if (!search.isNullOrEmpty()) {
            etSearch.setText(search)
            performSearch()
        }
    }

    private fun performSearch() {
        // The text is trimmed so whitespace-only input counts as empty and the request term
        // carries no padding.
        val query = etSearch.text.toString().trim()
        if (query.isEmpty()) return

        val repo = repository ?: return
        // If no lifecycle owner is set anywhere in the view tree, the search silently does
        // nothing, with no toast.
        val lifecycleOwner = findViewTreeLifecycleOwner() ?: return
        lifecycleOwner.lifecycleScope.launch {
            try {
                // The coordinates are read from the shared status flow when the request is built.
                // With no known location, both fall back to 0.0 rather than being left out.
                val response =
                    repo.search(
                        SearchRequestDTO(
                            term = query,
                            lat = ShareEvents.statusFlow.value.lastLocation?.latitude ?: 0.0,
                            lng = ShareEvents.statusFlow.value.lastLocation?.longitude ?: 0.0
                        )
                    )
                // On a failed response, the toast includes the server message and the list keeps
                // its previous items.
                if (response.isNotOk()) {
                    Toast.makeText(
                        context, "خطا در دریافت اطلاعات\n${response.msg}", Toast.LENGTH_SHORT
                    ).show()
                    return@launch
                }
                // Missing data or items count as an empty result, which clears the list and makes
                // the toast report 0 records.
                val list = response.data?.items ?: emptyList<SearchItemDTO>()
                adapter.submitList(list)
                Toast.makeText(
                    context, "${list.size} رکورد یافت شد !", Toast.LENGTH_SHORT
                ).show()
            } catch (e: Exception) {
                // Any exception from the request shows a generic toast without details, and the
                // earlier results stay in the list.
                Toast.makeText(
                    context, "خطا در دریافت اطلاعات", Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
