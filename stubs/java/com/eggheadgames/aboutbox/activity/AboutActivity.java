/*
 * Stand-in for the AboutBox library's screen (not served here): the app's name, icon, version,
 * author and publisher, and entries that open the web home, company and privacy pages (through
 * the config's dialog), share the app and write an email.
 */
package com.eggheadgames.aboutbox.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eggheadgames.aboutbox.AboutConfig;

public class AboutActivity extends Activity {

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AboutConfig config = AboutConfig.getInstance();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView icon = new ImageView(this);
        icon.setImageResource(config.appIcon);
        layout.addView(icon);
        addText(layout, config.appName);
        addText(layout, "Version " + config.version);
        addText(layout, config.aboutLabelTitle);
        addText(layout, config.author);
        addText(layout, "Published by " + config.appPublisher);
        addEntry(layout, "Web site", () -> config.dialog.open(this, config.webHomePage, "web"));
        addEntry(layout, "About us", () -> config.dialog.open(this, config.companyHtmlPath, "company"));
        addEntry(layout, "Privacy policy", () -> config.dialog.open(this, config.privacyHtmlPath, "privacy"));
        addEntry(layout, "Share", () -> {
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, config.shareMessage
                            + "https://play.google.com/store/apps/details?id=" + config.packageName);
            startActivity(Intent.createChooser(share, "Share"));
        });
        addEntry(layout, "Email", () -> startActivity(new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + config.emailAddress))
                .putExtra(Intent.EXTRA_SUBJECT, config.emailSubject)
                .putExtra(Intent.EXTRA_TEXT, config.emailBody)));
        setContentView(layout);
    }

    private TextView addText(LinearLayout layout, String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setPadding(24, 16, 24, 16);
        layout.addView(view);
        return view;
    }

    private void addEntry(LinearLayout layout, String label, Runnable action) {
        addText(layout, label).setOnClickListener(v -> action.run());
    }
}
