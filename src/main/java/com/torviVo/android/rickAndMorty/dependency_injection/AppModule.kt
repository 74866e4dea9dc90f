/*
 * Registers Koin factories for six screen view models; each viewModel block runs when its view
 * model is requested and pulls its constructor arguments from the container by the type given to
 * get.
 */
package com.torviVo.android.rickAndMorty.dependency_injection

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.torviVo.android.rickAndMorty.features.backgrounds.BackgroundsViewModel
import com.torviVo.android.rickAndMorty.features.characters.CharactersViewModel
import com.torviVo.android.rickAndMorty.features.episodes.EpisodesViewModel
import com.torviVo.android.rickAndMorty.features.locations.LocationsViewModel
import com.torviVo.android.rickAndMorty.features.splash.on_boarding.OnBoardingViewModel
import com.torviVo.android.rickAndMorty.features.splash.splash_logo.SplashLogoViewModel
import com.torviVo.android.rickAndMorty.local_db.AppSettings
import com.torviVo.android.rickAndMorty.networking.ApiService
import com.torviVo.android.rickAndMorty.repos.backgrounds.BackgroundsRepo
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Any type named in a get call must have a definition in a module started together with this one,
 * or Koin throws when that view model is first resolved.
 */
val appModule = module {
    viewModel { SplashLogoViewModel(get<AppSettings>())}
    viewModel { OnBoardingViewModel(get<AppSettings>())}
    // The argument order must match the constructor, and the explicit type parameters make each
    // lookup independent of type inference.
    viewModel { CharactersViewModel(get<FirebaseRemoteConfig>(), get<ApiService>(), get<FirebaseFirestore>())}
    viewModel { EpisodesViewModel(get<ApiService>(), get<FirebaseFirestore>())}
    viewModel { LocationsViewModel(get<ApiService>())}
    viewModel { BackgroundsViewModel(get<BackgroundsRepo>())}

}
