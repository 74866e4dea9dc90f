/*
 * Holds one location row, looking up its name and type views once when created; bind copies a
 * Location's name and type into them each time the holder is reused.
 */
package com.torviVo.android.rickAndMorty.features.locations.list

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torviVo.android.rickAndMorty.R
import com.torviVo.android.rickAndMorty.custom_views.AutofitTextView
import com.torviVo.android.rickAndMorty.models.Location

class LocationItemViewHolder(v: View): RecyclerView.ViewHolder(v){

    /**
     * The views are fetched as AutofitTextView but kept as plain TextView, since only their text
     * is set.
     */
    private var name: TextView = v.findViewById<AutofitTextView>(R.id.locationItemVhName)
    private var type: TextView = v.findViewById<AutofitTextView>(R.id.locationItemVhType)

    fun bind(location: Location) {
        name.text = location.name
        type.text = location.type
    }

}
