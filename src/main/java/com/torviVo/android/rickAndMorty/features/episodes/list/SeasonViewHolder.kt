/*
 * Header row holder: bind sets the season title and applies the click-shrink effect to the layout,
 * and does so again each time a recycled holder is rebound.
 */
package com.torviVo.android.rickAndMorty.features.episodes.list

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hardik.clickshrinkeffect.applyClickShrink
import com.torviVo.android.rickAndMorty.R

class SeasonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val tvItem: TextView = itemView.findViewById(R.id.seasonHeaderViewHolderText)
    val layout: LinearLayout = itemView.findViewById(R.id.seasonHeaderViewHolderLayout)
    fun bind(title: String) {
        layout.applyClickShrink()
        tvItem.text = title
    }
}
