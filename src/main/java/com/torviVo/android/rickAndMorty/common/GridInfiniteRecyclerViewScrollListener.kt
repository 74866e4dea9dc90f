/*
 * Gives the paging listener its last visible position for a staggered grid.
 */
package com.torviVo.android.rickAndMorty.common

import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * The staggered-grid kind of [PagingScrollListener].
 */
abstract class GridInfiniteRecyclerViewScrollListener(
    private val layoutManager: StaggeredGridLayoutManager
) : PagingScrollListener(layoutManager) {

    /**
     * Each span reports its own last row, so the largest is taken; an empty array yields -1.
     */
    override fun lastVisibleItemPosition() =
        layoutManager.findLastVisibleItemPositions(null).maxOrNull() ?: -1
}
