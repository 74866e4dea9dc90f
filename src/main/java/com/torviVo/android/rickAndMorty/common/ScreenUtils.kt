/*
 * Reads the default display's height in pixels by filling a DisplayMetrics from the window
 * manager.
 */
package com.torviVo.android.rickAndMorty.common

import android.util.DisplayMetrics
import android.view.WindowManager

object ScreenUtils {

    fun getScreenHeight(windowManager: WindowManager): Int {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.heightPixels
    }
}
