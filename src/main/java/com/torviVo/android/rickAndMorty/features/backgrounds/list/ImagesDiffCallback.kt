/*
 * Tells ListAdapter which Background rows match and which need rebinding when a new list is
 * submitted.
 */
package com.torviVo.android.rickAndMorty.features.backgrounds.list

import androidx.recyclerview.widget.DiffUtil

import com.torviVo.android.rickAndMorty.models.Background

class ImagesDiffCallback : DiffUtil.ItemCallback<Background>() {

    override fun areItemsTheSame(oldItem: Background, newItem: Background): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: Background, newItem: Background): Boolean {
        // Contents match only when both urls are non-null and equal. A null url on either side
        // counts as changed, so the row rebinds.
        return oldItem.url?.let { oldItemUrl ->
            newItem.url?.let { newItemUrl ->
                return oldItemUrl.equals(newItemUrl)
            }
        } ?: false
    }
}
