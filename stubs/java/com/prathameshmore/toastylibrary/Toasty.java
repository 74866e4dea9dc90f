/* Stand-in for the Toasty library (not served here): a toast coloured by the kind of message. */
package com.prathameshmore.toastylibrary;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {
    private static final int SUCCESS = 0xFF2E7D32;
    private static final int DANGER = 0xFFC62828;
    private static final int WARNING = 0xFFE65100;
    private static final int INFO = 0xFF1565C0;

    public Toasty(Context context) {
    }

    public void successToasty(Context context, String msg, int length, int gravity) {
        show(context, msg, length, gravity, SUCCESS);
    }

    public void dangerToasty(Context context, String msg, int length, int gravity) {
        show(context, msg, length, gravity, DANGER);
    }

    public void warningToasty(Context context, String msg, int length, int gravity) {
        show(context, msg, length, gravity, WARNING);
    }

    public void infoToasty(Context context, String msg, int length, int gravity) {
        show(context, msg, length, gravity, INFO);
    }

    private static void show(Context context, String msg, int length, int gravity, int color) {
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        TextView text = new TextView(context);
        text.setText(msg);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(color);
        text.setPadding(padding, padding, padding, padding);
        Toast toast = new Toast(context);
        toast.setView(text);
        toast.setDuration(length);
        toast.setGravity(gravity, 0, padding * 4);
        toast.show();
    }
}
