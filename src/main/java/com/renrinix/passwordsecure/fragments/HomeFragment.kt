/*
 * Decides the first screen at start-up. The fragment shows only an empty FrameLayout. Once the
 * view exists, it either opens the splash through SplashViewModel or navigates to the login
 * screen, depending on whether the database returns saved login ids.
 */
package com.renrinix.passwordsecure.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import app.dashboard2.SplashViewModel
import app.db.PasswordDatabaseHelper
import com.renrinix.passwordsecure.interaction.R

/** The start destination: the splash tour on a first run (no login saved yet), else the login screen. */
class HomeFragment : Fragment() {

    /**
     * An empty container is enough, because this screen only routes and shows no content of its
     * own.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(requireContext())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The check runs in onViewCreated because both branches need the created view. A null
        // result from loginIds means no login has been saved yet.
        if (PasswordDatabaseHelper(requireContext()).loginIds == null) {
            ViewModelProvider(this).get(SplashViewModel::class.java).openSplash(view)
        } else {
            // findNavController looks up the controller from the view's ancestors, so this call
            // relies on the view already being attached inside the navigation host.
            Navigation.findNavController(view).navigate(R.id.loginSignupFragment)
        }
    }
}
