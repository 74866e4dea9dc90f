/*
 * Shows a full-screen dialog with one character's details, built from a Character and its episode
 * list that newInstance packs into the fragment arguments and onCreate reads back. After the view
 * is created, the dialog sets up swipe-to-dismiss, wires click handlers, then fills each section,
 * hiding any section whose data is null or empty. The host activity must implement
 * CharacterInfoDialogFragmentListener, and every user action (location, share, search link,
 * episode tap) is forwarded to it rather than handled here. The episode list can be toggled
 * between a fixed 240dp height and its full content height, with a layout transition animating the
 * change.
 */
package com.torviVo.android.rickAndMorty.features.characters.info

import android.animation.LayoutTransition
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.PorterDuff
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
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.hardik.clickshrinkeffect.applyClickShrink
import com.torviVo.android.rickAndMorty.R
import com.torviVo.android.rickAndMorty.common.OnSingleClickListener
import com.torviVo.android.rickAndMorty.common.SwipeDismissTouchListener
import com.torviVo.android.rickAndMorty.custom_views.AutofitTextView
import com.torviVo.android.rickAndMorty.features.characters.info.episode_list.EpisodesAdapter
import com.torviVo.android.rickAndMorty.local_db.Constants
import com.torviVo.android.rickAndMorty.models.AnyEpisode
import com.torviVo.android.rickAndMorty.models.Character
import com.torviVo.android.rickAndMorty.models.Location
import com.torviVo.android.rickAndMorty.models.MessageType
import com.torviVo.android.rickAndMorty.models.SharableObject

import java.util.ArrayList
import java.util.Locale

/**
 * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads them
 * back; both sides must use the same constant.
 */
private const val CHARACTER_KEY = "CHARACTER_KEY"
private const val EPISODES_KEY = "EPISODES_KEY"

/**
 * Implements EpisodesAdapterListener so the episode adapter created in initRecycler can report
 * taps back to this fragment.
 */
class CharacterInfoDialogFragment : DialogFragment(), EpisodesAdapter.EpisodesAdapterListener {
    /**
     * Assigned only in onCreate from the arguments; if the fragment is built without newInstance,
     * it stays unset and initUi throws UninitializedPropertyAccessException.
     */
    private lateinit var character: Character
    /**
     * layoutManager and adapter stay null unless initRecycler runs, which happens only when the
     * episode list is non-empty.
     */
    private var layoutManager: LinearLayoutManager? = null
    private var adapter: EpisodesAdapter? = null
    /**
     * Set in onAttach and cleared in onDetach, so the safe calls on it do nothing while the
     * fragment is detached.
     */
    private var listener: CharacterInfoDialogFragmentListener? = null
    /**
     * Starts as an empty list, so the emptiness and size checks in initUi still work when no
     * episodes argument has been read.
     */
    private var episodes = ArrayList<AnyEpisode>()
    /**
     * Bound to the main looper, so work posted from the expand button runs on the UI thread after
     * the current click callback returns.
     */
    private val mHandler: Handler = Handler(Looper.getMainLooper())

    companion object {
        @JvmStatic
        fun newInstance(character: Character, episodes: ArrayList<AnyEpisode>): CharacterInfoDialogFragment {
            return CharacterInfoDialogFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(CHARACTER_KEY, character)
                    putSerializable(EPISODES_KEY, episodes)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            character = it.getSerializable(CHARACTER_KEY) as Character
            // Unchecked cast: the list must be the same ArrayList type that newInstance stored.
            episodes = it.getSerializable(EPISODES_KEY) as ArrayList<AnyEpisode>
        }

        // Chosen in onCreate because a DialogFragment's style has to be set before its dialog is
        // created.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast on attach if the host cannot receive the callbacks, rather than silently
        // dropping clicks later.
        if (context is CharacterInfoDialogFragmentListener)
            listener = context
        else
            throw RuntimeException(context.toString().plus(" must implement CharacterInfoDialogFragmentListener"))
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.charachter_info_dialog_fragment, container, false)
        // The window may be absent when the fragment is shown embedded instead of as a dialog; the
        // let block then skips the background and animation setup.
        dialog?.window?.let { window ->
            val color = ContextCompat.getColor(requireContext(), R.color.colorAccent)
            window.setBackgroundDrawable(ColorDrawable(color))
            window.attributes?.windowAnimations = R.style.FullScreenDialogStyle
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // All three run after inflation, so requireView() returns the layout; swipe setup comes
        // first because it also adjusts the window size and gravity.
        enableSwipeDismiss()
        initClicks()
        initUi()
    }

    private fun initClicks() {
        requireView().apply {
            findViewById<TextView>(R.id.characterInfoDialogFragMoreInfoBtn).applyClickShrink()
            findViewById<ImageView>(R.id.characterInfoDialogCloseBtn).applyClickShrink()
            findViewById<LinearLayout>(R.id.characterInfoDialogFragLastSeenBtnLayout).applyClickShrink()
            findViewById<TextView>(R.id.characterInfoDialogEpisodesRecyclerExpandBtn).applyClickShrink()
            findViewById<TextView>(R.id.characterInfoDialogFragMoreShareBtn).applyClickShrink()

            // The activated flag records the expanded state: the first tap activates the button
            // and expands the list to WRAP_CONTENT; the next tap clears it and goes back to 240dp.
            findViewById<TextView>(R.id.characterInfoDialogEpisodesRecyclerExpandBtn).setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    mHandler.post {
                        v.isActivated = !v.isActivated
                        if (!v.isActivated) {
                            findViewById<TextView>(R.id.characterInfoDialogEpisodesRecyclerExpandBtn).text =
                            getString(R.string.expand)
                            findViewById<RecyclerView>(R.id.characterInfoDialogEpisodesRecycler).layoutParams =
                            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getDp(240))
                        } else {
                            findViewById<TextView>(R.id.characterInfoDialogEpisodesRecyclerExpandBtn).text =
                            getString(R.string.collaps)
                            findViewById<RecyclerView>(R.id.characterInfoDialogEpisodesRecycler).layoutParams =
                            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        }
                    }
                }
            })
            findViewById<LinearLayout>(R.id.characterInfoDialogFragLastSeenBtnLayout).setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    // only the location id is passed on
                    if (character.location?.url != null)
                        // String.replace removes every occurrence of the prefix, not just a
                        // leading one; a null location or URL sends nothing.
                        listener?.getLocation(character.location!!.url!!.replace(Constants.LOCATION_URL_PREFIX, ""))
                }
            })
            findViewById<ImageView>(R.id.characterInfoDialogCloseBtn).setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    dismiss()
                }
            })
            // The whole Character is passed as the SharableObject; the host decides how to share
            // it.
            findViewById<TextView>(R.id.characterInfoDialogFragMoreShareBtn).setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    listener?.onShare(character)
                }
            })
            findViewById<TextView>(R.id.characterInfoDialogFragMoreInfoBtn).setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    // Spaces in the name become '+' for the query, and the fixed suffix is
                    // appended after them.
                    listener?.openLink(
                        "${Constants.GOOGLE_SEARCH_PREFIX}${
                        character.name?.replace(" ", "+")
                        } from Rick and Morty"
                    )
                }
            })
        }
    }

    /**
     * Converts dp to pixels using the system display density and rounds to nearest; e.g. 240dp at
     * density 2.0 gives 480 + 0.5 = 480.5, truncated to 480px.
     */
    fun getDp(dp: Int): Int {
        val metrics = Resources.getSystem().displayMetrics
        return ((dp * metrics.density) + 0.5f).toInt()
    }

    /**
     * Runs after onViewCreated, so the view exists; the CHANGING transition animates size changes
     * of the root layout's children, such as the episode list height toggle.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val transition = LayoutTransition()
        transition.enableTransitionType(LayoutTransition.CHANGING)
        requireView().findViewById<LinearLayout>(R.id.characterInfoDialogFragLayout).layoutTransition =
            transition
    }

    /**
     * Null and empty text are treated alike: both hide the text view and its container.
     */
    private fun setAndShowTextIfPossible(tv: TextView, text: String?, layout: View) {
        if (!text.isNullOrEmpty()) {
            tv.text = text
            tv.visibility = View.VISIBLE
            layout.visibility = View.VISIBLE
        } else {
            tv.visibility = View.GONE
            layout.visibility = View.GONE
        }
    }

    private fun initUi() {
        // The Context receiver supplies the `this` used for drawables and colours below; if the
        // fragment has no context, none of the fields are filled.
        context?.apply {
            requireView().findViewById<AutofitTextView>(R.id.characterInfoDialogCharacterName)
                .setText(character.name)
            requireView().findViewById<AutofitTextView>(R.id.characterInfoDialogFragGender)
                .setText(character.gender)

            // The section is shown whenever a location object exists, even if its name is null.
            if (character.location != null) {
                requireView().findViewById<LinearLayout>(R.id.characterInfoDialogFragLastSeenLayout)
                    .visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.characterInfoDialogFragLastSeen).text =
                    character.location!!.name
            } else
                requireView().findViewById<LinearLayout>(R.id.characterInfoDialogFragLastSeenLayout)
                    .visibility = View.GONE

            // The recycler and its adapter are created only when there is at least one episode;
            // with none, the whole episodes section is hidden.
            if (episodes.isNotEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.characterInfoDialogFragEpisodesLayout).visibility =
                    View.VISIBLE
                initRecycler()
            } else
                requireView().findViewById<LinearLayout>(R.id.characterInfoDialogFragEpisodesLayout).visibility =
                    View.GONE


            // With zero or one episode there is nothing to collapse, so the toggle is hidden and
            // the list takes its content height; with zero, the section is already GONE from the
            // block above.
            if (episodes.size <= 1) {
                requireView().findViewById<TextView>(R.id.characterInfoDialogEpisodesRecyclerExpandBtn)
                    .visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.characterInfoDialogEpisodesRecycler).layoutParams =
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                requireView().findViewById<TextView>(R.id.characterInfoDialogEpisodesRecyclerTitle)
                    .text = "Starred in episode"
            }

            if (!character.type.isNullOrEmpty()) {
                requireView().findViewById<AutofitTextView>(R.id.characterInfoDialogFragType)
                .setText(character.type)

                requireView().findViewById<LinearLayout>(R.id.characterInfoDialogFragTypeLayout).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.characterInfoDialogFragTypeLayout).visibility = View.GONE
            }
                // RESOURCE caches the decoded and transformed image on disk; the placeholder shows
                // until loading finishes, and Glide.with(fragment) ties the request to this
                // fragment's lifecycle.
                val options: RequestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                Glide.with(this@CharacterInfoDialogFragment).load(character.image)
                    .placeholder(R.drawable.placeholder).apply(options)
                    .fitCenter()
                    .into(requireView().findViewById<ImageView>(R.id.characterInfoDialogFragImage))

            // Only the origin's name is displayed; a null origin hides the world field.
            if (character.origin != null) {
                requireView().findViewById<AutofitTextView>(R.id.characterInfoDialogFragWorld)
                    .setText(character.origin!!.name)
                requireView().findViewById<AutofitTextView>(R.id.characterInfoDialogFragWorld).visibility =
                    View.VISIBLE
            } else
                requireView().findViewById<AutofitTextView>(R.id.characterInfoDialogFragWorld).visibility =
                    View.GONE

            // Shows the status with a coloured dot on its left; the dot is tinted by a
            // case-insensitive prefix match.
            if (!character.status.isNullOrEmpty()) {
                requireView().findViewById<AutofitTextView>(R.id.characterInfoDialogFragStatus)
                    .setText(character.status)
                val dot = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.dot)!!)
                // Lowercasing makes the prefix checks case-insensitive; e.g. "Dead" becomes "dead"
                // and gets a red dot, while "unknown" falls through to white.
                val status = character.status!!.lowercase(Locale.getDefault())
                when {
                    status.startsWith("dead") -> {
                        DrawableCompat.setTint(
                            dot,
                            Color.RED
                        )
                    }
                    status.startsWith("alive") -> {
                        DrawableCompat.setTint(
                            dot,
                            Color.GREEN
                        )
                    }
                    else -> {
                        DrawableCompat.setTint(
                            dot,
                            Color.WHITE
                        )
                    }
                }
                // With SRC_OVER the tint colour is drawn over the dot, so the dot takes on the
                // chosen colour.
                DrawableCompat.setTintMode(dot, PorterDuff.Mode.SRC_OVER)
                // Intrinsic bounds let the dot keep its own drawable size on the start side of the
                // text.
                requireView().findViewById<AutofitTextView>(R.id.characterInfoDialogFragStatus).setCompoundDrawablesWithIntrinsicBounds(
                    dot,
                    null,
                    null,
                    null
                )
                requireView().findViewById<AutofitTextView>(R.id.characterInfoDialogFragStatus).visibility =
                    View.VISIBLE
            } else
                requireView().findViewById<AutofitTextView>(R.id.characterInfoDialogFragStatus).visibility =
                    View.GONE

            // Uses the same dot pattern as status, with a separate drawable instance tinted by
            // species prefix.
            if (!character.species.isNullOrEmpty()) {
                requireView().findViewById<AutofitTextView>(R.id.characterInfoDialogFragSpecies)
                    .setText(character.species)
                requireView().findViewById<AutofitTextView>(R.id.characterInfoDialogFragStatus)
                    .setText(character.status)
                val dot = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.dot)!!)
                // Prefix matching also covers longer values; e.g. "Mythological Creature"
                // lowercases to "mythological creature", starts with "mytholog", and gets the
                // accent colour.
                val species = character.species!!.lowercase(Locale.getDefault())
                // "humanoid" has to be checked before its prefix "human"
                when {
                    species.startsWith("humanoid") -> {
                        DrawableCompat.setTint(
                            dot,
                            ContextCompat.getColor(this, R.color.blueish)
                        )
                    }
                    species.startsWith("human") -> {
                        DrawableCompat.setTint(
                            dot,
                            Color.YELLOW
                        )
                    }
                    species.startsWith("cronenberg") -> {
                        DrawableCompat.setTint(
                            dot,
                            ContextCompat.getColor(this, R.color.light_pink)
                        )
                    }
                    species.startsWith("robot") -> {
                        DrawableCompat.setTint(
                            dot,
                            ContextCompat.getColor(this, R.color.light_blue)
                        )
                    }
                    species.startsWith("alien") -> {
                        DrawableCompat.setTint(
                            dot,
                            ContextCompat.getColor(this, R.color.colorPrimary)
                        )
                    }
                    species.startsWith("animal") -> {
                        DrawableCompat.setTint(
                            dot,
                            ContextCompat.getColor(this, R.color.light_brown)
                        )
                    }
                    species.startsWith("mytholog") -> {
                        DrawableCompat.setTint(
                            dot,
                            ContextCompat.getColor(this, R.color.colorAccent)
                        )
                    }
                    species.startsWith("parasite") -> {
                        DrawableCompat.setTint(
                            dot,
                            ContextCompat.getColor(this, R.color.dark_red)
                        )
                    }
                    species.startsWith("poopybutthole") -> {
                        DrawableCompat.setTint(
                            dot,
                            ContextCompat.getColor(this, R.color.brown)
                        )
                    }
                    else -> {
                        DrawableCompat.setTint(
                            dot,
                            Color.WHITE
                        )
                    }
                }
                DrawableCompat.setTintMode(dot, PorterDuff.Mode.SRC_OVER)
                requireView().findViewById<AutofitTextView>(R.id.characterInfoDialogFragSpecies).setCompoundDrawablesWithIntrinsicBounds(
                    dot,
                    null,
                    null,
                    null
                )
                requireView().findViewById<AutofitTextView>(R.id.characterInfoDialogFragSpecies).visibility =
                    View.VISIBLE
            } else
                requireView().findViewById<AutofitTextView>(R.id.characterInfoDialogFragSpecies).visibility =
                    View.GONE

        }
    }

    private fun initRecycler() {
        // The manager and adapter are kept in fields as well as attached to the RecyclerView.
        layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.characterInfoDialogEpisodesRecycler)
            .apply {
                this.layoutManager = this@CharacterInfoDialogFragment.layoutManager
                // The fragment itself is passed as the adapter's listener, which routes episode
                // taps to onEpisodeClick.
                adapter = EpisodesAdapter(this@CharacterInfoDialogFragment, episodes).also {
                    this@CharacterInfoDialogFragment.adapter = it
                }
            }
    }

    private fun enableSwipeDismiss() {
        //set layout params to container
        val lp = WindowManager.LayoutParams()
        // Starts from the window's current attributes so that only width, height and gravity
        // change.
        lp.copyFrom(dialog?.window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        // Full width but content height, centred, so the dialog fits around its content
        // vertically.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog?.window?.setAttributes(lp)

        // The listener sits on the fragment's root view and is given the window's decor view; no
        // token is used.
        view?.setOnTouchListener(
            SwipeDismissTouchListener(dialog?.window?.decorView, null, object : SwipeDismissTouchListener.DismissCallbacks {
                // Always true, so a swipe on the root view is never blocked from dismissing the
                // dialog.
                override fun canDismiss(token: Any?): Boolean {
                    return true
                }

                override fun onDismiss(view: View?, token: Any?) {
                    // Closes the dialog the same way the close button does.
                    dismiss()
                }
            })
        )
    }

    /**
     * The dialog only forwards the episode; loading its characters is left to the host.
     */
    override fun onEpisodeClick(episode: AnyEpisode) {
        listener?.getCharactersForEpisode(episode)
    }

    /**
     * The host activity implements this callback set. Only openLink, onShare,
     * getCharactersForEpisode and getLocation are called from this dialog.
     */
    interface CharacterInfoDialogFragmentListener {
        /**
         * Receives a search URL built from the character's name.
         */
        fun openLink(url: String)
        /**
         * Receives the Character shown in this dialog.
         */
        fun onShare(sharableObject: SharableObject)
        fun getCharactersForEpisode(episode: AnyEpisode)
        fun showEpisodeInfoDialogFragment(episode: AnyEpisode, characters: ArrayList<Character>?)
        fun showLocationInfoDialogFragment(location: Location?, characters: ArrayList<Character>?)
        fun getCharactersForLocation(location: Location?)
        fun showMessage(msg: String?, type: MessageType)
        /**
         * Receives the location URL with LOCATION_URL_PREFIX removed, not the full URL.
         */
        fun getLocation(locationId: String)
    }
}
