/*
 * Holds the header row of the locations list and writes a given string into its one TextView,
 * found by its view id.
 */
package com.torviVo.android.rickAndMorty.features.locations.list

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torviVo.android.rickAndMorty.R

class LocationHeaderViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){

    val title: TextView = itemView.findViewById(R.id.charactersFragTotalItemsText)

    fun setText(str: String) {
        title.text = str
    }
}
