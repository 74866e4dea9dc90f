/*
 * Splits a flat, ordered episode list into five season sections of a sectioned RecyclerView
 * adapter, pairing each slice of apiResponseList with the same index range of
 * extendedEpisodesData. Boundaries are fixed indices: 0 to 10, 11 to 20, 21 to 30, 31 to 40, then
 * 41 to the end; for example, 51 episodes give season 5 indices 41 to 50.
 */
package com.torviVo.android.rickAndMorty.utils

import com.torviVo.android.rickAndMorty.features.episodes.list.SeasonSection
import com.torviVo.android.rickAndMorty.models.AnyEpisode

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

import java.util.ArrayList

object RickAndMortySeasonsHandler {

    /**
     * Both lists must be aligned by position and hold at least 41 items, and extendedEpisodesData
     * must hold at least as many as apiResponseList, or subList throws IndexOutOfBoundsException.
     * Sections are added in season order, and toCollection copies each slice so no section keeps a
     * view into the input lists.
     */
    fun combineSeasonsData(
        adapter: SectionedRecyclerViewAdapter,
        apiResponseList: ArrayList<AnyEpisode>,
        extendedEpisodesData: ArrayList<AnyEpisode>,
        clickListener: SeasonSection.EpisodesClickListener){

        //Season 1
        adapter.addSection(
            SeasonSection(
                apiResponseList.subList(0, 11).toCollection(ArrayList()),
                1,
                extendedEpisodesData.subList(0, 11).toCollection(ArrayList()),
                clickListener
            )
        )

        //Season 2
        adapter.addSection(
            SeasonSection(
                apiResponseList.subList(11, 21).toCollection(ArrayList()),
                2,
                extendedEpisodesData.subList(11, 21).toCollection(ArrayList()),
                clickListener
            )
        )

        //Season 3
        adapter.addSection(
            SeasonSection(
                apiResponseList.subList(21, 31).toCollection(ArrayList()),
                3,
                extendedEpisodesData.subList(21, 31).toCollection(ArrayList()),
                clickListener
            )
        )

        //Season 4
        adapter.addSection(
            SeasonSection(
                apiResponseList.subList(31, 41).toCollection(ArrayList()),
                4,
                extendedEpisodesData.subList(31, 41).toCollection(ArrayList()),
                clickListener
            )
        )

        //Season 5
        adapter.addSection(
            SeasonSection(
                apiResponseList.subList(41, apiResponseList.size).toCollection(
                    ArrayList()
                ),
                5,
                extendedEpisodesData.subList(41, apiResponseList.size).toCollection(
                    ArrayList()
                ),
                clickListener
            )
        )
    }

}
