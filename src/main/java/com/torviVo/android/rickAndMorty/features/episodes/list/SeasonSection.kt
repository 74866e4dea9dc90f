/*
 * Defines one collapsible season block for a sectioned episode list. It has a header reading
 * "Season N" and, only while expanded, one row per episode. Clicks on the header and on each row
 * are forwarded to the supplied listener, which receives this section so it can act on it.
 */
package com.torviVo.android.rickAndMorty.features.episodes.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torviVo.android.rickAndMorty.R
import com.torviVo.android.rickAndMorty.features.characters.info.episode_list.EpisodeItemViewHolder
import com.torviVo.android.rickAndMorty.models.AnyEpisode
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters

/**
 * itemList and extendedEpisodes are read at the same index, so extendedEpisodes needs at least as
 * many entries as itemList.
 */
class SeasonSection(
    val itemList: ArrayList<AnyEpisode>,
    val seasonNumber: Int,
    val extendedEpisodes: ArrayList<AnyEpisode>,
    val clickListener: EpisodesClickListener
) : Section(
    SectionParameters.builder().itemResourceId(R.layout.episode_item_view_holder)
        .headerResourceId(R.layout.season_header_view_holder).build()
) {

    interface EpisodesClickListener {
        fun onItemRootViewClicked(section: SeasonSection, itemAdapterPosition: Int)
        fun onSeasonClick(section: SeasonSection)
    }

    /**
     * While false the section reports zero items, so only its header is shown.
     */
    var expanded = false

    override fun getContentItemsTotal(): Int {
        return if (expanded) itemList.size else 0
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return EpisodeItemViewHolder(view)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as EpisodeItemViewHolder
        val episode = itemList[position]
        val extended = extendedEpisodes[position]

        vh.bind(episode, extended)

        vh.itemView.setOnClickListener {
            // Passes the section-relative index captured at bind time, the same one used to read
            // itemList.
            clickListener.onItemRootViewClicked(this, position)
        }
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return SeasonViewHolder(view)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {
        super.onBindHeaderViewHolder(holder)
        holder as SeasonViewHolder
        holder.bind("Season $seasonNumber")
        holder.itemView.setOnClickListener {
            clickListener.onSeasonClick(this)
        }
    }

}
