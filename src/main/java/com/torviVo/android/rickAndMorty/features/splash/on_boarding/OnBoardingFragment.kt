/*
 * Hosts a ViewFlipper of onboarding screens with previous and next controls. It requires its host
 * to implement OnBoardingFragmentListener and forwards loading and navigation from
 * OnBoardingViewModel to that host. onViewCreated wires observers, click handlers and UI in that
 * order. When the last screen asks for the next one, the view model's onFinish is called and the
 * host plays the finish tune.
 */
package com.torviVo.android.rickAndMorty.features.splash.on_boarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ViewFlipper

import androidx.core.view.children
import androidx.fragment.app.Fragment

import com.torviVo.android.rickAndMorty.R
import com.torviVo.android.rickAndMorty.common.AndroidBarsManager
import com.torviVo.android.rickAndMorty.common.OnSingleClickListener
import com.torviVo.android.rickAndMorty.models.MessageType

import org.koin.androidx.viewmodel.ext.android.viewModel

class OnBoardingFragment : Fragment(), OnBoardingScreen.OnBoardingScreenListener {

    /**
     * Obtained through Koin's viewModel delegate, so it outlives view recreation within this
     * fragment's scope.
     */
    private val viewModel: OnBoardingViewModel by viewModel()
    private var listener: OnBoardingFragmentListener? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.on_boarding_fragment, container, false)
    } /// End of onCreateView Method

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that does not implement the listener fails immediately rather than
        // silently dropping callbacks.
        if (context is OnBoardingFragmentListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnBoardingFragmentListener")
        }
    } /// End of onAttach Method

    override fun onDetach() {
        super.onDetach()
        // Cleared so callbacks arriving after detach reach nothing instead of a stale host.
        listener = null

    } /// End of onDetach Method

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initObservers()
        initClicks()
        initUi()
    }   /// End of onViewCreated Method

    private fun initObservers() {
        // Observing with viewLifecycleOwner removes both observers when the view is destroyed, so
        // a recreated view does not get duplicate observers.
        viewModel.progressData.observe(viewLifecycleOwner) { isLoading ->
            handleLoading(isLoading)
        }
        viewModel.navEvent.observe(viewLifecycleOwner) { navEvent ->
            handleNavigationEvents(navEvent)
        }
    } /// End of initObservers Method

    /**
     * A null event is ignored. GO_TO_HOME hands off to the host, which opens the next activity
     * after its own delay.
     */
    private fun handleNavigationEvents(navEvent: OnBoardingViewModel.NavigationEvent?) {
        navEvent?.let { event ->
            when (event) {
                OnBoardingViewModel.NavigationEvent.GO_TO_HOME -> {
                    listener?.startNextActivity()
                }
                OnBoardingViewModel.NavigationEvent.GO_TO_SIGN_IN -> {
                    listener?.showMessage("Go To sign in need implementation", MessageType.CAUTION)
                } ///// TODO :: NEED Implementation
            }
        }
    } /// End of handleNavigationEvents Method

    /**
     * A null value is ignored. Otherwise, the host shows or hides its progress bar.
     */
    private fun handleLoading(isLoading: Boolean?) {
        isLoading?.let { loading ->
           listener?.onLoading(loading)
        }   /// End if Loading Block

    } /// End of handleLoading Method

    private fun initClicks() {
        requireView().findViewById<View>(R.id.onBoardingFragNextPage).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                showNextOnBoardingScreen()
            }
        })
        requireView().findViewById<View>(R.id.onBoardingFragPrevPage).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                val viewFlipper: ViewFlipper =
                    requireView().findViewById(R.id.onBoardingFragmentViewFlipper)
                // ViewAnimator wraps an index below 0 to the last child, so this guard stops the
                // first screen from jumping to the end.
                if (viewFlipper.displayedChild > 0)
                    viewFlipper.showPrevious()
            }
        })
    } /// End of initClicks Method

    private fun initUi() {
        context?.let {
            // Bottom padding equal to the navigation bar height keeps the content above the bar
            // while the activity is full screen.
            val navigationBarHeight = AndroidBarsManager.getNavigationBarHeight(it)
            requireView().findViewById<FrameLayout>(R.id.onBoardingFragLayout)
                .setPadding(
                    ZERO_POSITION, ZERO_POSITION, ZERO_POSITION, navigationBarHeight)
        }

        requireView().findViewById<ViewFlipper>(R.id.onBoardingFragmentViewFlipper).run {
            this.inAnimation =
                AnimationUtils.loadAnimation(this@OnBoardingFragment.context, R.anim.slide_in_right)
            this.outAnimation =
                AnimationUtils.loadAnimation(this@OnBoardingFragment.context, R.anim.slide_out_left)

            // Only OnBoardingScreen children get this fragment as their listener. Other children
            // in the flipper never call back.
            children.forEach { view ->
                if (view is OnBoardingScreen) {
                    view.listener = this@OnBoardingFragment
                }
            }
        }

    } /// End of initUi Method

    /**
     * Worked case with 4 children: at index 2 (count minus 2), controls are hidden and the flipper
     * moves to index 3. A later call at index 3 (count minus 1) re-shows the controls, calls
     * onFinish and plays the tune without flipping. A single child finishes on the first call.
     */
    override fun showNextOnBoardingScreen() {
        enableControls(true)
        requireView().findViewById<ViewFlipper>(R.id.onBoardingFragmentViewFlipper).also {
            if (it.displayedChild == it.childCount - 1) {
                viewModel.onFinish()
                listener?.playFinishTune()
            } else {
                if (it.displayedChild == it.childCount - 2) {
                    enableControls(false)
                }
                it.showNext()
            }
        }
    } /// End of showNextOnBoardingScreen Method

    private fun enableControls(isEnabled: Boolean) {
        requireView().findViewById<LinearLayout>(R.id.onBoardingFragControlsLayout).visibility =
            if (isEnabled) View.VISIBLE else View.GONE

    }   /// End of enableControls Method

    companion object {

        fun newInstance() = OnBoardingFragment()
        /**
         * Used for the left, top and right padding in initUi.
         */
        private const val ZERO_POSITION = 0

    }   /// End of Static Block

    /**
     * OnBoardingFragmentListener For communication between [OnBoardingFragment] and [SplashActivity]
     */
    interface OnBoardingFragmentListener {

        fun showMessage(msg: String?, messageType: MessageType)
        fun onLoading(isLoading: Boolean)
        /**
         * The host schedules this after a delay rather than opening the activity at once.
         */
        fun startNextActivity()
        fun playFinishTune()

    }   /// End of OnBoardingFragmentListener

}   /// End of OnBoardingFragment
