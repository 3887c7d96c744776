/*
 * Application subclass that runs once per process before any activity and publishes the
 * application context and the signed-in user's login response through static fields, which
 * activities read and replace. On start it installs a process-wide uncaught-exception handler,
 * initializes Firebase and rebuilds any saved session from shared preferences.
 */
package com.britetia.smartclasses.in;

import android.app.Application;
import android.content.Context;

import com.britetia.smartclasses.in.manager.SharedPreferenceManager;
import com.britetia.smartclasses.in.manager.UserSessionManager;
import com.britetia.smartclasses.in.model.LoginResponse;
import com.britetia.smartclasses.in.util.AppUncaughtExceptionHandler;
import com.britetia.smartclasses.in.util.Log;
import com.google.firebase.FirebaseApp;

public class AppGlobal extends Application {

    public static final String TAG = "AppGlobal";

    public static Context moContext;
    private static LoginResponse currentLoginResponse;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so that getContext() is already non-null for the Firebase call below.
        moContext = getApplicationContext();
        Log.i(TAG, "Application started.");
        setExceptionLogger();
        FirebaseApp.initializeApp(getContext());
        SharedPreferenceManager oSharedPreferences = new SharedPreferenceManager(this);
        String sLoginData = oSharedPreferences.getLoginResponse();
        // A null or empty saved string means there is no earlier login, so the current response
        // stays null.
        if (sLoginData != null && sLoginData.length() > 0) {
            LoginResponse loResponse = new UserSessionManager().parseLoginResponse(sLoginData);
            setLoginResponse(loResponse);
        }
    }

    public static Context getContext() {
        return moContext;
    }

    public void setExceptionLogger() {
        Thread.setDefaultUncaughtExceptionHandler(new AppUncaughtExceptionHandler());
    }

    public static LoginResponse getLoginResponse() {
        return currentLoginResponse;
    }

    public static void setLoginResponse(LoginResponse poLoginResponse) {
        AppGlobal.currentLoginResponse = poLoginResponse;
    }
}
