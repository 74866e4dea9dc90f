package com.torviVo.android.rickAndMorty.common

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * The staggered-grid twin of [InfiniteRecyclerViewScrollListener].
 */
abstract class GridInfiniteRecyclerViewScrollListener(
    private val layoutManager: StaggeredGridLayoutManager
) : RecyclerView.OnScrollListener() {

    private var waitingForData = false
    private var haveMoreData = true

    abstract fun requestData(offset: Int)
    abstract fun onDataHunger()

    fun setHaveMoreData(haveMoreData: Boolean) {
        this.haveMoreData = haveMoreData
    }

    fun notifyDataLoaded() {
        waitingForData = false
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val loaded = layoutManager.itemCount
        if (waitingForData || !haveMoreData || loaded == 0) return
        val lastVisible = layoutManager.findLastVisibleItemPositions(null).maxOrNull() ?: return
        if (lastVisible + InfiniteRecyclerViewScrollListener.VISIBLE_THRESHOLD >= loaded) {
            waitingForData = true
            onDataHunger()
            requestData(loaded)
        }
    }
}
