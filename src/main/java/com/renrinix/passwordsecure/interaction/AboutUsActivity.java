/*
 * Shows the about screen: the version text, three icons that open outside pages, and an up arrow
 * that acts as back. Opening the screen also switches the about-us marker in PasswordSettings to
 * inactive.
 */
package com.renrinix.passwordsecure.interaction;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.storage.PasswordSettings;
import app.backup.AppUtil;

public class AboutUsActivity extends AppCompatActivity{

    Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutus_ui);

        // Kept in a field because the click lambdas below pass it to AppUtil.
        context =this;

        ((TextView)findViewById(R.id.txtVwAppVersion)).setText(context.getResources().getString(R.string.about_version).concat(" 4.2.2"));

        // Nothing in this class sets the flag back to active.
        PasswordSettings.getInstance(context).setAboutUsMarker(false);

        findViewById(R.id.imgVwFacebook).setOnClickListener(view -> {

            String FACEBOOK_URL = "fb://page/000000000000000";
            AppUtil.openLink(view, context,FACEBOOK_URL);
        });

        findViewById(R.id.imgVwWebsite).setOnClickListener(view -> {AppUtil.openLink(view, context,"http://www.sample-studio.example/"); });

        findViewById(R.id.imgVwYouTube).setOnClickListener(view -> {
            // Unlike the other two icons, this one opens its page with a plain ACTION_VIEW intent.
            // startActivity throws ActivityNotFoundException if no app can handle it.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/CHANNEL_ID"));
            startActivity(browserIntent);
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar behaves exactly like the back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
