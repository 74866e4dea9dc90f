/*
 * Extends the platform ProgressBar only to switch between VISIBLE and GONE, so a hidden bar takes
 * no layout space.
 */
package com.torviVo.android.rickAndMorty.custom_views

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The screens' loading spinner, hidden until showProgressBar(true).
 */
class ProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    android.widget.ProgressBar(context, attrs) {

    init {
        visibility = View.GONE
    }

    fun showProgressBar(show: Boolean) {
        visibility = if (show) View.VISIBLE else View.GONE
    }
}
