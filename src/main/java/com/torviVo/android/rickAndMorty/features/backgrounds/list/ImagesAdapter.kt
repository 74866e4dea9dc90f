/*
 * Feeds Background items to a RecyclerView, with ImagesDiffCallback deciding which rows change on
 * a new list. Each row is sized from the screen height passed to setScreenSize, and taps go to the
 * listener.
 */
package com.torviVo.android.rickAndMorty.features.backgrounds.list

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.torviVo.android.rickAndMorty.R
import com.torviVo.android.rickAndMorty.models.Background

class ImagesAdapter(private val listener: ImagesAdapterListener) :
    ListAdapter<Background, RecyclerView.ViewHolder>(ImagesDiffCallback()) {

    /**
     * Stays -1 until setScreenSize runs, and rows bound before then receive that value.
     */
    private var defaultHeight = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.image_item, parent, false)
        return ImageItemVH(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ImageItemVH).bind(getItem(position), defaultHeight)

        holder.itemView.findViewById<FrameLayout>(R.id.imageItemVhLayout).setOnClickListener {
            // The position is read at the click, so rows moved without a rebind report where they
            // are now. isTop is always false here.
            listener.onImageClick(false, holder.bindingAdapterPosition)
        }
    }

    fun setScreenSize(screenHeight: Int) {
        // Integer division: a 1920-pixel height gives 320, a 1000-pixel one gives 166.
        defaultHeight = screenHeight / 6
        // Every row's size depends on this value, so all rows are rebound instead of diffed.
        notifyDataSetChanged()
    }

    interface ImagesAdapterListener {
        fun onImageClick(isTop: Boolean, position: Int)
    }
}
