package com.torviVo.android.rickAndMorty.features.characters.info.episode_list

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.torviVo.android.rickAndMorty.R
import com.torviVo.android.rickAndMorty.custom_views.AutofitTextView
import com.torviVo.android.rickAndMorty.models.AnyEpisode

class EpisodeItemViewHolder(view: View): RecyclerView.ViewHolder(view) {
    /**
     * Views are looked up once per holder and reused across binds.
     */
    val image: ImageView = view.findViewById(R.id.episodeItemVhImage)
    val name: TextView = view.findViewById<AutofitTextView>(R.id.episodeItemVhEpisodeName)
    val episodeStr: TextView = view.findViewById<AutofitTextView>(R.id.episodeItemVhEpisodeString)
    val date: TextView = view.findViewById<AutofitTextView>(R.id.episodeItemVhDate)

    fun bind(
        episode: AnyEpisode,
        extendedEpisode: AnyEpisode?
    ) {
        name.text = episode.name
        date.text = episode.airDate
        episodeStr.text = episode.episodeString

        // With no extended data, the episode's own image is used. If that image is empty, control
        // falls through to the placeholder below.
        if (extendedEpisode == null) {
            if (episode.image.isNullOrEmpty().not()) {
                Glide
                    .with(itemView.context)
                    .load(episode.image)
                    .placeholder(R.drawable.placeholder)
                    .into(image)
                return
            }
        }

        // Extended data takes precedence for the image. With no image to load, the placeholder
        // replaces the previous row's picture.
        if (extendedEpisode?.image.isNullOrEmpty().not()) {
            Glide
                .with(itemView.context)
                .load(extendedEpisode?.image)
                .placeholder(R.drawable.placeholder)
                .into(image)
        } else {
            Glide.with(itemView.context).load(R.drawable.placeholder).into(image)
        }
    }
}
