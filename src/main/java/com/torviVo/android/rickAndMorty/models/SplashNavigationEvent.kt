/*
 * The splash screen has two outcomes, showing onboarding or loading home, and neither carries
 * data.
 */
package com.torviVo.android.rickAndMorty.models

sealed class SplashNavigationEvent {
    class ShowOnBoarding : SplashNavigationEvent()
    class LoadHome : SplashNavigationEvent()
}
