package com.torviVo.android.rickAndMorty

import android.app.Application
import com.torviVo.android.rickAndMorty.dependency_injection.appModule
import com.torviVo.android.rickAndMorty.dependency_injection.networkModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/**
 * Starts Koin with the app's context, so every screen can get its view model.
 */
class RickAndMortyApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // Koin starts only once per process, so tests stop it after each run; androidContext lets
        // modules reach the Context.
        startKoin {
            androidContext(this@RickAndMortyApp)
            modules(appModule, networkModule)
        }
    }
}
