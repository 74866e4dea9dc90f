/* Stand-in for the RapidFloatingActionButton library (not served here): one labelled icon. */
package com.wangjie.rapidfloatingactionbutton.contentimpl.labellist;

public class RFACLabelItem<T> {
    String label;
    int resId;
    int iconNormalColor = 0xFF97CE4C;
    int iconPressedColor = 0xFF2E7D32;
    int labelColor = 0xFFFFFFFF;
    int labelSizeSp = 14;
    T wrapper;

    public RFACLabelItem<T> setLabel(String label) {
        this.label = label;
        return this;
    }

    public RFACLabelItem<T> setResId(int resId) {
        this.resId = resId;
        return this;
    }

    public RFACLabelItem<T> setIconNormalColor(int color) {
        iconNormalColor = color;
        return this;
    }

    public RFACLabelItem<T> setIconPressedColor(int color) {
        iconPressedColor = color;
        return this;
    }

    public RFACLabelItem<T> setLabelColor(int color) {
        labelColor = color;
        return this;
    }

    public RFACLabelItem<T> setLabelSizeSp(int sizeSp) {
        labelSizeSp = sizeSp;
        return this;
    }

    public RFACLabelItem<T> setWrapper(T wrapper) {
        this.wrapper = wrapper;
        return this;
    }
}
