/*
 * Holds one list row and loads a Background's url into its ImageView through Glide on each bind.
 */
package com.torviVo.android.rickAndMorty.features.backgrounds.list

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.torviVo.android.rickAndMorty.R
import com.torviVo.android.rickAndMorty.models.Background

class ImageItemVH(v: View) : RecyclerView.ViewHolder(v) {

    private val itemLayout = v.findViewById<FrameLayout>(R.id.imageItemVhLayout)
    private val imageView = v.findViewById<ImageView>(R.id.imageItemVhImageView)

    fun bind(image: Background, defaultHeight: Int) {
        // One override value requests a square, e.g. 320 gives 320x320; fitCenter keeps the aspect
        // ratio inside it, and the placeholder shows until loading ends.
        Glide.with(itemView.context).load(image.url).placeholder(R.drawable.placeholder)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).override(defaultHeight).fitCenter()
            .into(imageView)
    }
}
