/*
 * Shows a paged list of characters in a RecyclerView and hands navigation, messages, loading state
 * and titles to the host activity through CharactersFragmentListener. A Koin-injected
 * CharactersViewModel does the loading, and this fragment only observes its LiveData and calls it
 * back for more pages, searches and episode or location lookups. onViewCreated registers the
 * observers before initRecycler sets the lateinit layout manager and scroll listener. This works
 * because LiveData delivers values only once the view lifecycle has started, and by then both
 * fields exist. The search query is kept in the fragment so that later pages follow the same
 * search.
 */
package com.torviVo.android.rickAndMorty.features.characters

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.codemybrainsout.ratingdialog.RatingDialog
import com.torviVo.android.rickAndMorty.R
import com.torviVo.android.rickAndMorty.common.InfiniteRecyclerViewScrollListener
import com.torviVo.android.rickAndMorty.common.VersionUpdater
import com.torviVo.android.rickAndMorty.features.MainActivity
import com.torviVo.android.rickAndMorty.features.characters.list.CharactersAdapter
import com.torviVo.android.rickAndMorty.local_db.Constants
import com.torviVo.android.rickAndMorty.models.AnyEpisode
import com.torviVo.android.rickAndMorty.models.Character
import com.torviVo.android.rickAndMorty.models.ErrorData
import com.torviVo.android.rickAndMorty.models.ErrorEvent
import com.torviVo.android.rickAndMorty.models.Location
import com.torviVo.android.rickAndMorty.models.MainFragmentNavigationEvent
import com.torviVo.android.rickAndMorty.models.MessageType
import org.koin.androidx.viewmodel.ext.android.viewModel

class CharactersFragment: Fragment(), CharactersAdapter.CharactersAdapterListener {

    private val viewModel: CharactersViewModel by viewModel()
    /**
     * Built in initRecycler. It decides when to ask for another page and is told by the observers
     * whether more data exists and when a load has finished.
     */
    private lateinit var infiniteRecyclerViewScrollListener: InfiniteRecyclerViewScrollListener
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Set by searchCharacterByName and never cleared here. Once a search runs, every later page
     * request goes through the search endpoint.
     */
    private var searchQuery: String? = null
    private var rateUsDialog: RatingDialog? = null
    private var listener: CharactersFragmentListener? = null
    private var adapter: CharactersAdapter? = null

    /**
     * Callbacks the host activity must provide. onAttach throws if the context does not implement
     * them, so calls on listener only find it null after onDetach.
     */
    interface CharactersFragmentListener {
        fun showMessage(msg: String?, messageType: MessageType)
        fun showAboutActivity()
        fun showEpisodeInfoDialogFragment(episode: AnyEpisode, characters: ArrayList<Character>?)
        fun showLocationInfoDialogFragment(location: Location?, characters: ArrayList<Character>?)
        fun getEpisodesForCharacter(character: Character)
        fun setTitle(title: String)
        fun setSearchMenu(position: Int)
        fun onLoading(isLoading: Boolean)
        fun openLink(url: String)
    }

    companion object {
        fun newInstance(): CharactersFragment = CharactersFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.characters_fragment, container, false)
    }

    /**
     * Rejects any host that is not a CharactersFragmentListener, so a wrong host fails when the
     * fragment attaches rather than when a callback is first used.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is CharactersFragmentListener) {
            listener = context
        } else
            throw RuntimeException(context.toString() + " must implement MainFragmentListener")
    }

    override fun onDetach() {
        super.onDetach()

        listener = null
    }

    /**
     * The title and search menu are set again on each resume, so coming back to this screen
     * restores them. headerViewTitleData can later replace the title.
     */
    override fun onResume() {
        super.onResume()

        listener?.setTitle(getString(R.string.characters_frag_title))
        listener?.setSearchMenu(MainActivity.CHARACTERS_SCREEN)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initRateUsDialog()
        initObservers()
        initRecycler()
        initUi()
    }

    /**
     * The layout manager must be set before getInfiniteScrollListener runs, because that listener
     * is built with it and the lateinit would throw otherwise.
     */
    private fun initRecycler () {
        layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.charactersFragRecycler).layoutManager = layoutManager

        adapter = CharactersAdapter(this)
        infiniteRecyclerViewScrollListener = getInfiniteScrollListener()

        requireView().findViewById<RecyclerView>(R.id.charactersFragRecycler).addOnScrollListener(
            infiniteRecyclerViewScrollListener
        )

        requireView().findViewById<RecyclerView>(R.id.charactersFragRecycler).itemAnimator = DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.charactersFragRecycler).adapter = adapter
        // Nested scrolling is turned off on the surrounding ScrollView, so the scroll events come
        // from the RecyclerView itself, where the infinite scroll listener reads them.
        requireView().findViewById<ScrollView>(R.id.characterFragScrollLayout).isNestedScrollingEnabled = false
    }

    private fun initUi () {

    }

    /**
     * Every observer is tied to viewLifecycleOwner, so it stops when the view is destroyed and is
     * registered fresh each time the view is created.
     */
    private fun initObservers() {
        viewModel.run {
            progressData.observe(viewLifecycleOwner,  { handleLoading(it) })
            errorEvent.observe( viewLifecycleOwner,  { handleErrors(it) })
            errorData.observe( viewLifecycleOwner,  { handleErrorMessages(it) })
            versionJsonUrlData.observe( viewLifecycleOwner,  { handleVersionValidation(it) })
            charactersListData.observe(viewLifecycleOwner,  { handleList(it) })
            paginationStatus.observe(viewLifecycleOwner,  { infiniteRecyclerViewScrollListener.setHaveMoreData(it) })
            navigationEvent.observe(viewLifecycleOwner,  { handleNavigationEvents(it) })
            wholeCharactersListSizeData.observe(viewLifecycleOwner,  { adapter?.updateHeaderItem(it) })
            headerViewTitleData.observe(viewLifecycleOwner,  { listener?.setTitle(it) })
        }
    }

    private fun handleNavigationEvents(navEvent: MainFragmentNavigationEvent?) {
        navEvent?.let {
            when(navEvent) {
                is MainFragmentNavigationEvent.ShowEpisodeInfoScreen -> {
                    listener?.showEpisodeInfoDialogFragment(navEvent.episode, navEvent.characters)
                }

                is MainFragmentNavigationEvent.ThanksForFeedback -> {
                    listener?.showMessage("Thanks for your ${navEvent.rating} stars review!!1~", MessageType.SUCCESS)
                }

                is MainFragmentNavigationEvent.ShowLocationInfoScreen -> {
                    listener?.showLocationInfoDialogFragment(navEvent.location, navEvent.characters)
                }
                else -> {}
            }
        }
    }

    /**
     * The adapter gets the whole list each time. The scroll listener is then told that loading
     * ended, so it can ask for the next page.
     */
    private fun handleList(list: ArrayList<Character>?) {
        list?.let {
            adapter?.submitList(it)
            infiniteRecyclerViewScrollListener.notifyDataLoaded()
        }
    }

    /**
     * Version checking runs only when the ViewModel delivers a non-empty URL. Null or empty values
     * are ignored.
     */
    private fun handleVersionValidation(jsonUrl: String?) {
        if(!jsonUrl.isNullOrEmpty())
            VersionUpdater.validateVersion(context, jsonUrl)
    }

    /**
     * The rating is kept in a local variable. onRatingChanged updates it and the submit callback
     * reads it, so the feedback is sent with the last rating the user picked. show() is called
     * each time the view is created.
     */
    private fun initRateUsDialog() {
        var rate = 0F
        rateUsDialog = RatingDialog.Builder(context)
            .threshold(Constants.RATE_US_DIALOG_RATING_THRESHOLD)
            .session(Constants.RATE_US_DIALOG_MIN_SESSION_TO_APPEAR)
            .onRatingChanged { rating: Float, _ -> rate = rating }
            .onRatingBarFormSumbit { feedback: String? -> postFeedback(feedback, rate) }
            .build()

        rateUsDialog?.show()
    }

    override fun onDestroyView() {
        // The rate dialog is shown over this view, and goes with it.
        rateUsDialog?.dismiss()
        super.onDestroyView()
    }

    /**
     * Feedback is forwarded only when the dialog returns text. A null feedback sends nothing.
     */
    private fun postFeedback(feedback: String?, rate: Float) {
        feedback?.let { viewModel.postFeedback(it, rate) }
    }

    /**
     * For NoCharactersFound, a query of "rick" shows "No Character Found for: rick". A null or
     * empty query shows only "No Character Found".
     */
    private fun handleErrorMessages(errorDataMsg: ErrorData?) {
        errorDataMsg?.let {
            when(errorDataMsg) {
                is ErrorData.CharacterListNotLoaded -> {
                    listener?.showMessage(errorDataMsg.msg, MessageType.FAILURE)
                }

                is ErrorData.NoCharactersFound -> {
                    listener?.showMessage("No Character Found${if (!errorDataMsg.query.isNullOrEmpty()) " for: ${errorDataMsg.query}" else ""}", MessageType.NEAUTRAL)
                }
                else -> {}
            }
        }
    }

    /**
     * An unsuccessful response is reported as the end of the list with a caution message. NO_ERROR
     * shows nothing.
     */
    private fun handleErrors(errorEvent: ErrorEvent?) {
        errorEvent?.let {
            when(errorEvent) {
                ErrorEvent.FAILURE -> {
                    listener?.showMessage("There was a problem contacting the server", MessageType.FAILURE)
                }

                ErrorEvent.NETWORK_ERROR -> {
                    listener?.showMessage("Please check your internet connection",  MessageType.NEAUTRAL)
                }

                ErrorEvent.UNSUCCESSFUL_RESPONSE -> {
                    listener?.showMessage("No more characters", MessageType.CAUTION)
                }

                ErrorEvent.NO_ERROR -> {
                }
            }
        }
    }

    private fun handleLoading(loading: Boolean?) {
        loading?.let {
            listener?.onLoading(loading)
        }
    }

    override fun onCharacterClick(character: Character) {
        listener?.getEpisodesForCharacter(character)
    }

    private fun getInfiniteScrollListener(): InfiniteRecyclerViewScrollListener {
        return object : InfiniteRecyclerViewScrollListener(layoutManager) {
            override fun onDataHunger() {
            }

            /**
             * The offset is turned into a one-based page number. With 20 items per page, offset 20
             * gives page 1 and requests page 2, and offset 40 requests page 3. Offsets below one
             * full page give page number 1, which is never requested here.
             */
            override fun requestData(offset: Int) {
                // the API serves 20 characters per page
                val page = offset/Constants.API_PAGINATION_ITEMS_PER_PAGE
                val newPageNumber = page + 1
                if(newPageNumber > 1) {
                    // A stored search query sends the next page to the search call. Without one,
                    // the next page of the plain list is requested.
                    if (!searchQuery.isNullOrEmpty()) {
                        viewModel.searchCharacterByName(newPageNumber, searchQuery!!)
                    }
                    else
                        viewModel.getCharacters(newPageNumber)
                }
            }
        }
    }

    /**
     * Each character URL has its prefix removed and the ids are joined with commas, then the
     * trailing comma is cut. Two URLs ending in 1 and 2 give "1,2".
     */
    fun getCharactersForEpisode(episode: AnyEpisode) {
        var ids = ""
        episode.characters.forEach { ids += "${it.replace(Constants.CHARACTER_URL_PREFIX, "")}," }
        if(ids.endsWith(","))
            ids = ids.substring(0, ids.length - 1)

        // A single id has no comma. An id shorter than 5 characters, such as "1", takes the
        // single-character call, and any comma sends the request to the list call.
        if(ids.length < 5 && !ids.contains(",")) { // means only one character was involved
            viewModel.getCharacterForEpisode(episode, ids)
        } else
            viewModel.getCharactersForEpisode(episode, ids)
    }

    /**
     * Builds the id list from the location's residents the same way the episode path builds it
     * from the episode's characters, and picks between the single and list calls by the same rule.
     */
    fun getCharactersForLocation(location: Location) {
        var ids = ""
        location.residents.forEach { ids += "${it.replace(Constants.CHARACTER_URL_PREFIX, "")}," }
        if(ids.endsWith(","))
            ids = ids.substring(0, ids.length - 1)

        if(ids.length < 5 && !ids.contains(",")) { // means only one character was involved
            viewModel.getCharacterForLocation(location, ids)
        } else
            viewModel.getCharactersForLocation(location, ids)
    }

    /**
     * Stores the query for later pages. It then starts the search with a null page, which leaves
     * the choice of page to the ViewModel.
     */
    fun searchCharacterByName(query: String) {
        searchQuery = query
        viewModel.searchCharacterByName(null, query)
    }
}
