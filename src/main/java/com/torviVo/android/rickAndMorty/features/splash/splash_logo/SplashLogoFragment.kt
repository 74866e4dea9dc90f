/*
 * Splash fragment that plays the logo and title GIFs and forwards its view model's loading, error,
 * settings and navigation LiveData to the host activity. onAttach checks that the host implements
 * SplashLogoFragmentListener. The fragment never navigates itself; it calls the listener instead.
 * Observers are registered in onViewCreated, bound to the view lifecycle, before the UI is set up.
 */
package com.torviVo.android.rickAndMorty.features.splash.splash_logo

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.torviVo.android.rickAndMorty.R
import com.torviVo.android.rickAndMorty.models.ErrorEvent
import com.torviVo.android.rickAndMorty.models.MessageType
import com.torviVo.android.rickAndMorty.models.SplashNavigationEvent

import org.koin.androidx.viewmodel.ext.android.viewModel

class SplashLogoFragment: Fragment(){

    /**
     * Koin resolves this lazily and supplies AppSettings. The view model is created on first
     * access in initObservers, and its init then starts the first-time check.
     */
    private val viewModel: SplashLogoViewModel by viewModel()

    private var listener: SplashLogoFragmentListener? = null

    companion object{
        fun newInstance(): SplashLogoFragment{
            return SplashLogoFragment()
        }
    }

    interface SplashLogoFragmentListener{
        fun showFirstTimeInAppDialog()
        fun onLoading(isLoading: Boolean)
        fun startNextActivity()
        fun showMessage(msg: String?, messageType: MessageType)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.splash_logo_fragment, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast with a RuntimeException if the host does not implement the listener, since
        // every callback depends on it.
        if(context !is SplashLogoFragmentListener)
            throw RuntimeException("$context must implement SplashLogoFragmentListener")
        listener = context
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the fragment holds no reference to a detached activity; later callbacks then
        // become no-ops through the safe calls.
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initObservers()

        initUi()
    }

    private fun initObservers() {
        viewModel.progressData.observe(viewLifecycleOwner){handleLoading(it)}
        viewModel.errorEvent.observe(viewLifecycleOwner){handleErrors(it)}
        viewModel.appSettingsData.observe(viewLifecycleOwner){handleSettingsLoaded(it)}
        viewModel.navigationEvent.observe(viewLifecycleOwner){navEvent-> handleNavEvents(navEvent)}
    }

    private fun handleNavEvents(navEvent: SplashNavigationEvent) {
        // Only ShowOnBoarding and LoadHome are handled; any other SplashNavigationEvent is
        // ignored.
        when{
            navEvent is SplashNavigationEvent.ShowOnBoarding -> listener?.showFirstTimeInAppDialog()
            navEvent is SplashNavigationEvent.LoadHome -> listener?.startNextActivity()
        }
    }

    private fun handleErrors(errorEvent: ErrorEvent?) {
        errorEvent?.let {
            // NO_ERROR shows nothing, and network errors use the neutral message type. Any value
            // not listed is shown by its enum name as a failure message.
            when(it){
                ErrorEvent.FAILURE -> listener?.showMessage("There was a problem contacting the server", MessageType.FAILURE)
                ErrorEvent.NETWORK_ERROR-> listener?.showMessage("Please check your internet connection", MessageType.NEAUTRAL)
                ErrorEvent.NO_ERROR -> {}
                else -> listener?.showMessage(it.name, MessageType.FAILURE)
            }
        }
    }

    private fun handleLoading(loading: Boolean?) {
        // A null value from LiveData is skipped rather than forwarded as false.
        loading?.let { isLoading->
            listener?.onLoading(isLoading)
        }
    }

    private fun handleSettingsLoaded(appSettingsData: ArrayList<Any>?) {
        // A null or empty list shows nothing; only a non-empty list triggers the success message.
        if (!appSettingsData.isNullOrEmpty()) {
            listener?.showMessage("Remote config settings loaded", MessageType.SUCCESS)
        }

    }

    private fun initUi() {

        //Load gif for logo animation
        context?.let{
            // context is null when the fragment is detached. view!! holds here because initUi runs
            // from onViewCreated, after onCreateView has returned the view.
            Glide
                .with(it)
                .asGif()
                .load(R.drawable.anim_logo)
                .into(view!!.findViewById<ImageView>(R.id.splashActAppLogo))

            Glide
                .with(it)
                .asGif()
                .load(R.drawable.title_anim)
                .into(view!!.findViewById<ImageView>(R.id.splashActAppTitle))
        }

        //load animations
        val fadeEnter = AnimationUtils.loadAnimation(context, R.anim.zoom_enter)
        val fadeBottomUp =  AnimationUtils.loadAnimation(context, R.anim.bottom_animation)
        // Only the logo and the slogan get view animations; the title's motion comes from its GIF
        // alone.
        view!!.findViewById<ImageView>(R.id.splashActAppLogo).animation = fadeEnter
        view!!.findViewById<TextView>(R.id.splashActAppSlogan).animation = fadeBottomUp

    }

}
