/*
 * Hosts the app's single main screen: it places one MainFragment in the container and acts as the
 * listener for that fragment, its pages and their info dialogs. The side drawer holds one search
 * panel per page. setSearchMenu records the current page in currentPage and shows the matching
 * panel, and the drawer callbacks read currentPage to decide which field gets the keyboard. The
 * floating action menu and the drawer search buttons route work back to MainFragment by looking it
 * up with MAIN_FRAGMENT_TAG, so each such call becomes a no-op while that fragment is not
 * attached. Links, video playback, sharing and the about screen are opened from here as separate
 * activities.
 */
package com.torviVo.android.rickAndMorty.features

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.eggheadgames.aboutbox.AboutConfig
import com.eggheadgames.aboutbox.IDialog
import com.eggheadgames.aboutbox.activity.AboutActivity
import com.emmanuelkehinde.shutdown.Shutdown
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.hardik.clickshrinkeffect.applyClickShrink
import com.prathameshmore.toastylibrary.Toasty
import com.thefinestartist.finestwebview.FinestWebView
import com.torviVo.android.rickAndMorty.R
import com.torviVo.android.rickAndMorty.common.AndroidBarsManager
import com.torviVo.android.rickAndMorty.common.AppsUtils
import com.torviVo.android.rickAndMorty.common.KeyboardHelper
import com.torviVo.android.rickAndMorty.common.ScreenUtils
import com.torviVo.android.rickAndMorty.common.VersionUpdater
import com.torviVo.android.rickAndMorty.custom_views.HeaderView
import com.torviVo.android.rickAndMorty.custom_views.ProgressBar
import com.torviVo.android.rickAndMorty.features.backgrounds.BackgroundsFragment
import com.torviVo.android.rickAndMorty.features.characters.CharactersFragment
import com.torviVo.android.rickAndMorty.features.characters.info.CharacterInfoDialogFragment
import com.torviVo.android.rickAndMorty.features.episodes.EpisodesFragment
import com.torviVo.android.rickAndMorty.features.episodes.info.EpisodeInfoDialogFragment
import com.torviVo.android.rickAndMorty.features.images.IMAGE_LIST_PARAM
import com.torviVo.android.rickAndMorty.features.images.IMAGE_POSITION_PARAM
import com.torviVo.android.rickAndMorty.features.images.ImageActivity
import com.torviVo.android.rickAndMorty.features.locations.LocationsFragment
import com.torviVo.android.rickAndMorty.features.locations.info.LocationInfoDialogFragment
import com.torviVo.android.rickAndMorty.features.main.MainFragment
import com.torviVo.android.rickAndMorty.features.splash.BaseRNMActivity
import com.torviVo.android.rickAndMorty.local_db.Constants
import com.torviVo.android.rickAndMorty.models.AnyEpisode
import com.torviVo.android.rickAndMorty.models.Background
import com.torviVo.android.rickAndMorty.models.Character
import com.torviVo.android.rickAndMorty.models.Location
import com.torviVo.android.rickAndMorty.models.MessageType
import com.torviVo.android.rickAndMorty.models.SharableObject
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionButton
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionHelper
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RFACLabelItem
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList
import java.util.Locale
import xyz.klinker.android.drag_dismiss.DragDismissIntentBuilder

/**
 * Implements every page and dialog listener, so fragments talk to each other only through this
 * activity and MainFragment.
 */
class MainActivity : BaseRNMActivity(), HeaderView.HeaderViewListener,
    CharacterInfoDialogFragment.CharacterInfoDialogFragmentListener,
    EpisodesFragment.EpisodesFragmentListener, EpisodeInfoDialogFragment.EpisodeInfoDialogFragmentListener,
    LocationsFragment.LocationsFragmentListener,
    LocationInfoDialogFragment.LocationInfoDialogFragmentListener, CharactersFragment.CharactersFragmentListener,
    BackgroundsFragment.BackgroundsFragmentListener,
    RapidFloatingActionContentLabelList.OnRapidFloatingActionContentLabelListListener<Int> {

    /**
     * Kotlin requires an explicit override when more than one supertype supplies this member; the
     * qualified super call picks the HeaderViewListener default implementation.
     */
    override fun onHeaderCloseClick()
        = super<HeaderView.HeaderViewListener>.onHeaderCloseClick()

    /**
     * Built in initFab before the helper that displays it; lateinit, so it must not be touched
     * before onCreate runs initFab.
     */
    private lateinit var rfaContent: RapidFloatingActionContentLabelList
    /**
     * Stays null until initFab runs, which is why the item click handlers use a safe call on it.
     */
    private var rfabHelper: RapidFloatingActionHelper? = null
    /**
     * Index of the page shown, matching the companion constants; written only by setSearchMenu and
     * read when the drawer opens.
     */
    private var currentPage = 0
    /**
     * Created first in onCreate because showMessage depends on it and the later init steps can
     * trigger messages.
     */
    private lateinit var toasty: Toasty

    /**
     * Bound to the main looper, so posted dialog work runs on the UI thread after the current
     * callback has returned.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before any init step below, since each one looks views up
        // with findViewById.
        setContentView(R.layout.activity_main)
        toasty = Toasty(this)
        initDrawer()
        initHeaderView()
        initAds()
        initFab()
        initUi()
    }

    private fun initAds() {
        // SDK initialization and the banner request are both started here; the request carries no
        // custom targeting.
        MobileAds.initialize(this)
        val request: AdRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.mainActAdView).loadAd(request)
    }

    //Init Fab
    private fun initFab() {
        // Builds the expandable menu whose item order defines the page index passed to the click
        // handlers.
        rfaContent = RapidFloatingActionContentLabelList(this)
        rfaContent.setOnRapidFloatingActionContentLabelListListener(this)
        // Item order matters: index 0 is wallpapers, 1 episodes, 2 characters and 3 locations,
        // matching BACKGROUNDS_SCREEN through LOCATIONS_SCREEN.
        val items: MutableList<RFACLabelItem<Int?>?> =
            ArrayList()
        items.add(
            RFACLabelItem<Int>()
                .setLabel(getString(R.string.wallpapers))
                .setResId(R.mipmap.ic_characters)
                .setIconNormalColor(ContextCompat.getColor(this, R.color.dark_red))
                .setIconPressedColor(ContextCompat.getColor(this, R.color.flat_red_2))
                .setLabelColor(ContextCompat.getColor(this, R.color.colorAccentDark))
                .setLabelSizeSp(14)
                .setWrapper(1)
        )
        items.add(
            RFACLabelItem<Int>()
                .setLabel(getString(R.string.episodes_frag_title))
                .setResId(R.mipmap.ic_tv)
                .setIconNormalColor(-0xb1cbd2)
                .setIconPressedColor(-0xc1d8dd)
                .setLabelColor(-0xb1cbd2)
                .setLabelSizeSp(14)
                .setWrapper(2)
        )
        items.add(
            RFACLabelItem<Int>()
                .setLabel(getString(R.string.characters_frag_title))
                .setResId(R.mipmap.ic_happy_rick)
                .setIconNormalColor(-0xfa9100)
                .setIconPressedColor(-0xf2acfe)
                .setLabelColor(-0xfa9100)
                .setWrapper(3)
        )
        items.add(
            RFACLabelItem<Int>()
                .setLabel(getString(R.string.locations_frag_title))
                .setResId(R.mipmap.ic_portal)
                .setIconNormalColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                .setIconPressedColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setLabelColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                .setWrapper(4)
        )
        // Applies one shared icon shadow style to all four items after they are set.
        rfaContent
            .setItems(items)
            .setIconShadowRadius(5)
            .setIconShadowColor(-0x777778)
            .setIconShadowDy(5)
        // Links the content to the layout and button in the layout file; build() returns the
        // helper later used to collapse the menu.
        rfabHelper = RapidFloatingActionHelper(
            this,
            findViewById<RapidFloatingActionLayout>(R.id.activity_main_rfal),
            findViewById<RapidFloatingActionButton>(R.id.activity_main_rfab),
            rfaContent
        ).build()
    }

    /**
     * The lint warning is suppressed because the shrink effect attaches touch handling to these
     * text views.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initDrawer() {

        // Adds the press shrink animation to each drawer action button before their click
        // listeners are set.
        findViewById<TextView>(R.id.searchMenuEpisodeSearchBtn).applyClickShrink()
        findViewById<TextView>(R.id.searchMenuCharacterSearchBtn).applyClickShrink()
        findViewById<TextView>(R.id.searchMenuLocationsSearchBtn).applyClickShrink()

        findViewById<TextView>(R.id.searchMenuBackgroundsSearchBtn).applyClickShrink()
        findViewById<TextView>(R.id.searchMenuBackgroundsBackgroundsBtn).applyClickShrink()
        findViewById<TextView>(R.id.searchMenuEpisodeImdbBtn).applyClickShrink()


        /*
        Episode Menu
         */
        findViewById<TextView>(R.id.searchMenuEpisodeSearchBtn).setOnClickListener {
            // Opens the show page, either in the streaming app or through the generic viewer
            // fallback in openNetflix.
            openNetflix(Constants.NETFLIX_SHOW_URL)
        }

        /*
        Background Menu
         */
        findViewById<TextView>(R.id.searchMenuBackgroundsSearchBtn).setOnClickListener {
            // Spaces in the query become plus signs before it is placed between the search prefix
            // and the image search suffix.
            openLink("${Constants.GOOGLE_SEARCH_PREFIX}${"Rick and Morty Wallpapers for mobile".replace(" ","+")}${Constants.GOOGLE_IMAGE_SEARCH_SUFFIX}")
        }
        findViewById<TextView>(R.id.searchMenuBackgroundsBackgroundsBtn).setOnClickListener {
            // Hands the package name to AppsUtils.openApp, which decides how to open or reach that
            // app.
            AppsUtils.openApp(this,"com.torviVo.android.yitapplication")
        }

        findViewById<TextView>(R.id.searchMenuEpisodeImdbBtn).setOnClickListener {
            openLink("https://www.imdb.com/title/tt2861424/")
        }

        findViewById<TextView>(R.id.searchMenuCharacterSearchBtn)
            .setOnClickListener {
                // The input is lowercased with the root locale and then trimmed, so "  Morty "
                // becomes "morty" before any check.
                val characterName = findViewById<EditText>(R.id.searchMenuCharacterSearchEditText)
                    .text
                    .toString()
                    .lowercase(Locale.ROOT)
                    .trim()
                // A blank name or the exact name "rick" stays in the drawer with a message; any
                // other name is searched.
                if (characterName.isBlank() || characterName == "rick") {

                    // After trimming, a blank value is empty, so in practice only "rick" reaches
                    // the failure message here.
                    if (characterName.isNotEmpty() && (characterName == "rick"
                                || characterName.startsWith("ri")
                                || characterName.length < 3))
                    {
                        showMessage(
                            "You can't look for Rick Sanchez, but he can look for you",
                            MessageType.FAILURE
                        )
                    } else {
                        // Shown when the field is empty or holds only whitespace; the drawer stays
                        // open so the user can type.
                        showMessage("Character name is empty", MessageType.NEAUTRAL)
                    }
                } else {
                    (getFragmentByTag(Constants.MAIN_FRAGMENT_TAG) as MainFragment?)?.searchCharacter(characterName)
                    findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.END)
                }
        }

        findViewById<TextView>(R.id.searchMenuLocationsSearchBtn)
            .setOnClickListener {
                // Trimmed but not lowercased, unlike the character search, so the original casing
                // is passed to searchLocation.
                val locationToSearch = findViewById<EditText>(R.id.searchMenuLocationsSearchEditText)
                    .text
                    .toString()
                    .trim()
                // Whitespace-only input counts as empty and keeps the drawer open with a neutral
                // message.
                if (locationToSearch.isBlank()) {
                    showMessage("Location name is epmty", MessageType.NEAUTRAL)
                } else {
                    (getFragmentByTag(Constants.MAIN_FRAGMENT_TAG) as MainFragment?)
                        ?.searchLocation(locationToSearch)
                    findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.END)
                }
            }

        // Keeps the main content, header animation and keyboard in step with the end-side drawer.
        findViewById<DrawerLayout>(R.id.drawerLayout).addDrawerListener(object : DrawerLayout.DrawerListener {
                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                    // Moves the content left as the drawer opens; with a 300 px drawer at offset
                    // 0.5 it shifts by -150 px.
                    findViewById<CoordinatorLayout>(R.id.coordinatorLayout)
                        .translationX = -slideOffset * drawerView.width
                    // Called on every slide step, so the options menu is rebuilt again and again
                    // while the drawer moves.
                    invalidateOptionsMenu()
                }

                override fun onDrawerOpened(drawerView: View) {
                    findViewById<HeaderView>(R.id.mainActHeaderView).playMenuAnimation(true)
                    // Only the character and location pages have a text field, so only they get
                    // the keyboard on open; the field follows currentPage.
                    if ((currentPage == LOCATIONS_SCREEN || currentPage == CHARACTERS_SCREEN)) {
                        KeyboardHelper.showKeyboard(this@MainActivity, findViewById<EditText>(
                            if (currentPage == CHARACTERS_SCREEN) R.id.searchMenuCharacterSearchEditText
                            else R.id.searchMenuLocationsSearchEditText))
                    }
                }

                override fun onDrawerClosed(drawerView: View) {
                    findViewById<HeaderView>(R.id.mainActHeaderView).playMenuAnimation(false)
                    // Hides the keyboard through the location field on every close, even when the
                    // character field was the one focused.
                    KeyboardHelper.hideKeyboard(this@MainActivity,
                        findViewById<EditText>(R.id.searchMenuLocationsSearchEditText))
                }

                override fun onDrawerStateChanged(newState: Int) {

                }
            })
    }

    private fun initUi() {
        // Sets the bar style first, then adds the main fragment, which hosts the pages.
        AndroidBarsManager.setDarkMode()
        showMainFragment()
    }

    override fun onPause() {
        super.onPause()
        // Makes sure no soft keyboard from the drawer stays up once the activity is no longer in
        // the foreground.
        KeyboardHelper.hideKeyboard(this, findViewById<EditText>(R.id.searchMenuLocationsSearchEditText))
    }

    /**
     * Opens the full-screen image viewer at the tapped position, with the whole background list
     * passed along for paging.
     */
    override fun openGalleryActivity(position: Int,
                                     allImages: ArrayList<Background>) {
        val intent = Intent(this, ImageActivity::class.java)
        // The builder writes its drag-to-dismiss settings into the same intent, so the extras
        // added after it are kept.
        DragDismissIntentBuilder(this)
            .setTheme(DragDismissIntentBuilder.Theme.BLACK)
            .setPrimaryColorResource(R.color.colorPrimaryDark)
            .setToolbarTitle("Rick & Morty Wallpapers")
            .setShowToolbar(true)
            .setShouldScrollToolbar(true)
            .setFullscreenOnTablets(true)
            .setDragElasticity(DragDismissIntentBuilder.DragElasticity.NORMAL)
            .build(intent)
        intent.putExtra(IMAGE_POSITION_PARAM, position)
        // Passes the whole list as an extra, so a large list makes the intent larger.
        intent.putExtra(IMAGE_LIST_PARAM, allImages)
        startActivity(intent)
        // The viewer slides in from the bottom; 0 means the exit animation of this activity is not
        // overridden.
        overridePendingTransition(R.anim.slide_in_bottom, 0)
    }

    //Fragments

    private fun showMainFragment() {
        // Added with MAIN_FRAGMENT_TAG, the tag every getFragmentByTag lookup in this class
        // depends on.
        showFragment(MainFragment.newInstance(), Constants.MAIN_FRAGMENT_TAG)
    }

    private fun initHeaderView() {
        // Registers this activity for header callbacks, then shows the main header layout with the
        // app name.
        findViewById<HeaderView>(R.id.mainActHeaderView).setListener(this)
        findViewById<HeaderView>(R.id.mainActHeaderView)
            .setType(HeaderView.TYPE_MAIN, getString(R.string.app_name))
    }

    //Activity Listeners
    override fun onLoading(isLoading: Boolean) {
        // Page fragments forward their loading state here so one shared progress bar reflects it.
        findViewById<ProgressBar>(R.id.mainActPb).showProgressBar(isLoading)
    }

    override fun onHeaderSearchMenuClick() {
        // Opens the search drawer from the end edge with animation; which panel shows depends on
        // the last setSearchMenu call.
        findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(Gravity.END, true)
    }

    override fun onHeaderInfoClick(screenName: String) {
        // The screen name is ignored; every info tap opens the same about screen.
        showAboutActivity()
    }

    override fun onShare(sharableObject: SharableObject) {
        val sharingIntent = Intent()
        sharingIntent.action = Intent.ACTION_SEND
        sharingIntent.type = "text/plain"
        // Only the text from getShareText is sent, and the system chooser lets the user pick the
        // target.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, sharableObject.getShareText())
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.send_to)))
    }


    //Fragment Listeners
    override fun openLink(url: String) {
        // Tries the in-app web view first; any exception it throws falls back to a system view
        // intent for the same URL.
        try {
            FinestWebView.Builder(applicationContext).show(url)
        } catch (ex: Exception) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            startActivity(intent)
        }
    }

    override fun showCharacterInfoDialogFragment(character: Character,
                                                 episodes: ArrayList<AnyEpisode>) {
        // Posted instead of shown at once, so the dialog transaction runs on the UI thread after
        // the current call returns.
        mHandler.post {
            CharacterInfoDialogFragment.newInstance(character, episodes)
                .show(supportFragmentManager,
                Constants.CHARACTER_INFO_FRAGMENT_TAG)
        }
    }

    override fun showCharacterInfoDialogFragmentWithoutEpisodes(character: Character) {
        mHandler.post {
            // Shows the dialog with an empty episode list, then a neutral toast naming the
            // character, both in one posted task.
            CharacterInfoDialogFragment.newInstance(character, ArrayList())
                .show(supportFragmentManager,
                Constants.CHARACTER_INFO_FRAGMENT_TAG)
            showMessage("We can't find ${character.name}'s episodes anywhere\uD83E\uDD14",
                MessageType.NEAUTRAL)
        }
    }

    override fun showEpisodeInfoDialogFragment(episode: AnyEpisode,
                                               characters: ArrayList<Character>?) {
        mHandler.post {
            // Uses the character dialog tag; characters may be null and is handed to the dialog as
            // given.
            EpisodeInfoDialogFragment.newInstance(episode, characters)
                .show(supportFragmentManager, Constants.CHARACTER_INFO_FRAGMENT_TAG)
        }
    }

    override fun showLocationInfoDialogFragment(location: Location?,
                                                characters: ArrayList<Character>?) {
        // A null location shows nothing, with no message to the user.
        if (location != null) {
            mHandler.post {
                LocationInfoDialogFragment.newInstance(location, characters)
                    .show(supportFragmentManager, Constants.LOCATION_INFO_FRAGMENT_TAG)
            }
        }
    }

    //Other Listeners
    private fun getFragmentByTag(tag: String): Fragment? {
        // Returns null until the transaction committed in showFragment has been executed, so
        // callers must handle a missing fragment.
        return supportFragmentManager.findFragmentByTag(tag)
    }

    /**
     * Each of these forwarding methods relays a page or dialog request to MainFragment and
     * silently drops it when that fragment cannot be found.
     */
    override fun getEpisodesForCharacter(character: Character) {
        (getFragmentByTag(Constants.MAIN_FRAGMENT_TAG) as MainFragment?)
            ?.getEpisodesForCharacter(character)
    }

    override fun getCharactersForEpisode(episodeToOpen: AnyEpisode) {
        (getFragmentByTag(Constants.MAIN_FRAGMENT_TAG) as MainFragment?)
            ?.getCharactersForEpisode(episodeToOpen)
    }

    override fun getCharactersForLocation(location: Location?) {
        (getFragmentByTag(Constants.MAIN_FRAGMENT_TAG) as MainFragment?)
            ?.getCharactersForLocation(location)
    }

    override fun getLocation(locationId: String) {
        (getFragmentByTag(Constants.MAIN_FRAGMENT_TAG) as MainFragment?)
            ?.getLocation(locationId)
    }

    override fun playEpisodeFromNetflix(netflixVideoId: String) {
        // Builds the watch URL by appending the video id to the fixed video prefix.
        openNetflix("${Constants.NETFLIX_VIDEO_PREFIX}$netflixVideoId")
    }

    private fun openNetflix(watchUrl: String) {
        // Aims the intent at a fixed activity of the streaming app; if that app is missing,
        // startActivity throws and the catch opens the URL as a plain link.
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setClassName("com.netflix.mediaclient", "com.netflix.mediaclient.ui.launch.UIWebViewActivity")
            intent.data = Uri.parse(watchUrl)
            startActivity(intent)
        }
        catch (ex: Exception) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(watchUrl)
            startActivity(intent)
        }
    }

    private fun initAboutUsActivity() {
        // AboutConfig is a shared singleton, so these fields must be set before
        // AboutActivity.launch reads them.
        val aboutUsConfig = AboutConfig.getInstance()
        // The version text comes from VersionUpdater rather than being fixed here.
        aboutUsConfig.version                    = VersionUpdater.getBuildVersion(this)
        aboutUsConfig.appName                    = getString(R.string.app_name)
        aboutUsConfig.appIcon                    = R.mipmap.ic_launcher
        aboutUsConfig.author                     = "Sample Studio"
        aboutUsConfig.aboutLabelTitle            = "About The Developer"
        aboutUsConfig.shareMessage               = Constants.ABOUT_CONFIG_SHARE_ACTION_TEMPLATE
        aboutUsConfig.packageName                = applicationContext?.packageName
        aboutUsConfig.buildType                  = AboutConfig.BuildType.GOOGLE
        aboutUsConfig.webHomePage                = "https://studio.example"
        aboutUsConfig.appPublisher               = "Sample Studio"
        aboutUsConfig.companyHtmlPath            = "https://studio.example/p/about-us.html"
        aboutUsConfig.privacyHtmlPath            = "https://app-privacy.example/privacy.html"
        // Links tapped on the about screen are routed through openLink, so they use the same web
        // view with its fallback.
        aboutUsConfig.dialog                     = IDialog { _, url, _ -> openLink(url) }
        aboutUsConfig.emailAddress               = "support@studio.example"
        aboutUsConfig.emailSubject               =
            "${Constants.ABOUT_CONFIG_EMAIL_SUBJECT_TEMPLATE}${getString(R.string.app_name)}"
        aboutUsConfig.emailBody                  = Constants.ABOUT_CONFIG_EMAIL_BODY_TEMPLATE
    }

    override fun showAboutActivity() {
        // Sets the config again on every launch, so later changes to the strings or constants take
        // effect.
        initAboutUsActivity()
        AboutActivity.launch(this)
    }

    override fun setTitle(title: String) {
        findViewById<HeaderView>(R.id.mainActHeaderView).setTitle(title)
    }

    override fun setSearchMenu(position: Int) {
        // Stores the page before the panels change, so the next drawer open knows which field
        // should get the keyboard.
        currentPage = position
        // Hides all four panels first so exactly one is visible after the switch; an index outside
        // 0 to 3 leaves all of them hidden.
        disableAllSearchLayouts()
        when (position) {
            BACKGROUNDS_SCREEN -> {
                findViewById<TextView>(R.id.searchMenuSubTitle)
                    .text = getString(R.string.singular_search_wallpaper)
                // Each page loads its own animated image into the same view, replacing whatever
                // image was there before.
                Glide.with(this).asGif().load(R.raw.wallpapers)
                    .into(findViewById<ImageView>(R.id.searchMenuGif))
                findViewById<LinearLayout>(R.id.searchMenuBackgroundsSearchLayout).visibility =
                    View.VISIBLE
            }
            EPISODES_SCREEN -> {
                findViewById<TextView>(R.id.searchMenuSubTitle)
                    .text = getString(R.string.singular_search_episode)
                Glide.with(this).asGif().load(R.raw.episodes)
                    .into(findViewById<ImageView>(R.id.searchMenuGif))
                findViewById<LinearLayout>(R.id.searchMenuEpisodesSearchLayout).visibility =
                    View.VISIBLE
            }
            CHARACTERS_SCREEN -> {
                findViewById<TextView>(R.id.searchMenuSubTitle)
                    .text = getString(R.string.singular_search_character)
                Glide.with(this).asGif().load(R.raw.morty)
                    .into(findViewById<ImageView>(R.id.searchMenuGif))
                findViewById<LinearLayout>(R.id.searchMenuCharacterSearchLayout).visibility =
                    View.VISIBLE
            }
            LOCATIONS_SCREEN -> {
                findViewById<TextView>(R.id.searchMenuSubTitle)
                    .text = getString(R.string.singular_search_location)
                Glide.with(this).asGif().load(R.raw.portal)
                    .into(findViewById<ImageView>(R.id.searchMenuGif))
                findViewById<LinearLayout>(R.id.searchMenuLocationsSearchLayout).visibility =
                    View.VISIBLE
            }
        }
    }

    private fun disableAllSearchLayouts() {
        // GONE rather than INVISIBLE, so hidden panels take no space in the drawer.
        findViewById<LinearLayout>(R.id.searchMenuBackgroundsSearchLayout).visibility =
            View.GONE
        findViewById<LinearLayout>(R.id.searchMenuCharacterSearchLayout).visibility =
            View.GONE
        findViewById<LinearLayout>(R.id.searchMenuEpisodesSearchLayout).visibility =
            View.GONE
        findViewById<LinearLayout>(R.id.searchMenuLocationsSearchLayout).visibility =
            View.GONE
    }

    override fun showMessage(msg: String?,
                             messageType: MessageType) {
        // Null or empty messages are dropped without showing a toast.
        if (msg != null && msg.isNotEmpty()) {
            // Maps each message type to a toast style; all four are long and shown at the bottom
            // of the screen.
            when (messageType) {
                MessageType.SUCCESS -> toasty.successToasty(this,
                    msg,
                    Toast.LENGTH_LONG,
                    Gravity.BOTTOM)
                MessageType.FAILURE -> toasty.dangerToasty(this,
                    msg,
                    Toast.LENGTH_LONG,
                    Gravity.BOTTOM)
                MessageType.CAUTION -> toasty.warningToasty(this,
                    msg,
                    Toast.LENGTH_LONG,
                    Gravity.BOTTOM)
                MessageType.NEAUTRAL -> toasty.infoToasty(this,
                    msg,
                    Toast.LENGTH_LONG,
                    Gravity.BOTTOM)
            }
        }
    }


    private fun showFragment(fragment: Fragment,
                             tag: String) {
        // Enter uses anim_in and pop exit uses anim_out; 0 means no animation for exit and pop
        // enter.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.anim_in,
                0,
                0,
                R.anim.anim_out)
            .replace(R.id.mainActContainer, fragment, tag)
            .commit()
    }

    //Back Press
    override fun onBackPressed() {
        // Back first closes the search drawer if it is open; only with the drawer closed does it
        // go to Shutdown.now.
        if (findViewById<DrawerLayout>(R.id.drawerLayout)
                .isDrawerOpen(Gravity.END)
        ) {
            findViewById<DrawerLayout>(R.id.drawerLayout)
                .closeDrawer(Gravity.END)
        } else {
            Shutdown.now(this)
        }
    }

    override fun onRFACItemIconClick(
        position: Int,
        item: RFACLabelItem<Int?>
    ) {
        // Collapses the expanded menu, then switches the page; the position is the item index, so
        // the Characters item gives 2.
        rfabHelper?.toggleContent()
        (getFragmentByTag(Constants.MAIN_FRAGMENT_TAG) as MainFragment?)
            ?.setViewPagerPosition(position)
    }

    override fun onRFACItemLabelClick(
        position: Int,
        item: RFACLabelItem<Int?>
    ) {
        // Handles a tap on the label the same way as a tap on the icon: collapse the menu, then
        // switch the pager.
        rfabHelper?.toggleContent()
        (getFragmentByTag(Constants.MAIN_FRAGMENT_TAG) as MainFragment?)
            ?.setViewPagerPosition(position)
    }

    override fun onResume() {
        // Passes the current screen height from the window manager to the main fragment on each
        // resume, if it is attached.
        super.onResume()
        (getFragmentByTag(Constants.MAIN_FRAGMENT_TAG) as MainFragment?)?.setScreenSize(
            ScreenUtils.getScreenHeight(windowManager)
        )
    }

    /**
     * Page indexes shared by setSearchMenu, currentPage and the order of the floating menu items.
     */
    companion object {
        const val BACKGROUNDS_SCREEN = 0
        const val EPISODES_SCREEN = 1
        const val CHARACTERS_SCREEN = 2
        const val LOCATIONS_SCREEN = 3
    }
}
