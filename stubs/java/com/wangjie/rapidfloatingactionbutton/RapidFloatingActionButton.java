/* Stand-in for the RapidFloatingActionButton library (not served here): the round menu button. */
package com.wangjie.rapidfloatingactionbutton;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RapidFloatingActionButton extends ImageView {
    public RapidFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        // Fixed colour and icon; the library's XML attributes for them are ignored.
        circle.setColor(0xFF97CE4C);
        setBackground(circle);
        setImageResource(android.R.drawable.ic_input_add);
        setScaleType(ScaleType.CENTER);
    }
}
