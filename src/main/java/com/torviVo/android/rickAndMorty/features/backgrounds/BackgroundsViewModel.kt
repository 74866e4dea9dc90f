/*
 * Starts one load of main backgrounds when created, wrapped in start and end progress signals. It
 * exposes the repository's top and main LiveData unchanged for BackgroundsFragment to observe, and
 * errorEvent and progressData carry status to that fragment.
 */
package com.torviVo.android.rickAndMorty.features.backgrounds

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torviVo.android.rickAndMorty.common.ProgressData
import com.torviVo.android.rickAndMorty.models.Background
import com.torviVo.android.rickAndMorty.models.ErrorEvent
import com.torviVo.android.rickAndMorty.repos.backgrounds.BackgroundsRepo
import java.util.ArrayList
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BackgroundsViewModel(private val backgroundsRepo: BackgroundsRepo) : ViewModel() {

    val progressData = ProgressData()
    val errorEvent = MutableLiveData<ErrorEvent>()
    /**
     * Read once at construction, so observers see the same repository LiveData for the whole
     * lifetime of the view model.
     */
    val topBackgroundsData: LiveData<ArrayList<Background>> = backgroundsRepo.getTopBackgroundsData()
    val backgroundsData: LiveData<ArrayList<Background>> = backgroundsRepo.getMainBackgroundsData()

    init {
        // viewModelScope cancels this load if the view model is cleared before it finishes.
        viewModelScope.launch {
            loadBackgrounds()
        }
    }

    private suspend fun loadBackgrounds(){
        withContext(Dispatchers.Main){
            progressData.startProgress()
            backgroundsRepo.getMainBackgrounds()
            // A random pause of 100 to 419 ms (the upper bound is exclusive) keeps the loading
            // state on briefly after the repo call returns.
            delay(Random.nextLong(100,420))
            progressData.endProgress()
        }
    }
}
