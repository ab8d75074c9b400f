/*
 * Displays the credits layout and does nothing else.
 */
package com.renrinix.passwordsecure.interaction;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class CreditsActivity extends AppCompatActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credits_ui);
    }
}
