package com.torviVo.android.rickAndMorty.common

import androidx.lifecycle.LiveData
import java.util.concurrent.atomic.AtomicInteger

/**
 * True while any started span of work has not ended; spans may overlap and may start and end on
 * any thread.
 */
class ProgressData : LiveData<Boolean>() {
    private val running = AtomicInteger()

    fun startProgress() {
        // Only the first of overlapping starts posts true; postValue allows calls off the main
        // thread.
        if (running.incrementAndGet() == 1) postValue(true)
    }

    fun endProgress() {
        // Clamped at 0, so an extra end cannot hide a later start; start, start, end keeps true.
        if (running.updateAndGet { maxOf(it - 1, 0) } == 0) postValue(false)
    }
}
