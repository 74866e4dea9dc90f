/*
 * Shows one episode in a full-screen dialog: its name, air date and description, an image loaded
 * through Glide, a play button that appears only when a video id exists, and a list of characters.
 * newInstance packs the data into arguments, onCreate reads it back, and onViewCreated wires
 * swipe-to-dismiss and the click handlers before rendering. Share, play and character taps go to
 * the host context, which onAttach requires to implement the listener interface. Each view getter
 * looks its view up again through requireView(), so the getters only work while the fragment's
 * view exists.
 */
package com.torviVo.android.rickAndMorty.features.episodes.info

import android.animation.LayoutTransition
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.hardik.clickshrinkeffect.applyClickShrink
import com.torviVo.android.rickAndMorty.R
import com.torviVo.android.rickAndMorty.common.OnSingleClickListener
import com.torviVo.android.rickAndMorty.common.SwipeDismissTouchListener
import com.torviVo.android.rickAndMorty.features.characters.list.CharactersAdapter
import com.torviVo.android.rickAndMorty.models.AnyEpisode
import com.torviVo.android.rickAndMorty.models.Character
import com.torviVo.android.rickAndMorty.models.MessageType
import com.torviVo.android.rickAndMorty.models.SharableObject

/**
 * Both keys are written by newInstance and read by onCreate, so they must stay identical.
 */
private const val EPISODE_KEY = "EPISODE_KEY"
private const val CHARACTERS_KEY = "CHARACTERS_KEY"

class EpisodeInfoDialogFragment : DialogFragment() {

    private lateinit var episode: AnyEpisode
    /**
     * Stays null when no list was passed in, and initUi hides the whole characters section when it
     * is null or empty.
     */
    private var characters:  ArrayList<Character>? = null
    private var listener: EpisodeInfoDialogFragmentListener? = null
    private var adapter: CharactersAdapter? = null
    /**
     * Expand and collapse post their layout changes through this main-looper handler, so the
     * change runs after the click callback has returned.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    private var layoutManager: LinearLayoutManager? = null

    /**
     * Each access repeats the findViewById lookup, and it throws if called before onCreateView or
     * after the view has been destroyed.
     */
    private val episodeInfoDialogFragLayout get() = requireView().findViewById<LinearLayout>(R.id.episodeInfoDialogFragLayout)
    private val episodeInfoDialogFragCloseBtn get() = requireView().findViewById<ImageView>(R.id.episodeInfoDialogFragCloseBtn)
    private val episodeInfoDialogEpisodeName get() = requireView().findViewById<TextView>(R.id.episodeInfoDialogEpisodeName)
    private val episodeInfoDialogFragAirDate get() = requireView().findViewById<TextView>(R.id.episodeInfoDialogFragAirDate)
    private val episodeInfoDialogFragImage get() = requireView().findViewById<ImageView>(R.id.episodeInfoDialogFragImage)
    private val episodeInfoDialogFragDescription get() = requireView().findViewById<TextView>(R.id.episodeInfoDialogFragDescription)
    private val episodeInfoDialogFragPlayBtn get() = requireView().findViewById<TextView>(R.id.episodeInfoDialogFragPlayBtn)
    private val episodeInfoDialogFragMoreShareBtn get() = requireView().findViewById<TextView>(R.id.episodeInfoDialogFragMoreShareBtn)
    private val episodeInfoDialogFragEpisodesLayout get() = requireView().findViewById<LinearLayout>(R.id.episodeInfoDialogFragEpisodesLayout)
    private val episodeInfoDialogCharactersRecycler get() = requireView().findViewById<RecyclerView>(R.id.episodeInfoDialogCharactersRecycler)
    private val episodeInfoDialogCharactersExpandBtn get() = requireView().findViewById<TextView>(R.id.episodeInfoDialogCharactersExpandBtn)

    companion object {
        // The fragment must be created through this factory: onCreate assigns the lateinit episode
        // only from these arguments, and reading it later without them throws
        // UninitializedPropertyAccessException.
        @JvmStatic
        fun newInstance(episode: AnyEpisode, characters: ArrayList<Character>?) =
            EpisodeInfoDialogFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(EPISODE_KEY, episode)
                    putSerializable(CHARACTERS_KEY, characters)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Serialization through the Bundle lets the episode survive fragment recreation, and
            // the cast requires the stored value to be an AnyEpisode.
            episode = it.getSerializable(EPISODE_KEY) as AnyEpisode
            (it.getSerializable(CHARACTERS_KEY) as ArrayList<Character>?)?.let { list ->
                characters = try {
                    list
                } catch (e: Exception){
                    FirebaseCrashlytics.getInstance().recordException(e)
                    e.printStackTrace()
                    ArrayList()
                }
            }
        }
        // Apply the full-screen dialog style
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    /**
     * The host activity implements this interface. This fragment calls onShare,
     * playEpisodeFromNetflix and getEpisodesForCharacter, each through a safe call on listener.
     */
    interface EpisodeInfoDialogFragmentListener {
        fun showMessage(msg: String?, type: MessageType)
        fun openLink(url: String)
        fun playEpisodeFromNetflix(videoId: String)
        fun onShare(sharableObject : SharableObject)
        fun getEpisodesForCharacter(character: Character)
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface fails immediately on attach instead of
        // silently dropping the callbacks.
        if (context is EpisodeInfoDialogFragmentListener) {
            listener = context
        } else {
            throw RuntimeException( "$context must implement EpisodeInfoDialogFragmentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // After detach, later click callbacks reach a null listener and the safe calls do nothing.
        listener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.episode_info_dialog_fragment, container, false)
        dialog?.window?.apply {
            // The window is styled only when the dialog has a window, and context!! throws if the
            // fragment is no longer attached.
            setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context!!, R.color.colorAccent)))
            attributes?.windowAnimations = R.style.FullScreenDialogStyle
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Swipe-dismiss and the click handlers are wired first, and initUi then fills the views
        // and may override the recycler's layout params.
        enableSwipeDismiss()
        initClicks()
        initUi()
    }

    private fun initClicks() {
        episodeInfoDialogCharactersExpandBtn.applyClickShrink()
        episodeInfoDialogFragCloseBtn.applyClickShrink()
        episodeInfoDialogFragPlayBtn.applyClickShrink()
        episodeInfoDialogFragMoreShareBtn.applyClickShrink()

        episodeInfoDialogFragMoreShareBtn.setOnClickListener(object : OnSingleClickListener(){
            override fun onSingleClick(v: View) {
                // The episode itself is passed as the SharableObject, so AnyEpisode has to be a
                // SharableObject.
                listener?.onShare(episode)
            }
        })

        episodeInfoDialogFragPlayBtn.setOnClickListener(object : OnSingleClickListener(){
            override fun onSingleClick(v: View) {
                // A null videoId makes this a no-op, and initUi already hides the button when the
                // id is null or empty.
                episode.videoId?.let { episodeId -> listener?.playEpisodeFromNetflix(episodeId) }
            }
        })

        episodeInfoDialogFragCloseBtn.setOnClickListener(object : OnSingleClickListener(){
            override fun onSingleClick(v: View) {
                dismiss()
            }
        })

        episodeInfoDialogCharactersExpandBtn.setOnClickListener(object : OnSingleClickListener(){
            override fun onSingleClick(v: View) {
                mHandler.post {
                    // Activated means expanded. The first click flips it to true, which sets the
                    // text to collaps and lets the recycler wrap its content. The next click sets
                    // it back to false, which restores the expand text and a fixed height of 240
                    // dp.
                    v.isActivated = !v.isActivated
                    val params: LinearLayout.LayoutParams = if (!v.isActivated) {
                        episodeInfoDialogCharactersExpandBtn.text    = getString(R.string.expand)
                        LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getDp(240))
                    } else{
                        episodeInfoDialogCharactersExpandBtn.text    = getString(R.string.collaps)
                        LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    }
                    episodeInfoDialogCharactersRecycler.layoutParams = params
                }
            }
        })

    }

    /**
     * Converts dp to pixels using the system display density and rounds to the nearest pixel. For
     * example, 3 dp at density 2.75 gives 8.25 + 0.5 = 8.75, which truncates to 8.
     */
    fun getDp(dp: Int): Int {
        return (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs after onViewCreated, so the view exists. The CHANGING transition animates the
        // root layout whenever the recycler's height changes on expand or collapse.
        val transition = LayoutTransition()
        transition.enableTransitionType(LayoutTransition.CHANGING)
        episodeInfoDialogFragLayout.layoutTransition = transition
    }

    private fun initUi() {
        // A detached fragment skips all rendering.
        if (context == null)
            return

        // Set the episode name
        episodeInfoDialogEpisodeName.text     = episode.name
        // Set the air date
        episodeInfoDialogFragAirDate.text     = episode.airDate
        // Set the Episode description
        episodeInfoDialogFragDescription.text = episode.desc

        if (episode.videoId.isNullOrEmpty())
            episodeInfoDialogFragPlayBtn.visibility = View.GONE
        else episodeInfoDialogFragPlayBtn.visibility = View.VISIBLE

        // Only the list that was passed in decides whether the recycler is shown at all.
        if (characters.isNullOrEmpty()){
            episodeInfoDialogFragEpisodesLayout.visibility = View.GONE
        }else {
            initRecycler()
        }
        // This uses the episode's own characters field rather than the passed list. With zero or
        // one entry, the expand toggle is hidden and the recycler is forced to wrap content.
        if (episode.characters.size <= 1){
            episodeInfoDialogCharactersExpandBtn.visibility = View.GONE
            val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            episodeInfoDialogCharactersRecycler.layoutParams = params
        }

        // DiskCacheStrategy.RESOURCE stores the decoded and transformed image on disk, not the
        // original download.
        val options: RequestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)

        // Glide.with(this) ties the request to this fragment's lifecycle, so the load is cancelled
        // when the fragment stops.
        Glide.with(this)
            .load(episode.image)
            .placeholder(R.drawable.placeholder)
            .apply(options)
            .centerInside()
            .into(episodeInfoDialogFragImage)

    }

    private fun initRecycler(){
        // A new layout manager and adapter are created each time this runs, replacing any previous
        // ones.
        layoutManager = LinearLayoutManager(context)
        episodeInfoDialogCharactersRecycler.layoutManager = layoutManager
        // Tapping a character forwards it to the host, which loads that character's episodes.
        adapter = CharactersAdapter(object : CharactersAdapter.CharactersAdapterListener{
            override fun onCharacterClick(character: Character) {
                listener?.getEpisodesForCharacter(character)
            }
        })
        episodeInfoDialogCharactersRecycler.adapter = adapter
        // characters is non-empty here because initUi calls this only in that case. The header
        // then reads, for example, Total: 12.
        adapter?.submitList(characters)
        adapter?.updateHeaderItem("Total: ${characters?.size}")

    }

    private fun enableSwipeDismiss(){
        // Copying the current attributes means only width, height and gravity change, which gives
        // a full-width dialog with content height centred on screen.
        val params = WindowManager.LayoutParams()
        params.copyFrom(dialog?.window?.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER

        dialog?.window?.attributes = params
        val dismissCallbacks = object : SwipeDismissTouchListener.DismissCallbacks {
            override fun onDismiss(view: View?, token: Any?){
                dismiss()
            }

            // Returning true lets every recognised swipe dismiss the dialog.
            override fun canDismiss(token: Any?): Boolean {
                return true
            }
        }
        // The listener is attached to the fragment's root view and is given the window's decor
        // view, and its dismiss callback closes the dialog.
        view?.setOnTouchListener(SwipeDismissTouchListener(dialog?.window?.decorView, null, dismissCallbacks))

    }




}
