/*
 * Robolectric tests of how the app starts: what the Application sets up (the default crash handler
 * and a single FirebaseApp), which screen the splash opens for each stored login response, and how
 * the crash handler passes an exception on. AppGlobal keeps the session in static state, so every
 * test clears it first. A test that needs a stored login saves its JSON through
 * SharedPreferenceManager and then runs the Application's onCreate again, so that AppGlobal holds
 * that response before any splash is built.
 */
package com.britetia.smartclasses.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.britetia.smartclasses.in.manager.SharedPreferenceManager;
import com.britetia.smartclasses.in.util.AppUncaughtExceptionHandler;
import com.google.firebase.FirebaseApp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void clearSession() {
        // The session is static and outlives a test, so without this a login from an earlier test
        // would change which screen the splash picks.
        AppGlobal.setLoginResponse(null);
    }

    /**
     * Each call builds and starts a new SplashActivity, moves the main looper's clock on by millis
     * and returns the intent that the splash started, or null. The clocks of separate calls do not
     * add up: a 1400 ms call followed by a 1500 ms call tests two separate waits.
     */
    private Intent splashTo(long millis, boolean pressBack) {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back is pressed before any time passes, to check that leaving early cancels the screen
        // the splash would open.
        if (pressBack) controller.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void startWithNothingStoredOpensLoginAfterTheSplashTime() {
        // These hold only if the Application's onCreate has run.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof AppUncaughtExceptionHandler);
        assertEquals(1, FirebaseApp.getApps(RuntimeEnvironment.getApplication()).size());
        assertNull(AppGlobal.getLoginResponse());

        // The splash delay is above 1400 ms and no more than 1500 ms: a splash given 1400 ms
        // starts nothing, and a new one given 1500 ms opens login.
        assertNull(splashTo(1400, false));
        assertEquals(LoginActivity.class.getName(), splashTo(1500, false).getComponent().getClassName());
    }

    @Test
    public void startWithStoredAcceptedLoginOpensWebsite() {
        new SharedPreferenceManager(RuntimeEnvironment.getApplication()).saveLoginResponse(
                "{\"IsSuccess\":true,\"EntityId\":4,\"AuthenticationToken\":\"tok-4\"}");
        ((AppGlobal) RuntimeEnvironment.getApplication()).onCreate();

        // Rerunning onCreate has loaded the stored JSON into AppGlobal, so the token can be read
        // back.
        assertEquals("tok-4", AppGlobal.getLoginResponse().getAuthenticationToken());
        Intent next = splashTo(1500, false);
        assertEquals(WebsiteActivity.class.getName(), next.getComponent().getClassName());
        WebView webView = Robolectric.buildActivity(WebsiteActivity.class, next).setup().get().findViewById(R.id.webView);
        // The stored token reaches the website page as its AuthenticationToken request header.
        assertEquals("tok-4", shadowOf(webView).getLastAdditionalHttpHeaders().get("AuthenticationToken"));
    }

    @Test
    public void storedRefusedLoginOrBackOpensNoWebsite() {
        new SharedPreferenceManager(RuntimeEnvironment.getApplication()).saveLoginResponse(
                "{\"IsSuccess\":false,\"AuthenticationToken\":\"tok-4\"}");
        ((AppGlobal) RuntimeEnvironment.getApplication()).onCreate();

        // IsSuccess false sends the user to login even though the response carries a token.
        assertEquals(LoginActivity.class.getName(), splashTo(1500, false).getComponent().getClassName());
        // Even 3000 ms, twice the delay, opens nothing once back has been pressed.
        assertNull(splashTo(3000, true));
    }

    @Test
    public void uncaughtExceptionIsReportedThenHandedOn() {
        final List<Throwable> handedOn = new ArrayList<>();
        // The real default handler is restored in finally, because the recording handler would
        // otherwise stay in place for every later test in the JVM.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        try {
            RuntimeException crash = new RuntimeException("boom");
            // The handler is called directly, so no thread actually dies.
            new AppUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            // The exact same throwable reaches the default handler that was in place before
            // AppUncaughtExceptionHandler was built.
            assertSame(crash, handedOn.get(0));
            // The throwable is also logged, attached to an entry under the tag "Crashlytics".
            assertSame(crash, ShadowLog.getLogsForTag("Crashlytics").get(0).throwable);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
