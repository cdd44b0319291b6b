/*
 * Drives an office-management screen by fetching transporter lists from OfficeRepository and
 * publishing each outcome as an OfficeViewState on one of two LiveData streams. loadOffices joins
 * two list requests into officeState, while loadNewOffices fills newOfficeState from a third
 * request. The approve, reject and deactivate actions send a status change first and reload only
 * when the repository accepts it. Every failure from those actions, whether refused or thrown,
 * ends up as an Error on officeState. All work runs in viewModelScope, so it is cancelled when the
 * ViewModel is cleared.
 */
package com.tormerex.app.ui.activity.office

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tormerex.app.core.dto.PersonDTO
import com.tormerex.app.data.dto.office.MyTransporterSetStatusRequestDTO
import com.tormerex.app.data.dto.office.MyTransportersRequestDTO
import com.tormerex.app.data.repository.OfficeRepository
import kotlinx.coroutines.launch

class OfficeViewModel(
    private val repository: OfficeRepository
) : ViewModel() {

    /**
     * Holds the joined list built by loadOffices, and also the errors from every status action.
     */
    val officeState = MutableLiveData<OfficeViewState>()

    /**
     * Fed only by loadNewOffices, with its own Loading, Success and Error values.
     */
    val newOfficeState = MutableLiveData<OfficeViewState>()

    fun loadOffices() {
        // Set before the coroutine starts, so observers see Loading before the first request is
        // sent.
        officeState.value = OfficeViewState.Loading
        viewModelScope.launch {
            try {
                // The two requests run one after the other, each suspending until its reply
                // arrives.
                val activeResult = repository.getMyTransporterList(MyTransportersRequestDTO(true))
                Log.i("office_view_model","active list :" + activeResult.r + "," + activeResult.msg)

                val removedResult = repository.getMyTransporterList(MyTransportersRequestDTO(false, true, false))
                Log.i("office_view_model","inactive list :" + removedResult.r + "," + removedResult.msg)

                if (activeResult.isOk() && removedResult.isOk()) {

                    val activeData = activeResult.data
                    // If an accepted reply lacks data or rows, this throws, and the catch below
                    // turns it into an Error with the exception message or the fallback text.
                    val activeRows = activeData?.rows!!

                    val removedData = removedResult.data
                    val removedRows = removedData?.rows!!

                    // Active rows come first, then removed ones, so 3 active and 2 removed give a
                    // Success of 5 offices in that order; duplicates are kept.
                    val allRows = activeRows + removedRows

                    officeState.value = OfficeViewState.Success(allRows)

                } else {
                    // The first refused list's message is shown.
                    val failed = if (activeResult.isOk()) removedResult else activeResult
                    officeState.value = OfficeViewState.Error(failed.msg ?: "خطای ناشناخته")
                }
            } catch (e: Exception) {
                officeState.value = OfficeViewState.Error(e.message ?: "خطای ناشناخته")
            }
        }
    }

    fun loadNewOffices() {
        newOfficeState.value = OfficeViewState.Loading
        viewModelScope.launch {
            try {
                val result = repository.getMyTransporterList(MyTransportersRequestDTO(false, false, true))
                if (result.isOk()) {
                    val data = result.data
                    // Unlike loadOffices, a missing rows list here gives an empty Success rather
                    // than an error.
                    val rows = data?.rows ?: emptyList()
                    newOfficeState.value = OfficeViewState.Success(rows)
                } else {
                    newOfficeState.value = OfficeViewState.Error(result.msg ?: "خطای ناشناخته")
                }
            } catch (e: Exception) {
                newOfficeState.value = OfficeViewState.Error(e.message ?: "خطای ناشناخته")
            }
        }
    }

    fun deactivateOffice(office: PersonDTO) {
        viewModelScope.launch {
            try {
                val result = repository.setTransporterStatus(
                    MyTransporterSetStatusRequestDTO(
                        active = false,
                        userId = office.id
                    )
                )
                // A refused change is reported and the list stays as it was.
                if (result.isNotOk()) {
                    officeState.value = OfficeViewState.Error(result.msg ?: "خطای ناشناخته")
                    return@launch
                }
                // Only officeState is refreshed; newOfficeState keeps its last value.
                loadOffices()
            } catch (e: Exception) {
                officeState.value = OfficeViewState.Error(e.message ?: "خطای ناشناخته")
            }
        }
    }

    fun approveOffice(office: PersonDTO) {
        viewModelScope.launch {
            try {
                val result = repository.setTransporterStatus(
                    MyTransporterSetStatusRequestDTO(
                        active = true,
                        userId = office.id
                    )
                )
                if (result.isNotOk()) {
                    officeState.value = OfficeViewState.Error(result.msg ?: "خطای ناشناخته")
                    return@launch
                }
                // Each reload launches its own coroutine, so the two run concurrently and their
                // streams may settle in either order.
                loadNewOffices()
                loadOffices()
            } catch (e: Exception) {
                officeState.value = OfficeViewState.Error(e.message ?: "خطای ناشناخته")
            }
        }
    }

    fun rejectOffice(office: PersonDTO) {
        viewModelScope.launch {
            try {
                // Sends the same active=false request as deactivateOffice, but afterwards reloads
                // both lists.
                val result = repository.setTransporterStatus(
                    MyTransporterSetStatusRequestDTO(
                        active = false,
                        userId = office.id
                    )
                )
                if (result.isNotOk()) {
                    officeState.value = OfficeViewState.Error(result.msg ?: "خطای ناشناخته")
                    return@launch
                }
                loadNewOffices()
                loadOffices()
            } catch (e: Exception) {
                officeState.value = OfficeViewState.Error(e.message ?: "خطای ناشناخته")
            }
        }
    }
}
