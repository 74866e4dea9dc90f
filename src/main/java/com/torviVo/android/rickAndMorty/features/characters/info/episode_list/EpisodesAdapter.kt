/*
 * Shows episodes in a RecyclerView, with an optional header row at position 0 whenever titleString
 * is non-empty. The submitted list fills the episode rows through the diff callback, while
 * extendedEpisodesList supplies image data matched by index. With a header, the item count grows
 * by one and each episode row reads index position - 1. getItemViewType, getItemCount and
 * onBindViewHolder must therefore agree on the same titleString. Row clicks go to the listener
 * with that row's episode.
 */
package com.torviVo.android.rickAndMorty.features.characters.info.episode_list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.hardik.clickshrinkeffect.applyClickShrink
import com.torviVo.android.rickAndMorty.R
import com.torviVo.android.rickAndMorty.common.OnSingleClickListener
import com.torviVo.android.rickAndMorty.features.characters.list.CharacterHeaderViewHolder
import com.torviVo.android.rickAndMorty.models.AnyEpisode

/**
 * These are the view type codes returned by getItemViewType. Any value other than EPISODE_ITEM
 * creates a header holder.
 */
const val EPISODE_ITEM = 1
const val HEADER_ITEM = 2
class EpisodesAdapter(
    val listener: EpisodesAdapterListener,
    val episodes: ArrayList<AnyEpisode>
) : ListAdapter<AnyEpisode, RecyclerView.ViewHolder>(EpisodeDiffCallback()) {

    /**
     * Set only by setExtendedEpisodesData, and stays null until a non-empty list arrives.
     */
    private var extendedEpisodesList: ArrayList<AnyEpisode>? = null
    /**
     * Null or empty means there is no header row.
     */
    private var titleString: String? = null

    init {
        // The constructor's list becomes the first content through the overriding submitList
        // below.
        submitList(episodes)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            EPISODE_ITEM ->	EpisodeItemViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.episode_item_view_holder, parent, false)
            )

            else -> CharacterHeaderViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.character_header_view_holder, parent, false)
            )
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when (getItemViewType(position)) {
            EPISODE_ITEM -> {
                // With a header shown, list positions are shifted by one
                val episode = if (titleString.isNullOrEmpty()) getItem(position) else getItem(position - 1)
                // Assumes extendedEpisodesList lines up index for index with the submitted list.
                // Episodes past its end have no extended data.
                val extendedEpisode = if (titleString.isNullOrEmpty()) extendedEpisodesList?.getOrNull(position) else extendedEpisodesList?.getOrNull(position - 1)

                (holder as EpisodeItemViewHolder).bind(episode, extendedEpisode)

               // The click listener is replaced on every bind, so it captures the episode now
               // bound at this position.
               holder.itemView.findViewById<LinearLayout>(R.id.episodeItemVhLayout).applyClickShrink()
               holder.itemView.findViewById<LinearLayout>(R.id.episodeItemVhLayout).setOnClickListener(object : OnSingleClickListener(){
                   override fun onSingleClick(v: View) {
                       listener.onEpisodeClick(episode)
                   }
               }
               )
            }

            else -> {
                val characterHeader = holder as CharacterHeaderViewHolder
                titleString?.let { characterHeader.setText(it) }
            }
        }
    }

    override fun getItemViewType(position: Int): Int =
        when (position) {
            // Example: with the title "Episodes" and 3 episodes, position 0 is the header and
            // positions 1 to 3 read items 0 to 2.
            0 -> if (titleString.isNullOrEmpty()) EPISODE_ITEM else HEADER_ITEM
            else -> EPISODE_ITEM
        }

    /**
     * A first title inserts the header row at 0, an empty one removes it, and a new title refreshes
     * it.
     */
    fun updateHeaderItem(text: String) {
        val hadHeader = !titleString.isNullOrEmpty()
        titleString = text
        // Example: with no earlier header and text "A", hadHeader is false and the text is
        // non-empty, so the header is inserted. When both are empty, notifyItemChanged(0) rebinds
        // the first episode row instead.
        if (hadHeader == text.isNotEmpty()) notifyItemChanged(0)
        else if (hadHeader) notifyItemRemoved(0) else notifyItemInserted(0)
    }

    override fun getItemCount(): Int = super.getItemCount().run {
        if (titleString.isNullOrEmpty()) this else this + 1
    }


    interface EpisodesAdapterListener {
        fun onEpisodeClick(episode: AnyEpisode)
    }

    override fun submitList(list: MutableList<AnyEpisode>?) {
        // Forces a full rebind once the new list is in place, after the diff's own notices, so
        // header-shifted positions stay consistent.
        super.submitList(list) { notifyDataSetChanged() }
    }

    fun setExtendedEpisodesData(extendedEpisodesData: ArrayList<AnyEpisode>?) {
        // A null or empty list is ignored, so earlier extended data stays in place.
        if (extendedEpisodesData.isNullOrEmpty().not()) {
            extendedEpisodesList = extendedEpisodesData
            notifyDataSetChanged()
        }
    }
}
