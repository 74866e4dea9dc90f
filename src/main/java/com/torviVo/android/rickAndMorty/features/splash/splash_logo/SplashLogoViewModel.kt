/*
 * Decides at startup whether the splash leads to onboarding or to home. It reads
 * AppSettings.firstTimeInApp once and posts the matching SplashNavigationEvent.
 */
package com.torviVo.android.rickAndMorty.features.splash.splash_logo

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.torviVo.android.rickAndMorty.common.ProgressData
import com.torviVo.android.rickAndMorty.local_db.AppSettings
import com.torviVo.android.rickAndMorty.models.ErrorEvent
import com.torviVo.android.rickAndMorty.models.SplashNavigationEvent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashLogoViewModel(private val appSettings: AppSettings): ViewModel() {

    val progressData = ProgressData()
    val errorEvent = MutableLiveData<ErrorEvent>()
    val navigationEvent = MutableLiveData<SplashNavigationEvent>()
    val appSettingsData = MutableLiveData<ArrayList<Any>>()


    init {
        // Runs on construction in viewModelScope, so the check happens once per view model rather
        // than once per view, and it is cancelled if the view model is cleared first.
        viewModelScope.launch {
            checkForFirstTime()
        }
    }

    private suspend fun checkForFirstTime() {
            // The read moves to the IO dispatcher, so postValue is needed, because setValue may
            // only be called on the main thread.
            withContext(Dispatchers.IO){
                if(appSettings.firstTimeInApp){
                    navigationEvent.postValue(SplashNavigationEvent.ShowOnBoarding())
                }else
                {
                    navigationEvent.postValue(SplashNavigationEvent.LoadHome())
                }
        }
    }

}
