/*
 * Builds, in code, a horizontal row of an info button, a title that takes the leftover width and a
 * menu button, and forwards their clicks to one listener. The stored type decides both the menu
 * button's icon and which listener call its click makes, so setType keeps the two in step.
 */
package com.torviVo.android.rickAndMorty.custom_views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The main screen's header: an info button, the title and the search-menu button. A type other
 * than [TYPE_MAIN] turns the menu button into a close button.
 */
class HeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * Only onHeaderCloseClick has a default body, so a listener that never sets a non-main type
     * need not implement it.
     */
    interface HeaderViewListener {
        fun onHeaderSearchMenuClick()
        fun onHeaderInfoClick(screenName: String)
        fun onHeaderCloseClick() {}
    }

    private var listener: HeaderViewListener? = null
    private var type = TYPE_MAIN
    private val infoButton = ImageView(context)
    private val titleText = TextView(context)
    private val menuButton = ImageView(context)

    init {
        gravity = Gravity.CENTER_VERTICAL
        // 48 dp in pixels: at a density of 2.0 the buttons are 96 px square.
        val size = (48 * resources.displayMetrics.density).toInt()
        infoButton.setImageResource(android.R.drawable.ic_dialog_info)
        titleText.setTextColor(Color.WHITE)
        titleText.textSize = 22f
        titleText.gravity = Gravity.CENTER
        addView(infoButton, LayoutParams(size, size))
        // Zero width with weight 1 gives the title all the width left between the two buttons.
        addView(titleText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(menuButton, LayoutParams(size, size))
        // Passes the title shown at click time, so the info action follows whatever setTitle last
        // set.
        infoButton.setOnClickListener { listener?.onHeaderInfoClick(titleText.text.toString()) }
        menuButton.setOnClickListener {
            if (type == TYPE_MAIN) listener?.onHeaderSearchMenuClick() else listener?.onHeaderCloseClick()
        }
        // Starts as the main type with an empty title, so the search icon shows before any setType
        // call.
        setType(TYPE_MAIN, "")
    }

    fun setListener(listener: HeaderViewListener) {
        this.listener = listener
    }

    fun setType(type: Int, title: String) {
        this.type = type
        menuButton.setImageResource(
            if (type == TYPE_MAIN) android.R.drawable.ic_menu_search
            else android.R.drawable.ic_menu_close_clear_cancel
        )
        setTitle(title)
    }

    fun setTitle(title: String) {
        titleText.text = title
    }

    /**
     * Turns the menu button a quarter while the search menu is open.
     */
    fun playMenuAnimation(open: Boolean) {
        menuButton.animate().rotation(if (open) 90f else 0f).start()
    }

    companion object {
        const val TYPE_MAIN = 0
    }
}
