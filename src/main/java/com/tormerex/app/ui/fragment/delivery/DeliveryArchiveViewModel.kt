/*
 * Keeps four delivery lists as LiveData: app requests, assigned, running and a paged archive. They
 * are filled from the repository and kept ordered by local add, update and remove helpers, while
 * one-shot events go out through a shared flow. The only public entry point is
 * loadArchiveDeliveryList. Each call appends the next page of 24 rows until the server's page
 * count is reached. currentPage, dataLoadFinish and isLoading hold that paging state between
 * calls.
 */
package com.tormerex.app.ui.fragment.delivery

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.tormerex.app.data.dto.delivery.CurrentDeliverysRequestDTO
import com.tormerex.app.data.dto.delivery.Delivery2DTO
import com.tormerex.app.data.dto.delivery.DeliveryIdDTO
import com.tormerex.app.data.repository.Delivery2DriverArchiveRepository
import com.tormerex.app.datastore.TokenStore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

class DeliveryArchiveViewModel(private val repository: Delivery2DriverArchiveRepository, private val tokenStore: TokenStore) :
    ViewModel() {

    /**
     * Zero-based page index sent with the next archive request; it only advances after a
     * successful page.
     */
    private var currentPage = 0;
    /**
     * Once true, loadArchiveDeliveryList returns at once, so no further pages are requested.
     */
    private var dataLoadFinish = false
    /**
     * Blocks a second archive request while one is in flight; the finally block clears it.
     */
    private var isLoading = false

    /**
     * With no replay, an event emitted while nothing collects is dropped, so only subscribed
     * collectors see it.
     */
    private val _event = MutableSharedFlow<DeliveryEvent>()
    val event: SharedFlow<DeliveryEvent> = _event

    init {
        viewModelScope.launch(Dispatchers.IO) {
            _event.emit(DeliveryEvent.Loading)

        }
    }

    private val _appreqList = MutableLiveData<List<Delivery2DTO>>()

    val appreqList: LiveData<List<Delivery2DTO>> get() = _appreqList
    private suspend fun appreqLoadList() {
        // Requests a single page, page 0 with 100 rows, rather than paging.
        val res = repository.list(CurrentDeliverysRequestDTO(true, false, 100, 0))
        if (res.isOk()) {
            val rows = res.data?.rows

            // An empty result leaves the previous list in place instead of clearing it.
            if (rows?.size!! > 0) {

                _appreqList.postValue(res.data?.rows)
            }
        }

        // Emitted on success and failure alike, carrying the success flag and the server message.
        _event.emit(DeliveryEvent.AssignLoaded(res.isOk(), res?.msg))
    }

    /**
     * A null id or an empty list is a no-op; the write uses setValue, so it must run on the main
     * thread.
     */
    private fun appreqRemove(id:String?){
        if(id==null)return;
        val nb = _appreqList.value?.size ?: 0
        if(nb>0){
            val mList =_appreqList.value?.toMutableList() ?: mutableListOf()
            mList.removeAll { it.id == id }
            _appreqList.value = mList
        }

    }
    /**
     * Moves or inserts the delivery at the top: [A, B, C] updated with a new B becomes [B', A, C].
     */
    private fun appreqAddOrUpdate(d:Delivery2DTO){
        val mList =_appreqList.value?.toMutableList() ?: mutableListOf()
        mList.removeAll { it.id == d.id }
        mList.add(0, d)
        _appreqList.value = mList
    }
    private val _assignList = MutableLiveData<List<Delivery2DTO>>()

       private fun assignFetch(id:String){
       }
    val assignList: LiveData<List<Delivery2DTO>> get() = _assignList
    private suspend fun assignLoadList() {
        val res = repository.newAssignList()
        if (res.isOk()) {
            val rows = res.data?.rows

            if (rows?.size!! > 0) {
                _assignList.postValue(res.data?.rows)
            }
        }
        // Sends the same AssignLoaded event type as appreqLoadList, so collectors cannot tell the
        // two loads apart.
        _event.emit(DeliveryEvent.AssignLoaded(res.isOk(), res?.msg))
    }

    private fun assignRemove(id:String?){
        if(id==null)return;
        val nb =_assignList.value?.size ?: 0
        if(nb>0){
            val mList =_assignList.value?.toMutableList() ?: mutableListOf()
            mList.removeAll { it.id == id }
            _assignList.value = mList
        }
    }
    private fun assignAddOrUpdate(d:Delivery2DTO){
        val mList =_assignList.value?.toMutableList() ?: mutableListOf()
        mList.removeAll { it.id == d.id }
        mList.add(0, d)
        _assignList.value = mList
    }


    private val _runningList = MutableLiveData<List<Delivery2DTO>>()

    val runningList: LiveData<List<Delivery2DTO>>
        get() = _runningList

    // Replaces any entry with the same id and puts the delivery at the top
    private fun runningAddOrUpdate(d:Delivery2DTO){
        val mList =_runningList.value?.toMutableList() ?: mutableListOf()
        mList.removeAll { it.id == d.id }
        mList.add(0, d)
        _runningList.value = mList
    }


    /**
     * Fetches one delivery, puts it at the top of the running list and emits RunningNew; an
     * exception is caught and leaves the list unchanged.
     */
    private fun  runningFetch(id:String?){
        if (id == null) return
        viewModelScope.launch {
            try {

                val param = (DeliveryIdDTO(id))

                param.deliveryId = id
                val res = repository.info(param)
                if (res.isOk() && res.data != null) {
                    val d = res.data
                    runningAddOrUpdate(d!!)
                    _event.emit(DeliveryEvent.RunningNew(d!!))
                }


            } catch (e: Exception) {

            }
        }

    }
    private val _archiveList = MutableLiveData<List<Delivery2DTO>>()
    val archiveList: LiveData<List<Delivery2DTO>> get() = _archiveList

    // Appends the next page; stops once the last page has been loaded
    fun loadArchiveDeliveryList() {
        if (dataLoadFinish) return
        if (isLoading) return;
        isLoading = true
        viewModelScope.launch {
            try {
                // Asks for 24 rows of the page at currentPage.
                val res = repository.list(CurrentDeliverysRequestDTO(false, true, 24, currentPage))
                if (res.isOk()) {
                    val rows = res.data?.rows

                    // Builds a new list from the old rows plus the new page, so observers receive
                    // a fresh value.
                    _archiveList.value = (_archiveList.value ?: emptyList()).plus(rows!!)

                    currentPage += 1;
                    // With pageCount 3, pages 0, 1 and 2 load; after page 2 currentPage is 3,
                    // which stops paging.
                    if (currentPage >= res.data?.pagination?.pageCount!!) {
                        dataLoadFinish = true
                    }

                }  else {
                    // A failed response leaves currentPage unchanged, so the next call retries the
                    // same page.
                    Log.e("load delivery list ", "error load delivery list " + res.msg)
                }

            } catch (e: Exception) {
                Log.e("load delivery list ", "error load delivery list " + e.message)
            } finally {
                // Runs after success, error and exception alike, so a later scroll can trigger the
                // next request.
                isLoading = false
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
    }
}
