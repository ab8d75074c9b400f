/*
 * Shows a feedback form whose text, send-button background and email subject all depend on the
 * appId passed in the fragment arguments. onCreate reads AppId and BackFragmentId, and
 * onViewCreated then creates the fragment-scoped view model, styles the toolbar and calls
 * setupEmailButton. That order matters because every lookup goes through findCachedView, which
 * needs the view to exist. Views found by id stay in cachedViews from their first lookup until
 * onDestroyView clears them, so a recreated view is searched afresh. Tapping send joins the chosen
 * spinner subject with the app-specific subject and hands the result to the view model's
 * sendEmail.
 */
package com.valnetra.lib.commonlibrary.fragments

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import app.ui2.AppColorsHolder
import app.ui2.ViewHelper
import com.renrinix.passwordsecure.R
import com.renrinix.passwordsecure.R.array as ArrayIds
import com.renrinix.passwordsecure.R.color as ColorIds
import com.renrinix.passwordsecure.R.layout as LayoutIds
import com.renrinix.passwordsecure.R.string as StringIds
import com.renrinix.passwordsecure.R.id as ViewIds
import app.promo.FeedbackViewModel

class LibFeedbackFragment : Fragment() {
    /**
     * Both ids keep -1 only when the fragment has no arguments; a Bundle that lacks a key returns
     * 0 from getInt instead.
     */
    private var appId = -1
    private var backFragmentId = -1

    private lateinit var viewModel: FeedbackViewModel

    /**
     * Holds only successful lookups, keyed by view id, and is emptied in onDestroyView so that
     * views from a destroyed hierarchy are not handed out.
     */
    var cachedViews = mutableMapOf<Int, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            appId = it.getInt("AppId")
            backFragmentId = it.getInt("BackFragmentId")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutIds.fragment_lib_feedback, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    fun clearViews() {
        cachedViews.clear()
    }

    // Looks up a view by id and caches it until the view is destroyed
    fun findCachedView(viewId: Int): View? {
        // A miss, either because there is no view yet or because the id is not in the layout, is
        // not stored; the next call searches again and this call returns null through the final
        // map lookup.
        if (!cachedViews.containsKey(viewId)) {
            val view = this.view
            if (view != null) {
                val v = view.findViewById<View>(viewId)
                if (v != null) {
                    cachedViews[viewId] = v
                    return v
                }
            }
        }
        return cachedViews[viewId]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only appId 1004 gets a visible logo that acts as a back control by navigating to
        // backFragmentId, the same id that is given to setupToolbar; the casts require appLogo to
        // exist in the layout.
        if (appId == 1004) {
            // Lock this app to portrait
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            (findCachedView(ViewIds.appLogo) as ImageView).visibility = View.VISIBLE
            (findCachedView(ViewIds.appLogo) as ImageView).setOnClickListener {
                // App logo click - Back button
                Navigation.findNavController(view).navigate(backFragmentId)
            }

        }
        // ViewModelProvider(this) scopes the view model to this fragment, and the lateinit field
        // is set here, before the send listener can ever read it.
        viewModel = ViewModelProvider(this)[FeedbackViewModel::class.java]

        // The colour set is chosen from appId and is used only to style the toolbar here.
        val appColors = AppColorsHolder.factory.getAppColors(requireContext(), appId)
        ViewHelper.factory.setupToolbar(
            findCachedView(ViewIds.toolbar) as Toolbar,
            view,
            requireActivity() as AppCompatActivity,
            getString(StringIds.title_feedback),
            backFragmentId,
            appColors
        )

        setupEmailButton()
    }


    private fun setupEmailButton() {
        // The send listener captures this value, so the subject chosen by the when block is the
        // one appended to every email sent from this view.
        var emailSubject = ""

        // Each listed appId sets its own feedback text and subject; for any other value the text
        // from the layout stays and emailSubject remains as initialised.
        when (appId) {
            1001 -> {
                (findCachedView(ViewIds.feedbackText) as TextView).text = getString(StringIds.feedback_text_pwd_sec)
                emailSubject = getString(StringIds.about_pwd_sec_mail_subject2)
            }

            1003 -> {
                (findCachedView(ViewIds.feedbackText) as TextView).text = getString(StringIds.feedback_text_listy)
                emailSubject = getString(StringIds.about_listy_mail_subject2)
            }

            1004 -> {
                (findCachedView(ViewIds.feedbackText) as TextView).text = getString(StringIds.feedback_text_dslate)
                emailSubject = getString(StringIds.about_dslate_mail_subject2)
            }
            1006 -> {
                (findCachedView(ViewIds.feedbackText) as TextView).text = getString(StringIds.feedback_text_trippie)
                emailSubject = getString(StringIds.about_trippie_mail_subject2)
            }
        }

        ViewHelper.factory.drawRoundedBackground(
            context,
            findCachedView(ViewIds.layoutSpnrParent) as RelativeLayout,
            0,
            ContextCompat.getColor(requireContext(), ColorIds.spinner_border),
            1,
            4.0f
        )

        // Fills the spinner from the feedback_subjects string array, with each row inflated from
        // spinner_item.
        val adapter = ArrayAdapter(
            requireContext(),
            LayoutIds.spinner_item,
            resources.getStringArray(ArrayIds.feedback_subjects)
        )
        (findCachedView(ViewIds.subjectSpinner) as Spinner).adapter = adapter
        (findCachedView(ViewIds.sendButton) as Button).background = ContextCompat.getDrawable(requireContext(), AppColorsHolder.factory.getLabelRes(appId))
        (findCachedView(ViewIds.sendButton) as Button).setOnClickListener {

            // The subject is read at tap time, so it follows the current spinner selection; for
            // example, a selected item "Bug" and an emailSubject "X" produce "Bug X".
            viewModel.sendEmail(
                findCachedView(ViewIds.rootLayout) as FrameLayout,
                requireContext(),
                "${(findCachedView(ViewIds.subjectSpinner) as Spinner).selectedItem} $emailSubject"
            )
        }
    }
}
