/*
 * Loads alert messages page by page for a screen and exposes the result as one LiveData state for
 * the UI to observe. Construction starts the first page, refresh restarts from page zero, and
 * loadNextPage appends the following page. All three go through loadPage, which shares the page
 * counter and the isLoading flag with them and cancels any earlier job so page requests don't
 * overlap. markSeen clears the confirmation flag on an item locally and then confirms it with the
 * repository in the background.
 */
package com.tormerex.app.ui.fragment.alert

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tormerex.app.core.dto.IdDTO
import com.tormerex.app.data.dto.alert.GeneralMessageListRequestDTO
import com.tormerex.app.data.repository.AlertRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AlertViewModel(
    private val repo: AlertRepository,
    private val pageSize: Int = 20
) : ViewModel() {

    private val _state = MutableLiveData(AlertViewState(isInitialLoading = true))
    val state: LiveData<AlertViewState> = _state

    /**
     * Zero-based index sent as pageIndex. It is advanced before a next-page request and rolled
     * back if that request fails.
     */
    private var currentPage = 0
    /**
     * Set while a page request runs and cleared in finally. The public entry points return early
     * while it is set.
     */
    private var isLoading = false
    private var loadingJob: Job? = null

    init { loadFirstPage() }

    fun refresh() {
        if (isLoading) return
        currentPage = 0
        _state.value = _state.value?.copy(
            isRefreshing = true,
            endReached = false,
            errorMessage = null
        )
        loadPage(reset = true)
    }

    fun loadNextPage() {
        val s = _state.value ?: return
        // Ignores the call while any load runs or after a short page has set endReached, so
        // repeated scroll events can't skip or repeat pages.
        if (isLoading || s.endReached || s.isInitialLoading || s.isRefreshing) return

        _state.value = s.copy(isNextPageLoading = true, errorMessage = null)
        // Advanced first so loadPage sends the next index: after page 0 has loaded, this request
        // asks for page 1.
        currentPage += 1
        loadPage(reset = false)
    }

    private fun loadFirstPage() {
        if (isLoading) return
        _state.value = AlertViewState(isInitialLoading = true)
        currentPage = 0
        loadPage(reset = true)
    }

    private fun loadPage(reset: Boolean) {
        loadingJob?.cancel()
        isLoading = true

        loadingJob = viewModelScope.launch {
            try {
                val body = GeneralMessageListRequestDTO(
                    target = null,
                    pageIndex = currentPage,
                    pageSize = pageSize
                )

                val result = repo.list(body)
                // On reset the new rows replace the list; otherwise they are appended to the items
                // already shown.
                val list = if (reset) emptyList() else (_state.value?.items ?: emptyList())

                if (result.isOk()) {
                    val rows = result.data?.rows!!
                    val newList = list + rows
                    // A page shorter than pageSize ends paging. With pageSize 20, a page of 7 rows
                    // sets endReached, while a full last page of 20 takes one more, empty request.
                    val endReached = rows.size < pageSize
                    // A fresh state resets every loading flag and clears any error.
                    _state.value = AlertViewState(
                        items = newList,
                        endReached = endReached
                    )
                } else {
                    // A refused page takes the same path as a thrown error below.
                    throw IllegalStateException(result.msg ?: "خطای نامشخص")
                }
            } catch (e: Exception) {
                // Undoes the increment from loadNextPage so a retry asks for the same page;
                // clamped at zero.
                if (!reset) currentPage = maxOf(0, currentPage - 1)
                val s = _state.value ?: AlertViewState()
                _state.value = s.copy(
                    isInitialLoading = false,
                    isNextPageLoading = false,
                    isRefreshing = false,
                    errorMessage = e.message ?: "خطای نامشخص"
                )
            } finally {
                isLoading = false
            }
        }
    }
    fun markSeen(id: String) {
        val s = _state.value ?: return

        // immediate update UI (بدون منتظر ماندن)
        val updated = s.items.map { msg ->
            if (msg.id == id) msg.copy(userNeedConfirm = false)
            else msg
        }
        // Updates the UI at once, without waiting for the server; the change is not rolled back if
        // the call fails.
        _state.value = s.copy(items = updated)

        // call API in background
        viewModelScope.launch {
            try {
                repo.confirmByUser(IdDTO.of(id))
            } catch (e: Exception) {
                _state.postValue((_state.value ?: s).copy(errorMessage = e.message))
            }
        }
    }
}
