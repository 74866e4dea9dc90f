/*
 * Stand-in for the RapidFloatingActionButton library (not served here): the button opens and
 * closes the content above it in the layout.
 */
package com.wangjie.rapidfloatingactionbutton;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList;

public class RapidFloatingActionHelper {
    private final Context context;
    private final RapidFloatingActionLayout layout;
    private final RapidFloatingActionButton button;
    private final RapidFloatingActionContentLabelList content;

    public RapidFloatingActionHelper(Context context, RapidFloatingActionLayout layout,
                                     RapidFloatingActionButton button,
                                     RapidFloatingActionContentLabelList content) {
        this.context = context;
        this.layout = layout;
        this.button = button;
        this.content = content;
    }

    public RapidFloatingActionHelper build() {
        button.setOnClickListener(v -> toggleContent());
        return this;
    }

    /**
     * Opening only adds the menu above the button, with no dimmed backdrop and no closing on an
     * outside tap as the library's layout gives.
     */
    public void toggleContent() {
        if (content.getParent() != null) {
            layout.removeView(content);
            button.animate().rotation(0f).start();
        } else {
            int margin = (int) (88 * context.getResources().getDisplayMetrics().density);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.END);
            params.setMargins(0, 0, margin / 5, margin);
            layout.addView(content, params);
            button.animate().rotation(45f).start();
        }
    }
}
