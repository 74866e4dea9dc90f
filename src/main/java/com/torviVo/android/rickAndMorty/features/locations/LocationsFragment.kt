/*
 * Shows locations in a three-column staggered grid that loads further pages as the user scrolls,
 * and relays loading state, titles, messages and navigation to the host activity. LiveData from
 * LocationsViewModel flows into LocationsAdapter and the grid scroll listener. User actions go
 * through LocationsFragmentListener, which the host must implement. onViewCreated registers
 * observers before building the recycler; this is fine because LiveData only delivers once the
 * view lifecycle is started, so the lateinit scroll listener exists by then.
 */
package com.torviVo.android.rickAndMorty.features.locations

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.torviVo.android.rickAndMorty.R
import com.torviVo.android.rickAndMorty.common.GridInfiniteRecyclerViewScrollListener
import com.torviVo.android.rickAndMorty.features.MainActivity
import com.torviVo.android.rickAndMorty.features.locations.list.LocationsAdapter
import com.torviVo.android.rickAndMorty.local_db.Constants
import com.torviVo.android.rickAndMorty.models.Character
import com.torviVo.android.rickAndMorty.models.ErrorData
import com.torviVo.android.rickAndMorty.models.ErrorEvent
import com.torviVo.android.rickAndMorty.models.Location
import com.torviVo.android.rickAndMorty.models.MainFragmentNavigationEvent
import com.torviVo.android.rickAndMorty.models.MessageType
import org.koin.androidx.viewmodel.ext.android.viewModel

class LocationsFragment : Fragment(), LocationsAdapter.LocationsAdapterListener {
    /**
     * Set in onAttach and cleared in onDetach, so every callback uses a safe call and is silently
     * skipped while detached.
     */
    private var listener: LocationsFragmentListener? = null
    /**
     * Resolved lazily through Koin on first access, not at construction.
     */
    private val viewModel by viewModel<LocationsViewModel>()
    private lateinit var layoutManager: StaggeredGridLayoutManager
    /**
     * Stays null until initRecycler runs, which is why the header-total observer uses a safe call.
     */
    private var adapter: LocationsAdapter? = null
    private lateinit var infiniteRecyclerViewScrollListener: GridInfiniteRecyclerViewScrollListener

    companion object {
        fun newInstance(): LocationsFragment {
            return LocationsFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.locations_fragment, container, false)
    }

    /**
     * Fails fast with a RuntimeException when the host context does not implement
     * LocationsFragmentListener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LocationsFragmentListener)
            listener = context
        else throw RuntimeException("$context must implement LocationsFragmentListener")
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initObservers()
        initRecycler()
        initUi()
    }

    private fun initObservers() {
        //handle loading status
        viewModel.progressData.observe(viewLifecycleOwner) {
            handleLoading(it)
        }
        //set location list
        viewModel.locationListData.observe(viewLifecycleOwner) {
            handleList(it)
        }

        //pass total list size to adapter
        viewModel.wholeLocationListSizeData.observe(viewLifecycleOwner) { total ->
            adapter?.updateHeaderItem(total)
        }

        // Passes the view model's flag for whether more pages exist on to the scroll listener.
        viewModel.paginationStatus.observe(viewLifecycleOwner) {
            infiniteRecyclerViewScrollListener.setHaveMoreData(it)
        }

        viewModel.navigationEvent.observe(viewLifecycleOwner){
            handleNavigationEvents(it)
        }

        viewModel.errorData.observe(viewLifecycleOwner) {
            handleErrorMessages(it)
        }
        viewModel.errorEvent.observe(viewLifecycleOwner) {
            handleErrors(it)
        }

        viewModel.headerViewTitleData.observe(viewLifecycleOwner) {
            listener?.setTitle(it)
        }
    }


    private fun handleNavigationEvents(navEvent: MainFragmentNavigationEvent?) {
        when (navEvent) {
            is MainFragmentNavigationEvent.GetCharactersForLocation -> {
                listener?.getCharactersForLocation(navEvent.location)
            }
            else -> {}
        }
    }


    private fun handleErrors(errorEvent: ErrorEvent?) {
        // A null event and NO_ERROR both produce no message; each other case maps to a fixed text
        // and message type.
        errorEvent?.let {
            when (it) {
                ErrorEvent.FAILURE -> listener?.showMessage("There was a problem contacting the server", MessageType.FAILURE)
                ErrorEvent.UNSUCCESSFUL_RESPONSE -> listener?.showMessage("No more locations", MessageType.CAUTION)
                ErrorEvent.NETWORK_ERROR -> listener?.showMessage("Please check your internet connection", MessageType.NEAUTRAL)
                ErrorEvent.NO_ERROR -> {}
            }
        }
    }

    /**
     * After the list is submitted, notifyDataLoaded is called on the scroll listener, so it is
     * only told when a non-null list actually arrives.
     */
    private fun handleList(list: ArrayList<Location>?) {
        list?.let {
            adapter?.submitList(it)
            infiniteRecyclerViewScrollListener.notifyDataLoaded()
        }
    }

    private fun handleErrorMessages(error: ErrorData?) {
        when (error) {
            is ErrorData.LocationListNotLoaded -> {
                listener?.showMessage(error.msg, MessageType.FAILURE)
            }
            else -> {}
        }
    }

    private fun handleLoading(isLoading: Boolean?) {
        isLoading?.let { listener?.onLoading(it) }
    }

    /**
     * The title and search menu are set again on every resume, not just on creation.
     */
    override fun onResume() {
        super.onResume()
        listener?.setTitle(getString(R.string.locations_frag_title))
        listener?.setSearchMenu(MainActivity.LOCATIONS_SCREEN)
    }


    private fun initRecycler() {
        //initialize layout and adapter
        layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        // Three spans, laid out vertically.
        requireView().findViewById<RecyclerView>(R.id.locationFragRecycler).layoutManager = layoutManager
        adapter = LocationsAdapter(this)

        //initialize and add scroll listener to recycler
        infiniteRecyclerViewScrollListener = getInfiniteScrollListener()
        requireView().findViewById<RecyclerView>(R.id.locationFragRecycler).addOnScrollListener(infiniteRecyclerViewScrollListener)

        //set default item animations
        requireView().findViewById<RecyclerView>(R.id.locationFragRecycler).itemAnimator = DefaultItemAnimator()

        //set adapter on recycler
        requireView().findViewById<RecyclerView>(R.id.locationFragRecycler).adapter = adapter

        //enable nested scrolling on the parent scroll view
        requireView().findViewById<ScrollView>(R.id.locationFragScrollLayout).isNestedScrollingEnabled = true
    }


    private fun getInfiniteScrollListener(): GridInfiniteRecyclerViewScrollListener {
        return object : GridInfiniteRecyclerViewScrollListener(layoutManager) {
            /**
             * The page number is derived from the item offset, for instance with a page size of
             * 20, offset 40 gives 40 / 20 + 1 = 3. Any offset below one page size gives page 1,
             * which is never requested here.
             */
            override fun requestData(offset: Int) {
                //request the next page of locations from the view model
                val newPageNumber = (offset / Constants.API_PAGINATION_ITEMS_PER_PAGE) + 1
                if (newPageNumber > 1) {
                    viewModel.getLocations(newPageNumber)
                }
            }

            override fun onDataHunger() {}
        }
    }

    /**
     * A null location has null residents, so it also opens the info dialog. Both a null location
     * and one with no residents open the dialog with a null residents list. Only a location with
     * residents asks the host to load its characters.
     */
    override fun onLocationClick(location: Location?) {
        val residentList = location?.residents
        if (residentList.isNullOrEmpty())
            listener?.showLocationInfoDialogFragment(location, null)
        else
            listener?.getCharactersForLocation(location)

    }

    /**
     * Public entry point for the host; the result arrives through the same observers as the paged
     * list.
     */
    fun getLocation(locationId: String) {
        viewModel.getLocationById(locationId)
    }
    fun searchLocationByName(query: String) {
        // The query is forwarded with null as the first argument.
        viewModel.searchLocationByName(null, query)
    }
    private fun initUi() {

    }



    /**
     * Callbacks the host activity must provide. onAttach enforces this by throwing if they are
     * missing.
     */
    interface LocationsFragmentListener {
        fun showMessage(msg: String?, messageType: MessageType)
        fun setTitle(title: String)
        fun setSearchMenu(searchType: Int)
        fun getCharactersForLocation(location: Location?)
        fun onLoading(isLoading: Boolean)
        fun showLocationInfoDialogFragment(
            location: Location?,
            residents: ArrayList<Character>?
        )
    }
}
