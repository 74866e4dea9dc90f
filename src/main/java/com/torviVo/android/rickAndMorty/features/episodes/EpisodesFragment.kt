/*
 * Shows the show's episodes as expandable season sections and hands navigation, messages and
 * loading state to the host activity. initUi asks the view model for all episodes and shows a
 * shimmer placeholder; handleList keeps that API list and requests the Firestore data;
 * setExtendedEpisodesData then merges both lists into a new sectioned adapter and swaps it in.
 * Season and episode clicks return through the listener interfaces this class implements, and most
 * results are forwarded to the EpisodesFragmentListener that onAttach requires.
 */
package com.torviVo.android.rickAndMorty.features.episodes

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.mikelau.views.shimmer.ShimmerRecyclerViewX
import com.torviVo.android.rickAndMorty.R
import com.torviVo.android.rickAndMorty.features.MainActivity
import com.torviVo.android.rickAndMorty.features.characters.info.episode_list.EpisodesAdapter
import com.torviVo.android.rickAndMorty.features.episodes.list.SeasonSection
import com.torviVo.android.rickAndMorty.local_db.Constants
import com.torviVo.android.rickAndMorty.models.AnyEpisode
import com.torviVo.android.rickAndMorty.models.Character
import com.torviVo.android.rickAndMorty.models.ErrorEvent
import com.torviVo.android.rickAndMorty.models.MainFragmentNavigationEvent
import com.torviVo.android.rickAndMorty.models.MessageType
import com.torviVo.android.rickAndMorty.utils.RickAndMortySeasonsHandler

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

import org.koin.androidx.viewmodel.ext.android.viewModel

class EpisodesFragment : Fragment(),
  EpisodesAdapter.EpisodesAdapterListener, SeasonSection.EpisodesClickListener {

  private val viewModel: EpisodesViewModel by viewModel()
  private var listener: EpisodesFragmentListener? = null
  private var sectionedAdapter: SectionedRecyclerViewAdapter? = null
  /**
   * Set by handleList; setExtendedEpisodesData builds the adapter only when this is non-null, so
   * Firestore data that arrives first is not shown.
   */
  private var apiResponseList: ArrayList<AnyEpisode>? = null

  /**
   * These getters look the view up on every access through requireView, so they throw if used
   * before onCreateView or after the view is destroyed.
   */
  private val episodesFragHeaderText get() = requireView().findViewById<TextView>(R.id.episodesFragHeaderText)
  private val episodesFragRecycler get() = requireView().findViewById<ShimmerRecyclerViewX>(R.id.episodesFragRecycler)
  private val watchEpisodesBtn get() = requireView().findViewById<View>(R.id.watchEpisodesBtn)

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.episodes_fragment, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed even
    // though the fragment itself may live on.
    initObservers()
    initUi()
  }

  override fun onResume() {
    super.onResume()
    // Runs on every resume, so the host's title and search menu are restored when returning to
    // this screen.
    listener?.setTitle(getString(R.string.episodes_frag_title))
    listener?.setSearchMenu(MainActivity.EPISODES_SCREEN)
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // Attaching to a host that does not implement the listener fails at once with a
    // RuntimeException.
    if (context is EpisodesFragmentListener) {
      listener = context
    } else {
      throw RuntimeException("$context must implement EpisodesFragmentListener")
    }
  }

  override fun onDetach() {
    super.onDetach()
    listener = null
  }

  private fun initObservers() {
    viewModel.progressData.observe(viewLifecycleOwner) { handleLoading(it) }
    viewModel.errorEvent.observe(viewLifecycleOwner) { handleErrors(it) }
    viewModel.navigationEvent.observe(viewLifecycleOwner) { handleNavigationEvents(it) }
    viewModel.episodesListData.observe(viewLifecycleOwner) { handleList(it) }
    viewModel.wholeEpisodesListSizeData.observe(viewLifecycleOwner) {
      episodesFragHeaderText.text = it //update total episode count
    }
    // Result of onEpisodeClick: the view model posts the opened episode here and the host loads
    // its characters.
    viewModel.episodeToViewData.observe(viewLifecycleOwner) { episodeToOpen ->
      listener?.getCharactersForEpisode(episodeToOpen)
    }
    viewModel.extendedEpisodesListData.observe(viewLifecycleOwner) {
      setExtendedEpisodesData(it)
    }
  }

  private fun setExtendedEpisodesData(extendedEpisodesData: ArrayList<AnyEpisode>?) {
    extendedEpisodesData?.let { extendedEpisodes ->
      if (extendedEpisodes.isNotEmpty()) {
        // A new adapter is built on each Firestore result and replaces the previous one, so any
        // expanded or collapsed season state resets.
        sectionedAdapter = SectionedRecyclerViewAdapter()
        apiResponseList?.let {
          try {
            // Combines the API list and the Firestore list into season sections on the adapter,
            // with this fragment as their click listener.
            RickAndMortySeasonsHandler.combineSeasonsData(
              sectionedAdapter!!,
              it, // api response
              extendedEpisodes, // Firestore response
              this
            )
          } catch (e: Exception) {
            // After a failure the recycler below still gets this adapter, with whatever sections
            // were added before the exception, and the shimmer is hidden.
            listener?.showMessage(
              "Error loading episodes, try again later",
              MessageType.FAILURE
            )
          }
          episodesFragRecycler.layoutManager = LinearLayoutManager(context)
          episodesFragRecycler.adapter = sectionedAdapter
          episodesFragRecycler.hideShimmerAdapter()
        }
      }
    }
  }

  private fun handleList(list: ArrayList<AnyEpisode>?) {
    list?.let {
      // An empty or null list is ignored, so Firestore is not queried and the shimmer stays
      // visible.
      if (it.isNotEmpty()) {
        this.apiResponseList = it
        viewModel.loadEpisodesFromFirestore()
      }
    }
  }

  private fun handleNavigationEvents(navEvent: MainFragmentNavigationEvent?) {
    navEvent?.let {
      when (navEvent) {
        is MainFragmentNavigationEvent.ShowEpisodeInfoScreen ->
          listener?.showEpisodeInfoDialogFragment(navEvent.episode, navEvent.characters)
        is MainFragmentNavigationEvent.ShowCharacterInfoScreen ->
          listener?.showCharacterInfoDialogFragment(navEvent.character, navEvent.episodes)
        is MainFragmentNavigationEvent.ShowCharacterInfoScreenWithoutEpisodes ->
          listener?.showCharacterInfoDialogFragmentWithoutEpisodes(navEvent.character)
        else -> {}
      }
    }
  }

  private fun handleErrors(error: ErrorEvent?) {
    error?.let {
      when (it) {
        ErrorEvent.FAILURE ->
          listener?.showMessage("There was a problem contacting the server", MessageType.FAILURE)

        ErrorEvent.UNSUCCESSFUL_RESPONSE ->
          listener?.showMessage("No more episodes", MessageType.CAUTION)

        ErrorEvent.NETWORK_ERROR -> listener?.showMessage(
          "Please check your internet connection",
          MessageType.NEAUTRAL
        )

        // NO_ERROR shows no message.
        ErrorEvent.NO_ERROR -> return
      }
    }
  }

  private fun handleLoading(loading: Boolean?) {
    loading?.let {
      listener?.onLoading(it)
    }
  }

  private fun initUi() {
    viewModel.loadAllEpisodes()
    episodesFragRecycler.showShimmerAdapter()
    watchEpisodesBtn.setOnClickListener {
      listener?.openLink(Constants.DEFAULT_EPISODES_URL)
    }
  }

  interface EpisodesFragmentListener {
    fun setTitle(title: String)
    fun setSearchMenu(position: Int)
    fun onLoading(isLoading: Boolean)
    fun showEpisodeInfoDialogFragment(
      episode: AnyEpisode,
      characters: ArrayList<Character>?
    )

    fun showCharacterInfoDialogFragment(
      character: Character,
      episodes: ArrayList<AnyEpisode>
    )

    fun showCharacterInfoDialogFragmentWithoutEpisodes(character: Character)
    fun getCharactersForEpisode(episodeToOpen: AnyEpisode)
    fun showMessage(msg: String?, messageType: MessageType)
    fun openLink(url: String)
  }

  fun searchEpisodeByName(query: String) {
  }

  /**
   * Strips the URL prefix from each of the character's episode links and joins the remainders with
   * commas, for example "1", "2" and "28" become "1,2,28" after the trailing comma is removed.
   */
  fun getEpisodesForCharacter(character: Character) {
    val charEpisodes = character.episode
    val episodeIds = arrayListOf<String>()
    // Empty when the character has no episodes; that empty string then takes the single-episode
    // branch below.
    var ids = ""
    charEpisodes.forEach {
      val id = it.replace(Constants.EPISODES_URL_PREFIX, "")
      episodeIds.add(id)
      ids += "$id,"
    }
    if (ids.endsWith(",")) {
      ids = ids.substring(0, ids.length - 1)
    }
    // A short value with no comma means one id, for example "28", and uses the single-episode
    // call; anything else uses the multi-episode call.
    if (ids.length < 5 && !ids.contains(",")) {
      viewModel.getEpisodeForCharacter(character, ids, episodeIds)
    } else {
      viewModel.getEpisodesForCharacter(character, ids, episodeIds)
    }
  }

  companion object {
    fun newInstance(): EpisodesFragment = EpisodesFragment()
  }

  /**
   * Delegates to the view model, whose result returns through episodeToViewData.
   */
  override fun onEpisodeClick(episode: AnyEpisode) {
    viewModel.openAnEpisodeFromFirestore(episode)
  }

  override fun onSeasonClick(section: SeasonSection) {
    // The item count is read before toggling so that collapsing reports the removal of the rows
    // that were shown.
    val isExpanded: Boolean = section.expanded
    val sectionPreviousSize: Int = section.contentItemsTotal
    section.expanded = !isExpanded

    // Collapsing notifies removal of items 0 to the previous count; expanding redraws the whole
    // list.
    sectionedAdapter?.notifyHeaderChangedInSection(section)
    when {
      isExpanded -> sectionedAdapter?.notifyItemRangeRemovedFromSection(section, 0, sectionPreviousSize)
      else -> sectionedAdapter?.notifyDataSetChanged()
    }
  }

  override fun onItemRootViewClicked(
    section: SeasonSection,
    itemAdapterPosition: Int
  ) {
    // The same position indexes both lists, so itemList and extendedEpisodes must have matching
    // order and length.
    val episode = section.itemList[itemAdapterPosition]
    val extendedEpisode = section.extendedEpisodes[itemAdapterPosition]
    // Attaches the API episode to its Firestore entry before opening, so the opened episode
    // carries both sets of data.
    extendedEpisode.baseEpisodeInfo = episode
    onEpisodeClick(extendedEpisode)
  }

}
