/*
 * Compares old and new Character entries so ListAdapter can diff list updates.
 */
package com.torviVo.android.rickAndMorty.features.characters.list

import androidx.recyclerview.widget.DiffUtil
import com.torviVo.android.rickAndMorty.models.Character

class CharacterDiffCallback : DiffUtil.ItemCallback<Character>() {
    override fun areItemsTheSame(oldItem: Character, newItem: Character): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: Character, newItem: Character): Boolean {
        // Both ids must be non-null; a null id on either side always counts as changed contents.
        return oldItem.id != null && newItem.id != null && oldItem.id == newItem.id
    }
}
