/*
 * Shows a feedback form whose spinner lists feedback types, clears the feedback indicator flag
 * used by the dashboard drawer, and on send composes a subject from the chosen type and opens
 * email through AppUtil.
 */
package com.renrinix.passwordsecure.interaction;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.storage.PasswordSettings;
import app.backup.AppUtil;

public class FeedbackActivity extends AppCompatActivity {
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        context = this;
        AppUtil.setRoundedBackground(context, findViewById(R.id.layoutSpnrParent), Color.TRANSPARENT,
                ContextCompat.getColor(context, R.color.hint_color), 1, 4);

        // Opening the screen is enough to clear the flag, so the dashboard drawer hides the
        // feedback indicator from then on.
        PasswordSettings.getInstance(context).setFeedbackMarker(false);

        Spinner spinner = findViewById(R.id.spnrFeedback);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<> (
                        this, R.layout.spinner_layout,
                        context.getResources().getStringArray(R.array.feedback_types_arr));
        spinner.setAdapter(adapter);

        View btnSend = findViewById(R.id.btnDone);
        btnSend.setOnClickListener(view -> {
            // The subject is the selected type, a space, then about_mail_subject, for example
            // "Suggestion " followed by that text.
            StringBuilder sb = new StringBuilder();
            sb.append(spinner.getSelectedItem().toString());
            sb.append(" ").append(context.getString(R.string.about_mail_subject));
            AppUtil.sendEmail(context, sb.toString());
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
