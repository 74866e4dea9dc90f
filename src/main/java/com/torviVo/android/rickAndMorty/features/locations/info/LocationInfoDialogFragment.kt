/*
 * Shows a full-screen dialog with the details of one Location and, when there are any, a
 * scrollable list of characters. newInstance stores the location and the optional character list
 * in the fragment arguments, and onCreate reads them back before any view exists. The host
 * activity must implement LocationInfoDialogFragmentListener, which receives share requests and
 * character taps. onViewCreated wires swipe-to-dismiss, the click handlers and the text and list
 * content, in that order. onActivityCreated adds a layout transition so the list animates when the
 * expand button switches its height between 280dp and wrap-content.
 */
package com.torviVo.android.rickAndMorty.features.locations.info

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
import com.hardik.clickshrinkeffect.applyClickShrink
import com.torviVo.android.rickAndMorty.R
import com.torviVo.android.rickAndMorty.common.OnSingleClickListener
import com.torviVo.android.rickAndMorty.common.SwipeDismissTouchListener
import com.torviVo.android.rickAndMorty.custom_views.AutofitTextView
import com.torviVo.android.rickAndMorty.features.characters.list.CharactersAdapter
import com.torviVo.android.rickAndMorty.models.Character
import com.torviVo.android.rickAndMorty.models.Location
import com.torviVo.android.rickAndMorty.models.MessageType
import com.torviVo.android.rickAndMorty.models.SharableObject

/**
 * Bundle key for the serialized Location, shared by newInstance and onCreate.
 */
private const val LOCATION_KEY = "LOCATION_KEY"

/**
 * Bundle key for the nullable character list, shared by newInstance and onCreate.
 */
private const val CHARACTERS_KEY = "CHARACTERS_KEY"

class LocationInfoDialogFragment : DialogFragment() {
    /**
     * Set in onAttach and cleared in onDetach, so the safe calls on it do nothing once the
     * fragment is detached.
     */
    private var listener: LocationInfoDialogFragmentListener? = null
    /**
     * Assigned only in onCreate from the arguments, so the fragment has to be created through
     * newInstance before initUi or the share click reads it.
     */
    private lateinit var location: Location
    private var adapter: CharactersAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Null and empty are treated the same way: both hide the whole characters section in initUi.
     */
    private var characters: ArrayList<Character>? = null
    /**
     * Bound to the main looper, so the expand toggle runs on the UI thread in a later message-loop
     * pass, after the click returns.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    companion object {
        @JvmStatic
        fun newInstance(location: Location, characters: ArrayList<Character>?): LocationInfoDialogFragment {
            return LocationInfoDialogFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(LOCATION_KEY, location)
                    putSerializable(CHARACTERS_KEY, characters)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            location = bundle.getSerializable(LOCATION_KEY) as Location
            // The cast keeps the value nullable, so a missing or null list becomes null here
            // rather than throwing.
            characters = bundle.getSerializable(CHARACTERS_KEY) as ArrayList<Character>?
        }
        // The style must be set here, before the dialog is created, for the full-screen theme to
        // take effect.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Hosting this dialog from a context that lacks the listener fails right away with a
        // RuntimeException instead of later on a null callback.
        if (context is LocationInfoDialogFragmentListener) {
            listener = context
        } else {
            throw RuntimeException(
                    "$context must implement LocationInfoDialogFragmentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.location_info_dialog_fragment, container, false)
        // dialog is null when the fragment is not shown as a dialog; the window styling is then
        // skipped.
        dialog?.window?.let { window ->
            val color = ContextCompat.getColor(context!!, R.color.colorAccent)
            window.setBackgroundDrawable(ColorDrawable(color))
            window.attributes?.windowAnimations = R.style.FullScreenDialogStyle
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after the view exists because enableSwipeDismiss attaches its touch listener to the
        // fragment's view and the dialog window.
        enableSwipeDismiss()
        initClicks()
        initUi()
    }

    private fun initClicks() {
        requireView().findViewById<View>(R.id.locationInfoDialogCharactersExpandBtn).applyClickShrink()
        requireView().findViewById<View>(R.id.locationInfoDialogFragCloseBtn).applyClickShrink()
        requireView().findViewById<View>(R.id.locationInfoDialogFragMoreShareBtn).applyClickShrink()
        requireView().findViewById<TextView>(R.id.locationInfoDialogFragMoreShareBtn).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View?) {
                listener?.onShare(location)
            }
        })
        requireView().findViewById<ImageView>(R.id.locationInfoDialogFragCloseBtn).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View?) {
                dismiss()
            }
        })
        // Each tap flips isActivated. On the first tap it goes from false to true, so the list
        // switches to wrap-content and the label to the collapse string. The next tap sets it back
        // to false and to the 280dp height.
        requireView().findViewById<TextView>(R.id.locationInfoDialogCharactersExpandBtn).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(view: View?) {
                    mHandler.post {
                        view?.let {
                            it.isActivated = !it.isActivated
                        }

                        // Not activated is the collapsed state: a fixed 280dp list with the expand
                        // label.
                        if (!view!!.isActivated) {
                            requireView().findViewById<TextView>(R.id.locationInfoDialogCharactersExpandBtn).text = getString(R.string.expand)
                            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getDp(280))
                            requireView().findViewById<RecyclerView>(R.id.locationInfoDialogCharactersRecycler).layoutParams =
                                    params
                        } else {
                            requireView().findViewById<TextView>(R.id.locationInfoDialogCharactersExpandBtn).text = getString(R.string.collaps)
                            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            requireView().findViewById<RecyclerView>(R.id.locationInfoDialogCharactersRecycler).layoutParams =
                                    params
                        }
                    }
            }
        })
    }

    /**
     * Converts dp to pixels with the system display density, rounding by adding 0.5 and then
     * truncating. For example, 280dp at density 2.75 gives 770.5, which becomes 770.
     */
    fun getDp(dp: Int): Int {
        val r = Resources.getSystem()
        val px = dp * r.displayMetrics.density + 0.5f
        return px.toInt()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Animates size changes (the CHANGING kind of LayoutTransition)
        val transition = LayoutTransition()
        // CHANGING makes the parent LinearLayout animate changes in a child's size, such as the
        // list height set by the expand toggle.
        transition.enableTransitionType(LayoutTransition.CHANGING)
        requireView().findViewById<LinearLayout>(R.id.locationInfoDialogFragLayout).layoutTransition =
                transition        // set on the parent LinearLayout
    }


    private fun initUi() {
        // The whole fill is skipped when there is no context, for example after the fragment has
        // detached.
        context?.let { context ->
            requireView().findViewById<AutofitTextView>(R.id.locationInfoDialogEpisodeName).text = location.name
            requireView().findViewById<AutofitTextView>(R.id.locationInfoDialogFragType).text = "Type: " + location.type
            requireView().findViewById<AutofitTextView>(R.id.locationInfoDialogFragDimension).text =
                    "Dimension: " + location.dimension


            // A null or empty list hides the characters section and skips initRecycler, so adapter
            // and layoutManager stay null.
            if (characters.isNullOrEmpty()) requireView().findViewById<LinearLayout>(R.id.locationInfoDialogFragRecyclerLayout).visibility =
                    View.GONE else initRecycler()
            characters?.let {
                // With one character there is nothing to expand, so the button is hidden and the
                // list is sized to its content for good. An empty list was already hidden above.
                if (it.size <= 1) {
                    requireView().findViewById<TextView>(R.id.locationInfoDialogCharactersExpandBtn).visibility = View.GONE
                    val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    requireView().findViewById<RecyclerView>(R.id.locationInfoDialogCharactersRecycler).layoutParams =
                            params
                }
            }
        }
    }

    private fun initRecycler() {
        layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.locationInfoDialogCharactersRecycler).layoutManager = layoutManager

        // A tapped character is passed to the host through the listener. Nothing happens here if
        // the fragment has detached.
        adapter = CharactersAdapter(object : CharactersAdapter.CharactersAdapterListener {
            override fun onCharacterClick(character: Character) {
                listener?.getEpisodesForCharacter(character)
            }

        })
        requireView().findViewById<RecyclerView>(R.id.locationInfoDialogCharactersRecycler).adapter = adapter
        adapter?.submitList(this.characters)
        // The header shows the list size, for example "Total: 3". characters is non-null here
        // because initRecycler only runs for a non-empty list.
        adapter?.updateHeaderItem("Total: " + this.characters?.size)
    }

    private fun enableSwipeDismiss() {
        val params = WindowManager.LayoutParams()
        // Starts from the window's current attributes and then forces full width, content height
        // and centred gravity.
        params.copyFrom(dialog?.window?.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER
        dialog?.window?.setAttributes(params)

        // The swipe moves the dialog's decor view. canDismiss always returns true, so every swipe
        // the listener completes dismisses the dialog. The token is null.
        view?.let {
            it.setOnTouchListener(
                    SwipeDismissTouchListener(
                            dialog?.window?.decorView,
                            null,
                            object : SwipeDismissTouchListener.DismissCallbacks {
                                override fun canDismiss(token: Any?): Boolean {
                                    return true
                                }

                                override fun onDismiss(view: View?, token: Any?) {
                                    dismiss()
                                }
                            }))
        }

    }

    /**
     * The dialog itself calls only onShare and getEpisodesForCharacter; showMessage and openLink
     * are not called in this fragment.
     */
    interface LocationInfoDialogFragmentListener {
        fun onShare(sharableObject: SharableObject)
        fun showMessage(msg: String?, type: MessageType)
        fun openLink(url: String)
        fun getEpisodesForCharacter(character: Character)
    }
}
