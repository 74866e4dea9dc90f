/*
 * Feeds a RecyclerView a list of locations with one header row in front. getItemCount adds one row
 * for the header and getItemViewType marks position 0 as the header, so onBindViewHolder reads
 * list item position - 1; with 3 locations there are 4 rows, and row 3 shows item 2. The header
 * text stays in titleString until updateHeaderItem changes it and redraws row 0. Taps on a row
 * reach the listener through a single-click wrapper.
 */
package com.torviVo.android.rickAndMorty.features.locations.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.torviVo.android.rickAndMorty.R
import com.torviVo.android.rickAndMorty.common.OnSingleClickListener
import com.torviVo.android.rickAndMorty.models.Location

/**
 * View type ids returned by getItemViewType and checked in onCreateViewHolder.
 */
const val HEADER_ITEM = 0
const val LOCATION_ITEM = 1

class LocationsAdapter(val listener: LocationsAdapterListener): ListAdapter<Location, RecyclerView.ViewHolder>(LocationDiffCallback()){

    interface LocationsAdapterListener{
        fun onLocationClick(location: Location?)
    }

    /**
     * Null until updateHeaderItem is first called; while it is null, binding the header leaves its
     * text as it is.
     */
    private var titleString: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == HEADER_ITEM) {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.character_header_view_holder, parent, false)
            LocationHeaderViewHolder(
                v
            )
        } else {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.location_item_view_holder, parent, false)
            LocationItemViewHolder(v)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The header spans every column; the cast needs a StaggeredGridLayoutManager and throws
        // ClassCastException under any other layout manager.
        if (getItemViewType(position) == HEADER_ITEM) {
            (holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams).isFullSpan =
                true
            (holder as LocationHeaderViewHolder).also {
                titleString?.let { title -> it.setText(title) }
            }
        } else {
            // Position 0 is the header, so list items are shifted by one
            val location: Location = getItem(position - 1)
            (holder as LocationItemViewHolder).bind(location)

            // A new listener is set on each bind, replacing the one for the location this holder
            // showed before.
            holder.itemView.findViewById<LinearLayout>(R.id.locationItemVhLayout).setOnClickListener(object : OnSingleClickListener(){
                override fun onSingleClick(v: View) {
                    listener.onLocationClick(location)
                }
            })
        }

    }

    /**
     * The diff result would use positions without the header offset, so a full refresh is forced
     * once the new list is in place.
     */
    override fun submitList(list: List<Location>?) {
        super.submitList(list) { notifyDataSetChanged() }
    }

    fun updateHeaderItem(string: String) {
        titleString = string
        // The header always sits at adapter position 0.
        notifyItemChanged(0)
    }


    override fun getItemCount(): Int {
        return super.getItemCount() + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) HEADER_ITEM else LOCATION_ITEM
    }
}
