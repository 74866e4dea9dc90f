/*
 * Holds the header row's text view, found once when the holder is built, and sets the text the
 * adapter passes for position 0.
 */
package com.torviVo.android.rickAndMorty.features.characters.list

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torviVo.android.rickAndMorty.R

class CharacterHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val title: TextView = itemView.findViewById(R.id.charactersFragTotalItemsText)

    fun setText(str: String) {
        title.text = str
    }
}
