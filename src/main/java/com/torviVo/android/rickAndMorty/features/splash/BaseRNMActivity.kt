/*
 * When the two-argument onCreate runs, it installs a DefaultExceptionHandler built from this
 * activity as the default uncaught exception handler for every thread in the process, replacing
 * any handler set before.
 */
package com.torviVo.android.rickAndMorty.features.splash

import android.os.Bundle
import android.os.PersistableBundle

import androidx.appcompat.app.AppCompatActivity

import com.torviVo.android.rickAndMorty.common.DefaultExceptionHandler

open class BaseRNMActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)

        Thread.setDefaultUncaughtExceptionHandler(DefaultExceptionHandler(this))

    }  /// End of onCreate Method

}  /// End of BaseRNMActivity
