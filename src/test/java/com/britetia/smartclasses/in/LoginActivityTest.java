/*
 * Robolectric tests of the login screen: field checks, an accepted and a refused sign-in,
 * unreadable replies and no network, the forgot-password and sign-up links, the order of
 * permission requests, and the custom fonts. WebServiceRule answers the login calls, and the tests
 * expect its account to be accepted. AsyncTasks run on the calling thread and the main looper is
 * idled after each click, so a click's dialog or next screen is already in place when the
 * assertions run.
 */
package com.britetia.smartclasses.in;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.britetia.smartclasses.in.manager.SharedPreferenceManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Storage and camera are asked for together first, with request code 102, and phone state on
     * its own after them, with 103; the permission test relies on this split.
     */
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};

    /**
     * Only this e-mail and password are expected to sign in; stop() makes the service give no
     * usable reply.
     */
    @Rule
    public final WebServiceRule webService = new WebServiceRule("owner@tuition.example", "secret");
    private LoginActivity activity;

    @Before
    public void setUp() {
        AppGlobal.setLoginResponse(null);
        // The login task runs at once on this thread, so each click ends with its outcome.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Granted up front, as after the first run: no permission request is left pending.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // The activity is built after the grant, so onCreate leaves no permission request pending.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void login(String email, String password) {
        ((EditText) activity.findViewById(R.id.etEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        // The idle runs what the login task posted to the main thread, such as the dialog or the
        // start of the next screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String dialogMessage() {
        // This is the latest dialog shown in the test; if none was shown, it fails with a
        // NullPointerException.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void emptyFieldsShowTheirErrorsAtOnce() {
        // Both empty fields get their error from one click, and no dialog opens, so the check does
        // not stop at the first empty field.
        login("", "");
        assertEquals(activity.getString(R.string.required_username), ((EditText) activity.findViewById(R.id.etEmail)).getError());
        assertEquals(activity.getString(R.string.required_password), ((EditText) activity.findViewById(R.id.etPassword)).getError());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void acceptedLoginStoresTheSessionAndOpensTheWebsiteWithIt() {
        // The spaces around the e-mail do not stop the sign-in from succeeding.
        login(" owner@tuition.example ", "secret");

        assertTrue(AppGlobal.getLoginResponse().isSuccess());
        String token = AppGlobal.getLoginResponse().getAuthenticationToken();
        assertFalse(token.isEmpty());
        // The live-class domain from the reply is kept in the session together with the token.
        assertEquals("live.example", AppGlobal.getLoginResponse().getLiveClassDomainName());
        // The stored JSON holds the token, which is what lets the next app start skip the login.
        assertTrue(new SharedPreferenceManager(activity).getLoginResponse().contains(token));
        // Login finishes, so back from the website does not return to it.
        assertTrue(activity.isFinishing());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebsiteActivity.class.getName(), next.getComponent().getClassName());
        WebsiteActivity website = Robolectric.buildActivity(WebsiteActivity.class, next).setup().get();
        WebView webView = website.findViewById(R.id.webView);
        // Without the forgot-password action, WebsiteActivity loads the home URL with the token
        // header, and JavaScript is turned on.
        assertEquals(website.getString(R.string.website_url), shadowOf(webView).getLastLoadedUrl());
        assertEquals(token, shadowOf(webView).getLastAdditionalHttpHeaders().get("AuthenticationToken"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void refusedLoginShowsTheMessageAndOkClearsTheFields() {
        login("owner@tuition.example", "wrong");

        // The refusal text is shown as the service sent it.
        assertEquals("Invalid user name or password.", dialogMessage());
        // Pressing OK empties both fields, and no session is kept and no screen is opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((EditText) activity.findViewById(R.id.etEmail)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.etPassword)).getText().toString());
        assertNull(AppGlobal.getLoginResponse());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unreadableAnswerAndNoNetworkShowTheirErrors() {
        // With the service stopped, the reply cannot be read, which gives the invalid-response
        // error.
        webService.stop();
        login("owner@tuition.example", "secret");
        assertEquals(activity.getString(R.string.error_invalid_response), dialogMessage());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the network error is shown instead.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        login("owner@tuition.example", "secret");
        assertEquals(activity.getString(R.string.error_network), dialogMessage());
        // Neither error dialog finishes the login screen, so the user can try again.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void forgotPasswordOpensTheForgotPasswordPage() {
        // The intent carries the forgot-password action, and that action alone makes
        // WebsiteActivity load the forgot-password page.
        activity.findViewById(R.id.tvForgetPassword).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.action_forgot_password), next.getAction());
        WebsiteActivity website = Robolectric.buildActivity(WebsiteActivity.class, next).setup().get();
        assertEquals(website.getString(R.string.website_forgot_password_url),
                shadowOf((WebView) website.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void signUpOpensRegistrationAndFinishesLogin() {
        activity.findViewById(R.id.btnSignup).performClick();

        assertEquals(RegistrationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionsAreAskedForInTurnAndAPermanentPhoneStateDenialOffersSettings() {
        // A new activity is built after the permissions are denied, so its onCreate starts the
        // requests.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String[] storageCamera = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(102, request.requestCode);
        assertArrayEquals(storageCamera, request.requestedPermissions);

        shadowOf(activity.getApplication()).grantPermissions(storageCamera);
        // Granting the first pair moves on to the phone-state request.
        activity.onRequestPermissionsResult(102, storageCamera,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(103, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);

        // Denying phone state then starts easypermissions' AppSettingsDialogHolderActivity, which
        // offers the app's system settings.
        activity.onRequestPermissionsResult(103, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(AppSettingsDialogHolderActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void controlsShowTheFontTheirLayoutNames() {
        Button login = activity.findViewById(R.id.btnLogin);
        TextView forgot = activity.findViewById(R.id.tvForgetPassword);
        // The shadow reports the font's asset path as its family name, which shows that the font
        // was set from the layout.
        assertEquals("fonts/DejaVuSans.ttf", shadowOf(login.getTypeface()).getFontDescription().getFamilyName());
        assertEquals("fonts/DejaVuSans.ttf", shadowOf(forgot.getTypeface()).getFontDescription().getFamilyName());
        // A font asset that does not exist makes setCustomFont return false, and the typeface
        // already in place stays.
        assertFalse(((com.britetia.smartclasses.in.controls.ButtonControl) login)
                .setCustomFont(activity, "fonts/Missing.ttf"));
        assertEquals("fonts/DejaVuSans.ttf", shadowOf(login.getTypeface()).getFontDescription().getFamilyName());
    }
}
