package com.torviVo.android.rickAndMorty.common

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks once for more data when the last rows come into view, then waits for notifyDataLoaded;
 * offset is the number of rows loaded so far. It stops asking after setHaveMoreData(false).
 */
abstract class PagingScrollListener(private val layoutManager: RecyclerView.LayoutManager) :
    RecyclerView.OnScrollListener() {

    /**
     * Set when a page is asked for; only notifyDataLoaded clears it, so a failed load must still
     * call it or paging stops.
     */
    private var waitingForData = false
    private var haveMoreData = true

    abstract fun requestData(offset: Int)
    abstract fun onDataHunger()
    protected abstract fun lastVisibleItemPosition(): Int

    fun setHaveMoreData(haveMoreData: Boolean) {
        this.haveMoreData = haveMoreData
    }

    fun notifyDataLoaded() {
        waitingForData = false
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val loaded = layoutManager.itemCount
        // Nothing is asked for before the first rows arrive, so the first page must be loaded
        // elsewhere.
        if (waitingForData || !haveMoreData || loaded == 0) return
        // With 20 rows loaded, the request fires once the last visible position reaches 17.
        if (lastVisibleItemPosition() + VISIBLE_THRESHOLD >= loaded) {
            waitingForData = true
            // onDataHunger runs before requestData, with the wait flag already set.
            onDataHunger()
            requestData(loaded)
        }
    }

    companion object {
        const val VISIBLE_THRESHOLD = 3
    }
}

abstract class InfiniteRecyclerViewScrollListener(private val layoutManager: LinearLayoutManager) :
    PagingScrollListener(layoutManager) {

    override fun lastVisibleItemPosition() = layoutManager.findLastVisibleItemPosition()
}
