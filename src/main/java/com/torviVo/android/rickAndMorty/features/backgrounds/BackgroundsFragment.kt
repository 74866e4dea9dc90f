/*
 * Shows the wallpaper screen: a carousel of top backgrounds above a shimmer-loading flexbox list
 * of main backgrounds, both fed by LiveData from BackgroundsViewModel. The host activity must
 * implement BackgroundsFragmentListener, and the fragment hands it the title, search menu, loading
 * state, messages and gallery launches. After the view is created, the recycler is set up first,
 * then the observers, then carousel click handling, because the observers submit to the adapter
 * that initRecycler creates. A tap in either list merges the top and main data into one list and
 * opens the gallery at the matching index.
 */
package com.torviVo.android.rickAndMorty.features.backgrounds

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.flexbox.FlexboxLayoutManager
import com.mikelau.views.shimmer.ShimmerRecyclerViewX
import com.torviVo.android.rickAndMorty.R
import com.torviVo.android.rickAndMorty.features.MainActivity
import com.torviVo.android.rickAndMorty.features.backgrounds.list.ImagesAdapter
import com.torviVo.android.rickAndMorty.local_db.Constants
import com.torviVo.android.rickAndMorty.models.Background
import com.torviVo.android.rickAndMorty.models.ErrorEvent
import com.torviVo.android.rickAndMorty.models.MessageType
import java.util.ArrayList
import org.imaginativeworld.whynotimagecarousel.CarouselItem
import org.imaginativeworld.whynotimagecarousel.ImageCarousel
import org.imaginativeworld.whynotimagecarousel.OnItemClickListener
import org.koin.androidx.viewmodel.ext.android.viewModel

class BackgroundsFragment : Fragment(), ImagesAdapter.ImagesAdapterListener {

    private val viewModel: BackgroundsViewModel by viewModel()
    /**
     * Set only between onAttach and onDetach; every call goes through ?. so events that arrive
     * while detached are dropped.
     */
    private var listener: BackgroundsFragmentListener? = null
    /**
     * Both are assigned in initRecycler; touching either before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var layoutManager: FlexboxLayoutManager
    private lateinit var adapter: ImagesAdapter

    // ------------------------------------------------------
    //  Lifecycle Functions
    // ------------------------------------------------------
    // ======================================================
    // ****** Construction ******
    // ======================================================
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.backgrounds_fragment, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time so that every later listener call can rely on the host implementing
        // the contract.
        if (context is BackgroundsFragmentListener) {
            this.listener = context
        } else throw RuntimeException("$context must implement BackgroundsFragmentListener")
    }

    override fun onDetach() {
        super.onDetach()
        this.listener = null
    }

    // ======================================================
    // ****** Init Functions ******
    // ======================================================
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before initObservers, since an emission that arrives at once would call
        // adapter.submitList on an adapter that does not exist yet.
        initRecycler()
        initObservers()
        initUi()
    }

    private fun initRecycler() {
        // Flexbox wraps items onto new rows as the width allows instead of using fixed columns.
        layoutManager = FlexboxLayoutManager(context)
        layoutManager.setAutoMeasureEnabled(true)
        adapter = ImagesAdapter(this)
        requireView().findViewById<ShimmerRecyclerViewX>(R.id.bckgsFragMainRecycler).layoutManager = layoutManager
        requireView().findViewById<ShimmerRecyclerViewX>(R.id.bckgsFragMainRecycler).adapter = adapter
    }

    private fun initObservers() {
        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and
        // are registered again in the next onViewCreated.
        viewModel.progressData.observe(viewLifecycleOwner) { handleLoading(it) }
        viewModel.errorEvent.observe(viewLifecycleOwner) { handleErrors(it) }
        viewModel.topBackgroundsData.observe(viewLifecycleOwner) { handleTopList(it) }
        viewModel.backgroundsData.observe(viewLifecycleOwner) { handleMainList(it) }
    }

    private fun handleMainList(backgroundsList: ArrayList<Background>?) {
        // Null or empty emissions are ignored, so the current list stays on screen instead of
        // being cleared.
        if (!backgroundsList.isNullOrEmpty()) {
            adapter.submitList(backgroundsList)
        }
    }

    private fun handleTopList(backgroundsList: ArrayList<Background>?) {
        if (!backgroundsList.isNullOrEmpty()) {
            val carouselList = arrayListOf<CarouselItem>()
            // Items without a url are skipped, so the carousel can hold fewer entries than the top
            // list.
            backgroundsList.forEach { background ->
                if (background.url != null) {
                    carouselList.add(CarouselItem(background.url))
                }
            }
            requireView().findViewById<ImageCarousel>(R.id.bckgsFragCarousel).addData(carouselList)
        }
    }

    private fun handleErrors(errorEvent: ErrorEvent?) {
        if (errorEvent != null) {
            when (errorEvent) {
                // NO_ERROR is the idle state and shows nothing.
                ErrorEvent.NO_ERROR -> return
                ErrorEvent.FAILURE -> listener?.showMessage("There was a problem contacting the server", MessageType.FAILURE)
                ErrorEvent.UNSUCCESSFUL_RESPONSE -> listener?.showMessage("No backgrounds were loaded", MessageType.CAUTION)
                ErrorEvent.NETWORK_ERROR -> listener?.showMessage("Please check your internet connection", MessageType.NEAUTRAL)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the host's title and search menu are reset each time this
        // screen comes back to the front.
        listener?.setTitle(getString(R.string.wallpapers))
        listener?.setSearchMenu(MainActivity.BACKGROUNDS_SCREEN)
    }

    // ======================================================
    // ****** Init Ui ******
    // ======================================================

    private fun handleLoading(loading: Boolean?) {
        if (loading != null) {
            listener?.onLoading(loading)
            // Shimmer placeholders replace the real rows while loading and are removed when
            // loading ends.
            if (loading) requireView().findViewById<ShimmerRecyclerViewX>(R.id.bckgsFragMainRecycler).showShimmerAdapter()
            else requireView().findViewById<ShimmerRecyclerViewX>(R.id.bckgsFragMainRecycler).hideShimmerAdapter()
        }
    }

    private fun initUi() {
        requireView().findViewById<ImageCarousel>(R.id.bckgsFragCarousel).setOnItemClickListener(object : OnItemClickListener {
            override fun onClick(position: Int, carouselItem: CarouselItem) {
                onImageClick(true, position)
            }

            // A long press behaves the same as a tap, and both count as top-list clicks.
            override fun onLongClick(position: Int, dataObject: CarouselItem) {
                onImageClick(true, position)
            }
        })
    }

    // ------------------------------------------------------
    //  Adapter Functions
    // ------------------------------------------------------

    override fun onImageClick(isTop: Boolean, position: Int) {
        val allImages = getAllImages()
        // main list images come after the top images in the gallery
        val finalPos = if (isTop) position else position + Constants.TOP_BACKGROUNDS_AMOUNT
        // Example: main-list position 3 becomes 3 + TOP_BACKGROUNDS_AMOUNT in the merged list,
        // while a carousel position is passed unchanged.
        listener?.openGalleryActivity(finalPos, allImages)
    }

    private fun getAllImages(): ArrayList<Background> {
        val allImages = arrayListOf<Background>()
        val topImages = viewModel.topBackgroundsData.value
        val mainImages = viewModel.backgroundsData.value
        // If either list has not loaded yet, the result is empty, so a partial gallery is never
        // opened.
        if (topImages != null && mainImages != null) {
            allImages.addAll(topImages)
            allImages.addAll(mainImages)
        }
        return allImages
    }

    /**
     * Forwards the host's screen height to the adapter; it is valid only after onViewCreated,
     * because the adapter is created there.
     */
    fun setScreenSize(screenHeight: Int) {
        adapter.setScreenSize(screenHeight)
    }

    // ------------------------------------------------------
    //  Class Functions
    // ------------------------------------------------------

    interface BackgroundsFragmentListener {
        fun setTitle(title: String)
        fun setSearchMenu(screenType: Int)
        fun onLoading(isLoading: Boolean)
        fun showMessage(msg: String?, messageType: MessageType)
        fun openGalleryActivity(position: Int, allImages: ArrayList<Background>)
    }

    companion object {
        fun newInstance() = BackgroundsFragment()
    }
}
