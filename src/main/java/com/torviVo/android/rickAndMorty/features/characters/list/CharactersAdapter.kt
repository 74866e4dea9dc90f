/*
 * Shows characters in a RecyclerView with an optional header row at the top that holds a title
 * string. When the title is non-empty, position 0 is the header and every character sits one
 * position lower, so item count, view type and binding all check the same title. updateHeaderItem
 * adds, changes or removes the header, and clicks on a row are passed to the listener with that
 * row's character.
 */
package com.torviVo.android.rickAndMorty.features.characters.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torviVo.android.rickAndMorty.R
import com.torviVo.android.rickAndMorty.common.OnSingleClickListener
import com.torviVo.android.rickAndMorty.models.Character

class CharactersAdapter(val listener: CharactersAdapterListener) :
    ListAdapter<Character, RecyclerView.ViewHolder>(CharacterDiffCallback()) {

    /**
     * The header is shown only while this is non-null and non-empty.
     */
    private var titleString: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == HEADER_ITEM) {
            CharacterHeaderViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.character_header_view_holder, parent, false)
            )
        } else {
            CharacterItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.character_item_view_holder, parent, false)
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == HEADER_ITEM) {
            titleString?.let {
                (holder as CharacterHeaderViewHolder).setText(it)
            }
        } else {
            // With a header present, list items are shifted down by one position
            val character =
                if (!titleString.isNullOrEmpty()) getItem(position - 1) else getItem(position)

            (holder as CharacterItemViewHolder).apply {
                bind(character)
                // The click listener is replaced on every bind so it captures this row's
                // character, not one from an earlier use of the holder.
                itemView.findViewById<LinearLayout>(R.id.characterItemVhLayout)
                    .setOnClickListener(object : OnSingleClickListener() {
                        override fun onSingleClick(v: View) {
                            listener.onCharacterClick(character)
                        }
                    })
            }
        }
    }

    override fun submitList(list: MutableList<Character>?) {
        // Once the new list is in place, a full rebind redraws the header row and the shifted
        // positions.
        super.submitList(list) { notifyDataSetChanged() }
    }

    fun updateHeaderItem(string: String) {
        // Read before assigning so the old and new state can be compared: "" to "A" inserts, "A"
        // to "B" changes, "A" to "" removes.
        val hadHeader = !titleString.isNullOrEmpty()
        titleString = string
        // The header always sits at position 0: a first one is inserted there, an empty one removed.
        if (hadHeader == string.isNotEmpty()) notifyItemChanged(0)
        else if (hadHeader) notifyItemRemoved(0) else notifyItemInserted(0)
    }

    override fun getItemCount(): Int {
        // With a header, 20 characters give 21 rows.
        return if (!titleString.isNullOrEmpty()) super.getItemCount() + 1
        else super.getItemCount()
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0 && !titleString.isNullOrEmpty()) HEADER_ITEM
        else CHARACTER_ITEM
    }

    interface CharactersAdapterListener {
        fun onCharacterClick(character: Character)
    }
}

/**
 * View types returned by getItemViewType and checked in onCreateViewHolder.
 */
const val HEADER_ITEM = 0
const val CHARACTER_ITEM = 1
