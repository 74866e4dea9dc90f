/*
 * Custom LinearLayout that inflates one onboarding page and fills its title, text, picture and
 * button visibility from XML attributes at construction. The init block passes each attribute to a
 * private setter only if it is present, then wires the bottom button. A page built in code without
 * attrs therefore keeps the layout's defaults. Button clicks reach the host through the listener
 * field, which the host must assign; the prev and next images get no click handling here.
 */
package com.torviVo.android.rickAndMorty.features.splash.on_boarding

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.hardik.clickshrinkeffect.applyClickShrink
import com.torviVo.android.rickAndMorty.R
import com.torviVo.android.rickAndMorty.common.OnSingleClickListener

class OnBoardingScreen @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): LinearLayout(context, attrs, defStyleAttr){

    /**
     * Set by the host after construction; while it is null, button clicks do nothing.
     */
    var listener: OnBoardingScreenListener? = null

    interface OnBoardingScreenListener{
        /**
         * Has an empty default body, so implementers may leave it out, and a click then has no
         * effect.
         */
        fun showNextOnBoardingScreen() {}
    }

    init {
        // Inflates with attachToRoot true, so the layout's views become children of this
        // LinearLayout, and every findViewById below searches them.
        LayoutInflater.from(context).inflate(R.layout.on_boarding_screen, this , true)
        if(attrs != null){
            val array = context.obtainStyledAttributes(attrs, R.styleable.OnBoardingScreenAttrs)
            if(array.hasValue(R.styleable.OnBoardingScreenAttrs_textForOnboardingScreen)){
                setTitle(array.getString(R.styleable.OnBoardingScreenAttrs_textForOnboardingScreen))
            }

            if(array.hasValue(R.styleable.OnBoardingScreenAttrs_subTitleForOnboardingScreen)){
                setText(array.getString(R.styleable.OnBoardingScreenAttrs_subTitleForOnboardingScreen))
            }

            // The static image and the GIF both go into the same ImageView; the GIF load is
            // requested afterwards, so when both attributes are set it replaces the drawable.
            if(array.hasValue(R.styleable.OnBoardingScreenAttrs_imageForOnboardingScreen)){
                setImage(array.getDrawable(R.styleable.OnBoardingScreenAttrs_imageForOnboardingScreen))
            }

            if(array.hasValue(R.styleable.OnBoardingScreenAttrs_gifForOnboardingScreen)){
                // R.raw.morty is only the fallback for when the attribute holds no resource id.
                setGif(array.getResourceId(R.styleable.OnBoardingScreenAttrs_gifForOnboardingScreen, R.raw.morty))
            }

            if(array.hasValue(R.styleable.OnBoardingScreenAttrs_buttonVisibleForOnboardingScreen)){
                setButtonVisibility(array.getBoolean(R.styleable.OnBoardingScreenAttrs_buttonVisibleForOnboardingScreen, false))
            }

            // Order matters: setIsFirst always shows the next image, and setIsLast runs after it,
            // so it can hide that image again on a last page. With both flags true, prev ends up
            // VISIBLE because setIsLast runs second.
            if(array.hasValue(R.styleable.OnBoardingScreenAttrs_isFirstOnboardingScreen)){
                setIsFirst(array.getBoolean(R.styleable.OnBoardingScreenAttrs_isFirstOnboardingScreen, false))
            }

            if(array.hasValue(R.styleable.OnBoardingScreenAttrs_isLastOnboardingScreen)){
                setIsLast(array.getBoolean(R.styleable.OnBoardingScreenAttrs_isLastOnboardingScreen, false))
            }

            // A TypedArray must be recycled once all its values are read, so no attribute may be
            // read after this.
            array.recycle()
        }

        initClicks()

    }

    /**
     * For a last page this shows prev but disables it, and removes next from the layout with GONE.
     * Otherwise it only forces next visible and leaves prev as it was.
     */
    private fun setIsLast(isLast: Boolean) {
        if(isLast) {
            findViewById<ImageView>(R.id.onBoardingScreenPrevBtn).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.onBoardingScreenNextBtn).visibility = View.GONE
            findViewById<ImageView>(R.id.onBoardingScreenPrevBtn).isEnabled = false
        }else{
            findViewById<ImageView>(R.id.onBoardingScreenNextBtn).visibility = View.VISIBLE
        }
    }

    private fun setIsFirst(isFirst: Boolean) {
        findViewById<ImageView>(R.id.onBoardingScreenNextBtn).visibility = View.VISIBLE
        if(isFirst) {
            findViewById<ImageView>(R.id.onBoardingScreenPrevBtn).visibility = View.GONE
        }else{
            findViewById<ImageView>(R.id.onBoardingScreenPrevBtn).visibility = View.VISIBLE
        }
    }

    private fun setButtonVisibility(visible: Boolean) {
        if(visible){
            findViewById<Button>(R.id.onBoardingScreenButton).visibility = View.VISIBLE
        }else {
            findViewById<Button>(R.id.onBoardingScreenButton).visibility = View.GONE
        }
    }

    /**
     * Null or empty text falls back to the app_name string rather than leaving the view blank.
     */
    private fun setText(text: String?) {
         if(text.isNullOrEmpty()){
            findViewById<TextView>(R.id.onBoardingScreenText).setText(R.string.app_name)
        }else {
             findViewById<TextView>(R.id.onBoardingScreenText).text = text
        }
    }

    /**
     * Glide decodes the resource as an animated GIF and loads it asynchronously into the page
     * image, replacing any drawable set earlier.
     */
    fun setGif(imgResId: Int) {
        Glide
            .with(context)
            .asGif()
            .load(imgResId)
            .into(findViewById<ImageView>(R.id.onBoardingScreenImage))
    }

    fun setImage(image: Drawable?){
        findViewById<ImageView>(R.id.onBoardingScreenImage).setImageDrawable(image)
    }

    /**
     * applyClickShrink comes from an external library. The OnSingleClickListener reads the
     * listener field at click time, so a listener assigned after init still receives clicks.
     */
    private fun initClicks() {
        findViewById<Button>(R.id.onBoardingScreenButton).applyClickShrink()
        findViewById<Button>(R.id.onBoardingScreenButton).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View?) {
                listener?.showNextOnBoardingScreen()
            }
        })
    }

    /**
     * Public so hosts can change the title at runtime. Unlike setText, it passes a null value
     * straight to the TextView with no fallback.
     */
    fun setTitle(screenName: String?) {
        findViewById<TextView>(R.id.onBoardingScreenTitle).text = screenName
    }

}
