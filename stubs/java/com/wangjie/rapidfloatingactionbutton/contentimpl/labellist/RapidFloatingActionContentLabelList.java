/*
 * Stand-in for the RapidFloatingActionButton library (not served here): the menu, a column of
 * labels with round icons; a tap reports the item's position.
 */
package com.wangjie.rapidfloatingactionbutton.contentimpl.labellist;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class RapidFloatingActionContentLabelList extends LinearLayout {

    public interface OnRapidFloatingActionContentLabelListListener<T> {
        void onRFACItemLabelClick(int position, RFACLabelItem<T> item);

        void onRFACItemIconClick(int position, RFACLabelItem<T> item);
    }

    private final List<RFACLabelItem<?>> items = new ArrayList<>();
    private OnRapidFloatingActionContentLabelListListener listener;
    private float shadowRadius;
    private float shadowDy;
    private int shadowColor;

    public RapidFloatingActionContentLabelList(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setOnRapidFloatingActionContentLabelListListener(OnRapidFloatingActionContentLabelListListener listener) {
        this.listener = listener;
    }

    public RapidFloatingActionContentLabelList setItems(List<? extends RFACLabelItem<?>> items) {
        this.items.clear();
        this.items.addAll(items);
        return this;
    }

    public RapidFloatingActionContentLabelList setIconShadowRadius(int radius) {
        shadowRadius = radius;
        return this;
    }

    public RapidFloatingActionContentLabelList setIconShadowColor(int color) {
        shadowColor = color;
        return this;
    }

    public RapidFloatingActionContentLabelList setIconShadowDy(int dy) {
        shadowDy = dy;
        return this;
    }

    /** The rows are built when the menu opens, from the items and shadow settings given. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        buildRows();
    }

    @SuppressWarnings("unchecked")
    private void buildRows() {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < items.size(); i++) {
            RFACLabelItem<?> item = items.get(i);
            int position = i;
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
            TextView label = new TextView(getContext());
            label.setText(item.label);
            label.setTextColor(item.labelColor);
            label.setTextSize(item.labelSizeSp);
            label.setBackgroundColor(0xEEFFFFFF);
            label.setPadding((int) (8 * density), (int) (4 * density), (int) (8 * density), (int) (4 * density));
            label.setOnClickListener(v -> {
                if (listener != null) listener.onRFACItemLabelClick(position, item);
            });
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(item.resId);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(new ColorStateList(
                    new int[][]{{android.R.attr.state_pressed}, {}},
                    new int[]{item.iconPressedColor, item.iconNormalColor}));
            icon.setBackground(circle);
            // Shadow settings only set elevation and z translation here, so radius, offset and
            // colour shape the platform shadow rather than one drawn to those values, and the
            // colour applies only from Android P.
            icon.setElevation(shadowRadius * density);
            icon.setTranslationZ(shadowDy * density / 2);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                icon.setOutlineSpotShadowColor(shadowColor);
            }
            icon.setOnClickListener(v -> {
                if (listener != null) listener.onRFACItemIconClick(position, item);
            });
            int size = (int) (44 * density);
            LayoutParams iconParams = new LayoutParams(size, size);
            iconParams.setMargins((int) (8 * density), (int) (4 * density), 0, (int) (4 * density));
            row.addView(label);
            row.addView(icon, iconParams);
            addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
