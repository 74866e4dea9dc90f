/*
 * Contract for a repository that loads backgrounds, splits them into a top group and a main group,
 * and exposes each as LiveData.
 */
package com.torviVo.android.rickAndMorty.repos.backgrounds

import androidx.lifecycle.LiveData

import com.torviVo.android.rickAndMorty.models.Background

import java.util.ArrayList

interface BackgroundsRepo {
    fun getTopBackgroundsData(): LiveData<ArrayList<Background>>
    fun getMainBackgroundsData(): LiveData<ArrayList<Background>>

    suspend fun getMainBackgrounds()
    fun getTopBackground(mainBackgroundsList: ArrayList<Background>)
}
