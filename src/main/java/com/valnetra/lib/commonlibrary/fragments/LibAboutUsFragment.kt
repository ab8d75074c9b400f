/*
 * Builds an about screen from the fragment arguments. onCreate reads the app id, version and
 * back-navigation target. onViewCreated sets up the toolbar with that target and the app's
 * colours, shows the version, and connects five links to LinksViewModel, passing each one the root
 * layout and the context. Only the privacy-policy link also receives the app id.
 */
package com.valnetra.lib.commonlibrary.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.promo.LinksViewModel
import app.ui2.AppColorsHolder
import app.ui2.ViewHelper
import com.renrinix.passwordsecure.R

/**
 * About screen of the app id from the arguments: its version and links to its pages and support mail.
 */
class LibAboutUsFragment : Fragment() {
    /**
     * The -1 and empty defaults apply only when there are no arguments at all. If arguments exist
     * but a key is absent, Bundle.getInt returns 0 instead.
     */
    private var appId = -1
    private var appVersion: String? = ""
    private var backFragmentId = -1

    /**
     * lateinit because the view model is created in onViewCreated; a click handler can only run
     * after that assignment.
     */
    private lateinit var viewModel: LinksViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            appId = it.getInt("AppId")
            appVersion = it.getString("AppVersion")
            backFragmentId = it.getInt("BackFragmentId")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_lib_about_us, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The provider is scoped to this fragment, so the same LinksViewModel instance is returned
        // while the fragment lives.
        viewModel = ViewModelProvider(this)[LinksViewModel::class.java]

        // backFragmentId tells the toolbar where to return. getAppColors receives appId, so the
        // toolbar colours depend on which app this screen describes.
        ViewHelper.factory.setupToolbar(
            view.findViewById<Toolbar>(R.id.toolbar),
            view,
            requireActivity() as AppCompatActivity,
            getString(R.string.new_menu_about_us),
            backFragmentId,
            AppColorsHolder.factory.getAppColors(requireContext(), appId)
        )
        // The label string and the version from the arguments are joined with a single space.
        view.findViewById<TextView>(R.id.appVersionText).text = "${getString(R.string.about_version)} $appVersion"

        // Each link handler is given this root layout together with the context.
        val root = view.findViewById<View>(R.id.rootLayout)
        view.findViewById<View>(R.id.facebookLink).setOnClickListener { viewModel.openFacebook(root, requireContext()) }
        view.findViewById<View>(R.id.websiteLink).setOnClickListener { viewModel.openWebsite(root, requireContext()) }
        view.findViewById<View>(R.id.youTubeLink).setOnClickListener { viewModel.openYouTube(root, requireContext()) }
        // Unlike the other links, the privacy-policy link receives appId.
        view.findViewById<View>(R.id.privacyPolicyLink).setOnClickListener { viewModel.openPrivacyPolicy(appId, root, requireContext()) }
        view.findViewById<View>(R.id.emailLink).setOnClickListener {
            // The mail subject comes from a string resource, so it follows the app's locale.
            viewModel.sendEmail(root, requireContext(), getString(R.string.about_mail_subject))
        }
    }
}
