/* Stand-in for the AboutBox library (not served here): opens the about screen's links. */
package com.eggheadgames.aboutbox;

import android.app.Activity;

public interface IDialog {
    void open(Activity activity, String url, String tag);
}
