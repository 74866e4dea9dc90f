/*
 * Runs the full-screen splash: it shows the logo fragment, then answers callbacks from the logo
 * and onboarding fragments by posting delayed steps on one main-looper Handler. startNextActivity
 * opens MainActivity after 3.2 s and finishes. showFirstTimeInAppDialog waits 4.8 s, shows the
 * progress bar, then after Constants.MORE_THAN_ONE_SEC_DELAY_MS hides it and shows onboarding.
 * Back press and onDestroy cancel pending steps, and onDestroy also releases the shared
 * MediaPlayer.
 */
package com.torviVo.android.rickAndMorty.features.splash

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.WindowManager
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.prathameshmore.toastylibrary.Toasty
import com.torviVo.android.rickAndMorty.R
import com.torviVo.android.rickAndMorty.common.AndroidBarsManager
import com.torviVo.android.rickAndMorty.custom_views.ProgressBar
import com.torviVo.android.rickAndMorty.features.MainActivity
import com.torviVo.android.rickAndMorty.features.splash.on_boarding.OnBoardingFragment
import com.torviVo.android.rickAndMorty.features.splash.splash_logo.SplashLogoFragment
import com.torviVo.android.rickAndMorty.local_db.Constants
import com.torviVo.android.rickAndMorty.models.MessageType

class SplashActivity : BaseRNMActivity(), SplashLogoFragment.SplashLogoFragmentListener,
    OnBoardingFragment.OnBoardingFragmentListener {

    private lateinit var toasty: Toasty
    private var mp: MediaPlayer? = null
    /**
     * Bound to the main looper, so every posted Runnable runs on the UI thread and can touch views
     * and fragments.
     */
    private val mHandler: Handler by lazy { Handler(Looper.getMainLooper()) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        AndroidBarsManager.setColor(
            window,
            getColor(R.color.colorPrimary),
            getColor(R.color.colorPrimary)
        )

        setContentView(R.layout.activity_splash)

        initUtils()

        initSplash()

    }  /// End of onCreate Method

    private fun initUtils() {
        toasty = Toasty(this)
        // MediaPlayer.create returns null when the player cannot be prepared. mp stays null in
        // that case, and playFinishTune then plays nothing.
        mp = MediaPlayer.create(this, R.raw.scwifty)

    } /// End of initUtils Method

    fun showSplashLogoFragment() {
        showFragment(SplashLogoFragment.newInstance(), Constants.SPLASH_LOGO_FRAGMENT_TAG)
    }
    fun showOnBoardingFragment() {
        showFragment(OnBoardingFragment.newInstance(), Constants.ON_BOARDING_FRAGMENT_TAG)
    }
    private fun showFragment(fragment: Fragment, tag: String) {
        // No transaction is attempted once the manager is destroyed. commitAllowingStateLoss lets
        // a delayed step commit after state is saved, but the change may be lost if the activity
        // is restored.
        if (!supportFragmentManager.isDestroyed) {
            // The enter animation plays on replace and the pop-exit animation plays on back. The
            // exit and pop-enter slots are 0, so those get no animation. Each fragment goes on the
            // back stack under its own tag.
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.anim_in, 0, 0, R.anim.anim_out)
                .replace(R.id.splashActContainer, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss()
        }

    } /// End of showFragment Method

    override fun onDestroy() {
        super.onDestroy()

        mp?.release()
        // Steps still pending belong to this instance; one made again posts its own.
        mHandler.removeCallbacksAndMessages(null)

    } /// End of onDestroy Method

    private fun initSplash() {
        AndroidBarsManager.setDarkMode()
        showSplashLogoFragment()

    } /// End of initSplash Method

    override fun playFinishTune() {
        mp?.start()

    } /// End of playFinishTune Method

    override fun showMessage(msg: String?, messageType: MessageType) {
        // A null message shows nothing. Each message type maps to one Toasty style, all long and
        // at the bottom.
        msg?.let {
            when (messageType) {
                MessageType.FAILURE -> {
                    toasty.dangerToasty(this, msg, Toast.LENGTH_LONG, Gravity.BOTTOM)
                }
                MessageType.CAUTION -> {
                    toasty.warningToasty(this, msg, Toast.LENGTH_LONG, Gravity.BOTTOM)
                }
                MessageType.SUCCESS -> {
                    toasty.successToasty(this, msg, Toast.LENGTH_LONG, Gravity.BOTTOM)
                }
                MessageType.NEAUTRAL -> {
                    toasty.infoToasty(this, msg, Toast.LENGTH_LONG, Gravity.BOTTOM)
                }
                else -> {
                }
            }   /// End of when Block
        }   /// End of let block

    } /// End of showMessage Method

    /**
     * Kept in a field so onBackPressed can remove this exact instance from the Handler.
     */
    private val onStartNextActivity = Runnable {
        startActivity(Intent(this, MainActivity::class.java))
        overridePendingTransition(R.anim.anim_in, R.anim.anim_out)
        this.finish()

    } /// End of Runnable

    /**
     * CallBack that opens [MainActivity] after a delay
     */
    override fun startNextActivity() {
        // Nothing dedupes repeated calls, so each call posts another delayed launch.
        mHandler.postDelayed(onStartNextActivity, 3_200)

    } /// End of startNextActivity Method

    /**
     * CallBack that shows [OnBoardingFragment] after a delay and a loading phase
     */
    override fun showFirstTimeInAppDialog() {
        // Worked total: onboarding appears 4800 ms plus MORE_THAN_ONE_SEC_DELAY_MS after this
        // call.
        mHandler.postDelayed(onStartLoading, 4_800)

    } /// End of showFirstTimeInAppDialog Method

    private val onStartLoading = Runnable {
        onLoading(true)
        // Chains the second step only once the first runs, so removing onStartLoading before it
        // fires also prevents onLoadingEnded.
        mHandler.postDelayed(onLoadingEnded, Constants.MORE_THAN_ONE_SEC_DELAY_MS)

    } /// End of Runnable

    private val onLoadingEnded = Runnable {
        onLoading(false)
        showOnBoardingFragment()

    } /// End of Runnable

    override fun onLoading(isLoading: Boolean) {
        // The view is looked up on every call, so this works only while the splash layout is set.
        findViewById<ProgressBar>(R.id.splashActPb).showProgressBar(isLoading)
    }

    override fun onBackPressed() {
        // super may only pop a fragment from the back stack. The steps below still cancel every
        // pending delay and finish the activity, so back always leaves the splash.
        super.onBackPressed()

        mHandler.removeCallbacks(onStartNextActivity)
        mHandler.removeCallbacks(onLoadingEnded)
        mHandler.removeCallbacks(onStartLoading)

        finish()

    } /// End of onBackPressed Method

}   /// End of SplashActivity
