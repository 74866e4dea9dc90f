/*
 * Stand-in for the smart-app-rate RatingDialog library (not served here). show() counts the
 * sessions in preferences and shows the dialog only on the given session: a star rating; at or
 * above the threshold it opens the store page, below it a feedback form whose text is handed on.
 */
package com.codemybrainsout.ratingdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class RatingDialog extends Dialog {
    static final String PREFERENCES = "RatingDialog";
    static final String SESSION_COUNT = "session_count";

    public interface RatingDialogListener {
        void onRatingSelected(float rating, boolean thresholdCleared);
    }

    public interface RatingDialogFormListener {
        void onFormSubmitted(String feedback);
    }

    private final Builder builder;

    private RatingDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(getContext());
        title.setText("How do you like this app?");
        title.setTextColor(Color.WHITE);
        RatingBar ratingBar = new RatingBar(getContext());
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        LinearLayout form = new LinearLayout(getContext());
        form.setOrientation(LinearLayout.VERTICAL);
        form.setVisibility(View.GONE);
        EditText feedback = new EditText(getContext());
        feedback.setHint("Tell us what to improve");
        Button submit = new Button(getContext());
        submit.setText("Submit");
        form.addView(feedback);
        form.addView(submit);
        layout.addView(title);
        layout.addView(ratingBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(form);
        setContentView(layout);

        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            boolean thresholdCleared = rating >= builder.threshold;
            if (builder.ratingListener != null) {
                builder.ratingListener.onRatingSelected(rating, thresholdCleared);
            }
            if (thresholdCleared) {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
                dismiss();
            } else {
                form.setVisibility(View.VISIBLE);
            }
        });
        submit.setOnClickListener(v -> {
            if (builder.formListener != null) {
                builder.formListener.onFormSubmitted(feedback.getText().toString());
            }
            dismiss();
        });
    }

    @Override
    public void show() {
        SharedPreferences preferences = getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        int session = preferences.getInt(SESSION_COUNT, 0) + 1;
        preferences.edit().putInt(SESSION_COUNT, session).apply();
        if (session == builder.session) {
            super.show();
        }
    }

    public static class Builder {
        private final Context context;
        private float threshold = 1f;
        private int session = 1;
        private RatingDialogListener ratingListener;
        private RatingDialogFormListener formListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder threshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder session(int session) {
            this.session = session;
            return this;
        }

        public Builder onRatingChanged(RatingDialogListener listener) {
            ratingListener = listener;
            return this;
        }

        public Builder onRatingBarFormSumbit(RatingDialogFormListener listener) {
            formListener = listener;
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(this);
        }
    }
}
