/*
 * Tells the episode list's diff whether two episodes are the same item (compared with ==) and
 * whether their shown contents match, so that only changed rows are rebound.
 */
package com.torviVo.android.rickAndMorty.features.characters.info.episode_list

import androidx.recyclerview.widget.DiffUtil

import com.torviVo.android.rickAndMorty.models.AnyEpisode

class EpisodeDiffCallback: DiffUtil.ItemCallback<AnyEpisode>() {
    override fun areItemsTheSame(oldItem: AnyEpisode, newItem: AnyEpisode) = oldItem == newItem
    override fun areContentsTheSame(oldItem: AnyEpisode, newItem: AnyEpisode): Boolean {
        // Contents match only when every compared field is non-null and equal in both items and
        // both character lists are non-empty. A single null or empty field makes the result false,
        // even when it is the same on both sides, so that row is rebound.
        return oldItem.id != null && newItem.id != null && oldItem.id == newItem.id &&
                oldItem.airDate != null && newItem.airDate != null && oldItem.airDate == newItem.airDate &&
                oldItem.url != null && newItem.url != null && oldItem.url == newItem.url &&
                newItem.url != null && oldItem.desc != null && newItem.desc != null && oldItem.desc == newItem.desc &&
                newItem.desc != null && oldItem.link != null && newItem.link != null && oldItem.link == newItem.link &&
                newItem.link != null && oldItem.image != null && newItem.image != null && oldItem.image == newItem.image &&
                newItem.image != null && oldItem.characters.isNullOrEmpty().not() && oldItem.characters!! == newItem.characters!! &&
                newItem.characters.isNullOrEmpty().not() && oldItem.episodeString.equals(newItem.episodeString!!) &&
                newItem.episodeString != null && oldItem.episodeString == newItem.episodeString
    }

}
