/*
 * Marks onboarding as finished: onFinish wraps the settings write in a progress start and end,
 * then posts GO_TO_HOME for the observing screen.
 */
package com.torviVo.android.rickAndMorty.features.splash.on_boarding

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.torviVo.android.rickAndMorty.common.ProgressData
import com.torviVo.android.rickAndMorty.local_db.AppSettings

class OnBoardingViewModel(private val appSettings: AppSettings): ViewModel() {

    val progressData = ProgressData()
    val navEvent = MutableLiveData<NavigationEvent>()

    enum class NavigationEvent{
        GO_TO_HOME, GO_TO_SIGN_IN
    }


    fun onFinish(){
        progressData.startProgress()

        //Save to settings
        appSettings.setFirstTimeInApp()

        // postValue delivers later on the main thread, so observers see this event after
        // endProgress has already run.
        navEvent.postValue(NavigationEvent.GO_TO_HOME)

        progressData.endProgress()
    }

}
