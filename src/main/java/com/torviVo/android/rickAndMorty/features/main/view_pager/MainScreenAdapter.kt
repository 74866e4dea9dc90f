/*
 * Supplies the four pages of a ViewPager2 through FragmentStateAdapter, which asks for a page
 * count and builds a new fragment for a position when that page is needed. The base class saves
 * and restores page state through the given FragmentManager and lifecycle.
 */
package com.torviVo.android.rickAndMorty.features.main.view_pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.torviVo.android.rickAndMorty.features.backgrounds.BackgroundsFragment
import com.torviVo.android.rickAndMorty.features.characters.CharactersFragment
import com.torviVo.android.rickAndMorty.features.episodes.EpisodesFragment
import com.torviVo.android.rickAndMorty.features.locations.LocationsFragment

class MainScreenAdapter(fm: FragmentManager, lc: LifecycleOwner): FragmentStateAdapter(fm, lc.lifecycle) {

    override fun getItemCount(): Int {
      // Must match the positions handled in createFragment. A larger count without a new branch
      // sends the extra pages to the else case.
      return 4
    }   /// End of getItemCount Method

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> {
                BackgroundsFragment.newInstance()
            }
            1 -> {
                EpisodesFragment.newInstance()
            }
            2 -> {
                CharactersFragment.newInstance()
            }
            3 -> {
                LocationsFragment.newInstance()
            }
            else -> {
                // Any position outside 0 to 3 gives a characters page, so that page type could
                // appear twice.
                CharactersFragment.newInstance()
            }
        }
    }  /// End of createFragment Method

}  /// End of MainScreenAdapter
