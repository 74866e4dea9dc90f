/*
 * Backs a ViewPager2 with one ImageFragment per Background in a list, or a single page for one
 * local file.
 */
package com.torviVo.android.rickAndMorty.features.images

import android.net.Uri

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.torviVo.android.rickAndMorty.models.Background

class ImageSliderPagerAdapter : FragmentStateAdapter {
    private var imageList: ArrayList<Background>? = null
    private var imageFile: Uri? = null

    constructor(fa: FragmentActivity, imageList: ArrayList<Background>) : super(fa) {
        this.imageList = imageList
    }

    constructor(fa: FragmentActivity, imageFile: Uri) : super(fa) {
        this.imageFile = imageFile
    }

    /**
     * For the file-only constructor, imageList is null, so the count is 1.
     */
    override fun getItemCount() = imageList?.size ?: 1

    override fun createFragment(position: Int): Fragment =
            if ((imageList == null || imageList!!.isEmpty()) && imageFile != null)
                ImageFragment.newInstance(imageFile!!)
            else
                ImageFragment.newInstance(imageList!![position])
}
