/*
 * Hosts the main ViewPager2 and passes requests from elsewhere on to its page fragments. initUi,
 * run from onViewCreated, installs MainScreenAdapter and keeps up to four pages on each side of
 * the current one alive off screen. Each routing method finds a page by its tag in the child
 * FragmentManager, casts it to the expected type and calls it; if that page has not been created
 * yet, the lookup returns null and the call does nothing. Page positions come from constants in
 * MainActivity.
 */
package com.torviVo.android.rickAndMorty.features.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.torviVo.android.rickAndMorty.R
import com.torviVo.android.rickAndMorty.features.MainActivity
import com.torviVo.android.rickAndMorty.features.backgrounds.BackgroundsFragment
import com.torviVo.android.rickAndMorty.features.characters.CharactersFragment
import com.torviVo.android.rickAndMorty.features.episodes.EpisodesFragment
import com.torviVo.android.rickAndMorty.features.locations.LocationsFragment
import com.torviVo.android.rickAndMorty.features.main.view_pager.MainScreenAdapter
import com.torviVo.android.rickAndMorty.models.AnyEpisode
import com.torviVo.android.rickAndMorty.models.Character
import com.torviVo.android.rickAndMorty.models.Location

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
/**
 * A simple [Fragment] subclass.
 * Use the [MainFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class MainFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUi()
    }

    private fun initUi() {
        // view!! is set here because initUi runs from onViewCreated, after onCreateView has
        // returned the layout.
        view!!.findViewById<ViewPager2>(R.id.mainFragViewPager).adapter = MainScreenAdapter(childFragmentManager, viewLifecycleOwner)
        // Pages kept alive off screen stay findable by tag, so requests to a page that is not
        // showing still reach it.
        view!!.findViewById<ViewPager2>(R.id.mainFragViewPager).offscreenPageLimit = 4
    }

    // ViewPager2's FragmentStateAdapter tags its fragments as "f" + position
    fun getFragmentByPosition(pos: Int): Fragment? {
        // Returns null for a page that has not been created; callers then cast with as X?, which
        // throws if a different fragment type holds that tag.
        return childFragmentManager.findFragmentByTag("f$pos")
    }

    fun getEpisodesForCharacter(character: Character) {
        (getFragmentByPosition(MainActivity.EPISODES_SCREEN) as EpisodesFragment?)?.getEpisodesForCharacter(character)
    }

    fun getCharactersForEpisode(episode: AnyEpisode){
        (getFragmentByPosition(MainActivity.CHARACTERS_SCREEN) as CharactersFragment?)?.getCharactersForEpisode(episode)
    }

    /**
     * A null location is ignored and no page is looked up.
     */
    fun getCharactersForLocation(location: Location?){
        location?.let { (getFragmentByPosition(MainActivity.CHARACTERS_SCREEN) as CharactersFragment?)?.getCharactersForLocation(it) }
    }

    fun getLocation(locationId: String){
        (getFragmentByPosition(MainActivity.LOCATIONS_SCREEN) as LocationsFragment?)?.getLocation(locationId)
    }

    fun setViewPagerPosition(position: Int) {
        // view!! throws if this is called before the view exists or after it is destroyed; true
        // asks the pager to scroll smoothly to the page.
        view!!.findViewById<ViewPager2>(R.id.mainFragViewPager).setCurrentItem(position, true)
    }

    fun searchCharacter(query: String){
        (getFragmentByPosition(MainActivity.CHARACTERS_SCREEN) as CharactersFragment?)?.searchCharacterByName(query)
    }

    fun searchEpisode(query: String){

    }

    fun searchLocation(query: String){
        (getFragmentByPosition(MainActivity.LOCATIONS_SCREEN) as LocationsFragment?)?.searchLocationByName(query)
    }

    /**
     * Passes the screen height on to the backgrounds page, if that page exists.
     */
    fun setScreenSize(screenHeight: Int){
        (getFragmentByPosition(MainActivity.BACKGROUNDS_SCREEN) as BackgroundsFragment?)?.setScreenSize(screenHeight)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment MainFragment.
         */
        @JvmStatic
        fun newInstance() = MainFragment()
    }
}
