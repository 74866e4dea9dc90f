/*
 * Tells DiffUtil how to compare two Location entries: they count as the same item only when the
 * objects are equal by ==, and as having the same contents only when their ids and names are
 * non-null and equal.
 */
package com.torviVo.android.rickAndMorty.features.locations.list

import androidx.recyclerview.widget.DiffUtil

import com.torviVo.android.rickAndMorty.models.Location

class LocationDiffCallback: DiffUtil.ItemCallback<Location>(){
    override fun areItemsTheSame(oldItem: Location, newItem: Location): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: Location, newItem: Location): Boolean {
        // An entry with a null id or name never matches, so its row is always redrawn.
        return oldItem.id != null &&
                newItem.id != null &&
                oldItem.id == newItem.id &&
                oldItem.name != null &&
                newItem.name != null &&
                oldItem.name == newItem.name
    }
}
