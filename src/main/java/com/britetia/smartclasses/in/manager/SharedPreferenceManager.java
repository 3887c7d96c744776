/*
 * Saves, reads and clears one string, the raw login reply, under the "LoginResponse" key in the
 * app's default shared preferences. The preferences are opened once in the constructor.
 */
package com.britetia.smartclasses.in.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferenceManager {
    private static final String TAG = "SharedPreferenceManager";
    private Context moContext = null;
    private SharedPreferences moSharedPreferences;

    public SharedPreferenceManager(Context pcontext) {
        moContext = pcontext;
        moSharedPreferences = PreferenceManager.getDefaultSharedPreferences(moContext.getApplicationContext());
    }

    //Save User login details
    public void saveLoginResponse(String psResponse) {
        if (moSharedPreferences != null) {
            SharedPreferences.Editor loEditor = moSharedPreferences.edit();
            loEditor.putString("LoginResponse", psResponse);
            // commit writes synchronously before returning, so a getLoginResponse call right after
            // sees the new value.
            loEditor.commit();
        }
    }

    //Clear User login details
    public void clearLoginResponse() {
        if (moSharedPreferences != null) {
            SharedPreferences.Editor loEditor = moSharedPreferences.edit();
            loEditor.remove("LoginResponse");
            loEditor.commit();
        }
    }

    //Get User login details
    public String getLoginResponse() {
        if (moSharedPreferences != null) {
            // Returns "" when nothing is stored, for example after clearLoginResponse. It returns
            // null only when the preferences were never opened.
            return moSharedPreferences.getString("LoginResponse", "");
        }
        return null;
    }
}
