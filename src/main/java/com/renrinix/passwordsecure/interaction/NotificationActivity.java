/*
 * Reads the triggered notifications from the database once in onCreate and hands that same list to
 * NotificationAdapter for the RecyclerView. The list is not reloaded while the activity stays
 * open.
 */
package com.renrinix.passwordsecure.interaction;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.PasswordDatabaseHelper;
import app.ui.NotificationAdapter;

import java.util.ArrayList;

/**
 * Lists the notifications posted so far, newest first; tapping one opens it in
 * NotificationBottomSheet and marks it read.
 */
public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        // The result is held as a raw ArrayList and passed straight to the adapter without any
        // copying or filtering.
        ArrayList notifications = new PasswordDatabaseHelper(this).getTriggeredNotifications();
        RecyclerView list = findViewById(R.id.recyclerNotifications);
        // A RecyclerView shows nothing until it has a layout manager, so this vertical manager is
        // required for the list to appear.
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new NotificationAdapter(this, notifications));
        // The empty-state text is shown only when the helper returns null; a non-null result hides
        // it.
        findViewById(R.id.txtVwNoNotifications).setVisibility(notifications == null ? View.VISIBLE : View.GONE);
    }
}
