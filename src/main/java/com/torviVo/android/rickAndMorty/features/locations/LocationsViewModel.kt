/*
 * Loads Rick and Morty locations through ApiService and exposes the results to the UI as LiveData
 * fields. Three entry points each start one request: getLocations pages through the full list and
 * adds each page to it, searchLocationByName replaces the list with one page of matches, and
 * getLocationById turns a single location into a navigation event. Each request calls
 * progressData.startProgress before it is enqueued, and its callback ends the progress. Errors are
 * reported through errorEvent, and for unsuccessful list and detail responses also through
 * errorData. Values are set with postValue, so the Retrofit callbacks can update them from
 * whichever thread they run on.
 */
package com.torviVo.android.rickAndMorty.features.locations

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torviVo.android.rickAndMorty.common.ProgressData
import com.torviVo.android.rickAndMorty.models.ErrorData
import com.torviVo.android.rickAndMorty.models.ErrorEvent
import com.torviVo.android.rickAndMorty.models.Location
import com.torviVo.android.rickAndMorty.models.MainFragmentNavigationEvent
import com.torviVo.android.rickAndMorty.models.PaginatedLocationsResponse
import com.torviVo.android.rickAndMorty.networking.ApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LocationsViewModel(val apiService : ApiService) : ViewModel() {

    /**
     * Start and end calls are paired per request, and each callback below ends progress once,
     * whether the request succeeded or failed.
     */
    val progressData = ProgressData()
    val errorEvent = MutableLiveData<ErrorEvent>()
    val navigationEvent = MutableLiveData<MainFragmentNavigationEvent>()
    val errorData = MutableLiveData<ErrorData>()
    /**
     * Paging and search share this list: paging adds to it, while search overwrites it.
     */
    val locationListData = MutableLiveData<ArrayList<Location>>()
    /**
     * True when another page of the unfiltered list can be requested; only getLocationsProcess
     * sets it.
     */
    val paginationStatus = MutableLiveData<Boolean>()
    val wholeLocationListSizeData = MutableLiveData<String>()
    val headerViewTitleData = MutableLiveData<String>()

    init {
        // The first page is requested as soon as the ViewModel is created, so observers get data
        // without any call from the UI.
        getLocations()
    }

    /**
     * Defaults to page 1; a caller loading more passes the next page number, and the result is
     * merged into locationListData.
     */
    fun getLocations(page: Int? = 1) {
        viewModelScope.launch {
            getLocationsProcess(page)
        }
    }

    private suspend fun getLocationsProcess(page: Int? = 1) {
        // Only the enqueue call runs inside the IO context; enqueue returns at once, and the
        // callback below runs later, after withContext has finished.
        withContext(Dispatchers.IO) {
            progressData.startProgress()
            apiService.getLocations(page)
                .enqueue(object : Callback<PaginatedLocationsResponse> {
                    override fun onResponse(
                        call: Call<PaginatedLocationsResponse>,
                        response: Response<PaginatedLocationsResponse>
                    ) {
                        progressData.endProgress()
                        val body = response.body()
                        // A successful response with no results also counts as an error, so an
                        // empty page never reaches the list.
                        if (!response.isSuccessful || body?.results.isNullOrEmpty()) {
                            errorEvent.postValue(ErrorEvent.UNSUCCESSFUL_RESPONSE)
                            errorData.postValue(ErrorData.LocationListNotLoaded(response.message()))
                        } else {
                            // The first page, or any page that arrives while the list is still
                            // empty, is posted as is. Later pages are added to the same list
                            // instance, which is then posted again so observers are notified.
                            if (locationListData.value.isNullOrEmpty()) {
                                locationListData.postValue(response.body()?.results)
                            } else {
                                locationListData.value?.addAll(response.body()?.results!!)
                                locationListData.postValue(locationListData.value)
                            }
                            // Uses the server's total count from info, not the number of items
                            // loaded so far.
                            wholeLocationListSizeData.postValue(
                                "Total Locations: ${
                                    response.body()?.info?.count
                                }"
                            )

                            // Pagination is reported only when both the next link and the page
                            // count are present; on the last page next is absent and
                            // paginationStatus turns off.
                            if (body?.info?.next != null && body.info?.pages != null) {
                                // The next page number is taken from the "next" URL
                                val intPage: Int =
                                    body.info?.next
                                        ?.replace(
                                            "https://rickandmortyapi.com/api/location/?page=", ""
                                        )
                                        ?.toIntOrNull()
                                        ?: return
                                // True while more pages remain: with next at page 3 of 7 this
                                // posts true, and so does next at page 7 of 7, the last one.
                                paginationStatus.postValue(
                                    intPage <= body.info?.pages!!.toIntOrNull()!!
                                )
                            } else paginationStatus.postValue(false)
                        }
                    }

                    override fun onFailure(
                        call: Call<PaginatedLocationsResponse>,
                        t: Throwable
                    ) {
                        // A network failure posts only the event; errorData keeps its previous
                        // value.
                        errorEvent.postValue(ErrorEvent.FAILURE)
                        progressData.endProgress()
                    }
                })
        }
    }

    fun getLocationById(locationId: String) {
        progressData.startProgress()
        apiService.getSpecificLocation(locationId).enqueue(object :
            Callback<Location> {
            override fun onResponse(call: Call<Location>, response: Response<Location>) {
                progressData.endProgress()
                val body = response.body()
                if (!response.isSuccessful || body == null) {
                    errorEvent.postValue(ErrorEvent.UNSUCCESSFUL_RESPONSE)
                    // A failed single-location load reuses the LocationListNotLoaded error type.
                    errorData.postValue(ErrorData.LocationListNotLoaded(response.message()))
                } else {
                    // NO_ERROR is posted before the navigation event, which replaces any earlier
                    // error value.
                    errorEvent.postValue(ErrorEvent.NO_ERROR)
                    navigationEvent.postValue(
                        MainFragmentNavigationEvent.GetCharactersForLocation(body)
                    )
                }
            }

            override fun onFailure(call: Call<Location>, t: Throwable) {
                errorEvent.postValue(ErrorEvent.FAILURE)
                progressData.endProgress()
            }
        })
    }

    /**
     * Results replace locationListData rather than being added to it, whatever page is passed.
     * paginationStatus is not touched, so it keeps the value from the last getLocations call.
     */
    fun searchLocationByName(page: Int? = 1, query: String) {
        progressData.startProgress()
        apiService.searchLocation(page, query).enqueue(object :
            Callback<PaginatedLocationsResponse> {
            override fun onResponse(
                call: Call<PaginatedLocationsResponse>,
                response: Response<PaginatedLocationsResponse>
            ) {
                progressData.endProgress()
                val body = response.body()
                // Unlike getLocations, a failed search posts only errorEvent, not errorData.
                if (!response.isSuccessful || body?.results.isNullOrEmpty()) {
                    errorEvent.postValue(ErrorEvent.UNSUCCESSFUL_RESPONSE)
                } else {
                    errorEvent.postValue(ErrorEvent.NO_ERROR)
                    locationListData.postValue(response.body()?.results)
                    // Counts only this response's results: a page of 20 matches shows "Total
                    // Results: 20", even if info reports a larger count.
                    wholeLocationListSizeData.postValue(
                        "Total Results: ${response.body()!!.results.size}"
                    )
                    // The header shows the raw query text, for example "Search: earth" for the
                    // query earth.
                    headerViewTitleData.postValue(
                        "Search: $query"
                    )
                }
            }

            override fun onFailure(call: Call<PaginatedLocationsResponse>, t: Throwable) {
                errorEvent.postValue(ErrorEvent.FAILURE)
                progressData.endProgress()
            }
        })
    }
}
