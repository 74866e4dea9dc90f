/*
 * Sets the app's night mode and the window's system bar colours, and reads the navigation bar's
 * height from the platform's own dimension resource.
 */
package com.torviVo.android.rickAndMorty.common

import android.content.Context
import android.view.Window
import androidx.appcompat.app.AppCompatDelegate

object AndroidBarsManager {

    fun setDarkMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
    }

    fun setColor(window: Window, statusBarColor: Int, navigationBarColor: Int) {
        window.statusBarColor = statusBarColor
        window.navigationBarColor = navigationBarColor
    }

    fun setBottomColor(window: Window, color: Int) {
        window.navigationBarColor = color
    }

    fun getNavigationBarHeight(context: Context): Int {
        // getIdentifier returns 0 when the platform has no such dimension, and then the height is
        // 0 rather than a failed lookup.
        val resourceId = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
    }
}
