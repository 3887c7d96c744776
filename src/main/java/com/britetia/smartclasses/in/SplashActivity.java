/*
 * Shows the splash layout, then after 1500 ms closes itself and opens either WebsiteActivity or
 * LoginActivity. The choice is made once in onCreate from the login reply held by AppGlobal. The
 * chosen runnable is kept in a field so that onBackPressed can remove it from the same handler
 * before the splash closes, which cancels the delayed navigation.
 */
package com.britetia.smartclasses.in;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.britetia.smartclasses.in.model.LoginResponse;
import com.britetia.smartclasses.in.util.Log;

public class SplashActivity extends Activity {
    private static final String TAG = "Splash";
    /**
     * Delay in milliseconds passed to postDelayed before the next screen opens.
     */
    private static final int SPLASH_TIME = 1500;

    Handler moHandler;
    Runnable moRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        showHome();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // Asks for a 32-bit RGBA pixel format for this window's surface once it is attached.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    //Check cache or user logged in status, If user already logged in show home screen else go for login screen
    private void showHome() {
        moHandler = new Handler();
        LoginResponse loResponse = null;
        Boolean flgIsLoggedIn = false;

        loResponse = AppGlobal.getLoginResponse();
        if (loResponse != null) {
            String lsAuthToken = loResponse.getAuthenticationToken();
            // Both checks must pass. A reply with success true but an empty token, such as "",
            // still leads to the login screen.
            if (loResponse.isSuccess() && (lsAuthToken != null && !lsAuthToken.isEmpty())) {
                Log.i(TAG, "lsAuthToken length: " + lsAuthToken.length());
                flgIsLoggedIn = true;
                //If user already login, go to landing page
                moRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Finishing the splash means pressing back on the next screen does not
                        // return here.
                        finish();

                        Intent goHome = new Intent(SplashActivity.this, WebsiteActivity.class);
                        startActivity(goHome);
                    }
                };
            }
        }
        Log.i(TAG, "flgIsLoggedIn: " + flgIsLoggedIn);
        //If no cache or saved data found, go to login screen
        if (flgIsLoggedIn == false) {
            moRunnable = new Runnable() {
                @Override
                public void run() {
                    finish();

                    Intent goLogin = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(goLogin);
                }
            };
        }

        // new Handler() binds to the looper of the thread running onCreate, so the runnable later
        // runs on the main thread.
        moHandler.postDelayed(moRunnable, SPLASH_TIME);
    }

    @Override
    public void onBackPressed() {
        if (moHandler != null) {
            // Removes the pending runnable so that backing out during the delay does not open the
            // next screen after the splash has gone.
            moHandler.removeCallbacks(moRunnable);
        }
        super.onBackPressed();
    }
}
