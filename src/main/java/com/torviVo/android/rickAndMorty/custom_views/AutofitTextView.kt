/*
 * Steps the text size down one pixel at a time from the size set at inflation until the measured
 * text fits between the paddings, stopping at half that size. It refits on width changes and text
 * changes.
 */
package com.torviVo.android.rickAndMorty.custom_views

import android.content.Context
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView whose text shrinks, down to a floor, until it fits its width.
 */
class AutofitTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private val maxTextSize = textSize
    private val minTextSize = maxTextSize / 2

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != oldw) refitText(w)
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        refitText(width)
    }

    private fun refitText(viewWidth: Int) {
        val available = viewWidth - compoundPaddingLeft - compoundPaddingRight
        // Runs from the super constructor too, before the sizes are set.
        if (available <= 0 || maxTextSize <= 0f) return
        // Trial sizes go on a copy of the paint, so the view's own paint changes only with the
        // final setTextSize.
        val textPaint = TextPaint(paint)
        var size = maxTextSize
        textPaint.textSize = size
        // Example: from 40 px with a floor of 20 px, text too wide at 40 and 39 but not at 38 ends
        // at 38; text too wide even at 20 stops at 20.
        while (size > minTextSize && textPaint.measureText(text.toString()) > available) {
            size -= 1f
            textPaint.textSize = size
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }
}
