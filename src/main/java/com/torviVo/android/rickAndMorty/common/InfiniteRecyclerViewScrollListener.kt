package com.torviVo.android.rickAndMorty.common

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks once for more data when the last rows come into view, then waits for notifyDataLoaded;
 * offset is the number of rows loaded so far.
 */
abstract class InfiniteRecyclerViewScrollListener(private val layoutManager: LinearLayoutManager) :
    RecyclerView.OnScrollListener() {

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
        if (layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= loaded) {
            waitingForData = true
            onDataHunger()
            requestData(loaded)
        }
    }

    companion object {
        const val VISIBLE_THRESHOLD = 3
    }
}
