/*
 * Shows a fixed grid of five app entries built from resources and opens a detail dialog for the
 * entry that is tapped. populateApps builds the list, hands it to AppsAdapter along with the root
 * layout, and maps a tapped grid position back to the same list index for AppDetailsDialog. Opening
 * the screen also clears the unseen flag held by PasswordSettings.
 */
package com.renrinix.passwordsecure.interaction;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.renrinix.passwordsecure.R;

import common.base.app.adapter.AppsAdapter;
import dialog.AppDetailsDialog;
import app.storage.PasswordSettings;
import common.base.app.model.AppItem;

import java.util.ArrayList;

public class OurAppsActivity extends AppCompatActivity {
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_other_apps);
        context = this;
        populateApps();
        // The flag is cleared every time the screen opens, after the grid is populated.
        PasswordSettings.getInstance(context).setOurAppsMarker(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home button behaves the same as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void populateApps() {
        // Entries appear in insertion order, not by numeric id, so 1002 is shown last.
        ArrayList<AppItem> list = new ArrayList<>();
        // Each entry takes an id, name, icon, description, poster, primary and dark colours, and a
        // final string argument, which is empty for the 1005 entry.
        list.add(new AppItem(
                1001,
                context.getString(R.string.password_secure_name),
                R.drawable.ic_app_pwd_secure,
                context.getString(R.string.password_secure_desc),
                R.drawable.pwd_secure_poster,
                ContextCompat.getColor(context, R.color.colorPrimaryPwdSecure),
                ContextCompat.getColor(context, R.color.colorPrimaryDarkPwdSecure),
                "https://www.youtube.com/watch?v=Mfs6Kr_Kt3c")
        );
        list.add(new AppItem(
                1003,
                context.getString(R.string.listy_name),
                R.drawable.ic_app_listy,
                context.getString(R.string.listy_desc),
                R.drawable.listy_poster,
                ContextCompat.getColor(context, R.color.colorPrimaryListy),
                ContextCompat.getColor(context, R.color.colorPrimaryDarkListy),
                "https://www.youtube.com/watch?v=Gg2AeTuC9ds")
        );
        list.add(new AppItem(
                1004,
                context.getString(R.string.dslate_name),
                R.drawable.ic_app_dslate,
                context.getString(R.string.dslate_desc),
                R.drawable.dslate_poster,
                ContextCompat.getColor(context, R.color.colorPrimaryDslate),
                ContextCompat.getColor(context, R.color.colorPrimaryDarkDslate),
                "https://www.youtube.com/watch?v=xum_GvqfGTg")
        );
        list.add(new AppItem(
                1005,
                context.getString(R.string.pixmark_name),
                R.drawable.ic_app_pixmark,
                context.getString(R.string.pixmark_desc),
                R.drawable.pixmark_poster,
                ContextCompat.getColor(context, R.color.colorPrimaryPixmark),
                ContextCompat.getColor(context, R.color.colorPrimaryDarkPixmark),
                "")
        );
        list.add(new AppItem(
                1002,
                context.getString(R.string.time_tracker_name),
                R.drawable.ic_app_time_tracker,
                context.getString(R.string.time_tracker_desc),
                R.drawable.time_tracker_poster,
                ContextCompat.getColor(context, R.color.colorPrimaryTimeTracker),
                ContextCompat.getColor(context, R.color.colorPrimaryDarkTimeTracker),
                "https://www.youtube.com/watch?v=PTQyv61dlVE")
        );

        GridView appsView = findViewById(R.id.gridViewItems);
        appsView.setAdapter(new AppsAdapter(
                context,
                list,
                findViewById(R.id.rootLayout)));
        // Grid positions line up with list indexes, so position 0 opens the 1001 entry; each tap
        // creates a new dialog instance.
        appsView.setOnItemClickListener((parent, view, position, id) -> new AppDetailsDialog().show("com.example.passwordsecure.interaction", context, list.get(position).toAppInfo()));
    }
}
