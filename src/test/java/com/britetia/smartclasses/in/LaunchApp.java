/*
 * Runs the app screen by screen in Robolectric. It finds the launcher activity in the package
 * manifest and grants every permission that the manifest requests. Then it builds each screen from
 * the intent that the screen before it started. For each screen it prints the screen, any WebView
 * URL and headers, and any dialog still showing, and it stops when a screen starts nothing. When
 * login.email is set, the first login screen reached is filled in and submitted.
 */
package com.britetia.smartclasses.in;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app in Robolectric as a launcher would and prints each screen it opens. With
 * -Dlogin.email and -Dlogin.password it signs in on the login screen. Not part of the test suite:
 * run it as the README says, with the web-service stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    private static void print(String line) {
        System.out.println("[app] " + line);
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        print("Application: " + app.getClass().getName());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first launcher activity found is used; if the manifest declares none, get(0) throws.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(app, launcher.activityInfo.name);
        // AsyncTasks run at once on the calling thread, so a login call has finished by the time
        // the click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // As after the first run, the user has granted what the app asks for.
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        // With every permission granted, no screen stops to wait on a permission prompt.
        shadowOf(app).grantPermissions(permissions);
        print("Permissions granted: " + String.join(", ", permissions));

        String email = System.getProperty("login.email");
        // A screen that starts nothing within its idle time ends the run, and so does a refused
        // login, which stays on the login screen.
        while (intent != null) {
            Activity screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            print("Screen: " + screen.getClass().getSimpleName());
            if (screen instanceof WebsiteActivity) {
                WebView web = screen.findViewById(R.id.webView);
                print("Loads " + shadowOf(web).getLastLoadedUrl() + " with " + shadowOf(web).getLastAdditionalHttpHeaders());
            } else if (screen instanceof LoginActivity && email != null) {
                print("Signing in as " + email);
                ((EditText) screen.findViewById(R.id.etEmail)).setText(email);
                ((EditText) screen.findViewById(R.id.etPassword)).setText(System.getProperty("login.password", ""));
                screen.findViewById(R.id.btnLogin).performClick();
                // The e-mail is cleared, so the sign-in is attempted at most once.
                email = null;
            }
            // Two seconds is longer than the splash delay that AppStartTest measures, so the
            // splash moves on within one pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // This is the latest dialog of the whole run, so a dialog from an earlier screen that
            // is still showing is printed again.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                print("Dialog: " + shadowOf(dialog).getMessage());
            }
            intent = shadowOf(screen).getNextStartedActivity();
        }
    }
}
