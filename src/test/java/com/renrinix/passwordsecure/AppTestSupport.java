package com.renrinix.passwordsecure;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.renrinix.passwordsecure.interaction.DashboardActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** What the tests share: a fresh start of the app and a look at what its screen shows. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /**
     * The settings store keeps its first Context in static fields, and FileProvider its folders in a
     * static map; each Robolectric test has other folders, so each test starts without them. The
     * snackbar queue is static too: a snackbar left from an earlier test would keep a new one waiting
     * behind a weak reference, where garbage collection can drop it before it shows. AppCompat's list
     * of live activities is static as well; a theme change would recreate the earlier tests' ones.
     */
    public static void resetSettings() {
        try {
            for (String name : new String[] {"instance", "preferences"}) {
                Field field = app.storage.PasswordSettings.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((java.util.Map<?, ?>) paths.get(null)).clear();
            java.lang.reflect.Method snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                    .getDeclaredMethod("getInstance");
            snackbars.setAccessible(true);
            Object queue = snackbars.invoke(null);
            for (String name : new String[] {"currentSnackbar", "nextSnackbar"}) {
                Field field = queue.getClass().getDeclaredField(name);
                field.setAccessible(true);
                field.set(queue, null);
            }
            Field activities = androidx.appcompat.app.AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
            activities.setAccessible(true);
            ((java.util.Collection<?>) activities.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app as its launcher does and lets the start screens settle. */
    public static ActivityController<DashboardActivity> start() {
        resetSettings();
        ActivityController<DashboardActivity> controller =
                Robolectric.buildActivity(DashboardActivity.class).setup();
        idle();
        return controller;
    }

    public static final String USER = "alice";
    public static final String PASSWORD = "s3cret-pass";

    /** Saves the login that sign-up saves (LoginViewModel.signUpUser), so the app starts on its login screen. */
    public static void saveLogin() {
        app.model2.Base64Codec codec = new app.model2.Base64Codec();
        app.model2.CredentialRecord login = new app.model2.CredentialRecord();
        login.setId(1);
        login.setVersion("1a");
        login.setUsername(codec.encode(USER));
        login.setPassword(codec.encode(PASSWORD));
        new app.db.PasswordDatabaseHelper(androidx.test.core.app.ApplicationProvider.getApplicationContext())
                .insertLogin(login);
    }

    /** Starts the app with a saved login and logs in on the login screen, as a user does: the dashboard shows. */
    public static ActivityController<DashboardActivity> startLoggedIn() {
        saveLogin();
        ActivityController<DashboardActivity> controller = start();
        DashboardActivity activity = controller.get();
        ((TextView) activity.findViewById(R.id.editUsername)).setText(USER);
        ((TextView) activity.findViewById(R.id.editPassword)).setText(PASSWORD);
        activity.findViewById(R.id.btnSubmit).performClick();
        idle();
        return controller;
    }

    public static NavController navController(DashboardActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.my_nav_host);
        return host.getNavController();
    }

    public static Fragment currentFragment(DashboardActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.my_nav_host);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Logs out with Back on the dashboard, opens the pattern login there, checks that it shows and
     * presses Back on it; returns the screen that Back lands on.
     */
    public static int backOutThroughThePatternLogin(DashboardActivity activity) {
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        activity.findViewById(R.id.layoutPatternLogin).performClick();
        idle();
        org.junit.Assert.assertEquals(R.id.loginPatternFragment, navController(activity).getCurrentDestination().getId());
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        return navController(activity).getCurrentDestination().getId();
    }

    /** The texts of the visible TextViews (buttons and fields included) below a view, in order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) texts.add(text.toString());
            else if (hint != null && hint.length() > 0) texts.add(hint.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** A finger's tap on a view whose screen reacts to touches (the older screens' buttons). */
    public static void press(View view) {
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** Draws a pattern through the icons (0 to 8, patternIcon1..9) on a pattern layout, as a finger does. */
    public static void drawPattern(android.app.Activity activity, int layoutId, int... icons) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        int[] ids = {R.id.patternIcon1, R.id.patternIcon2, R.id.patternIcon3, R.id.patternIcon4, R.id.patternIcon5,
                R.id.patternIcon6, R.id.patternIcon7, R.id.patternIcon8, R.id.patternIcon9};
        View layout = activity.findViewById(layoutId);
        for (int i = 0; i < icons.length; i++) {
            View icon = layout.findViewById(ids[icons[i]]);
            float x = icon.getX() + icon.getWidth() / 2f, y = icon.getY() + icon.getHeight() / 2f;
            layout.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0,
                    i == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == icons.length - 1)
                layout.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0));
        }
        idle();
    }
}
