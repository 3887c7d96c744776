/*
 * Sign-in screen. It checks that the user name and password are not empty, then posts them with
 * the device id, a device-type value and a Firebase notification token from a background task. On
 * success it stores the returned session in AppGlobal and opens WebsiteActivity. On creation it
 * looks up the views, starts fetching the notification token asynchronously and begins a chained
 * permission request: camera and storage first, then phone state. The Firebase callback writes the
 * token field and the login task reads it later.
 */
package com.britetia.smartclasses.in;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.britetia.smartclasses.in.manager.UserSessionManager;
import com.britetia.smartclasses.in.model.LoginResponse;
import com.britetia.smartclasses.in.util.Common;
import com.britetia.smartclasses.in.util.Log;
import com.britetia.smartclasses.in.util.WebService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class LoginActivity extends Activity implements EasyPermissions.PermissionCallbacks {

    private static final String TAG = "LoginActivity";

    private static final int RC_CAMERA_STORAGE = 102;
    private static final int RC_PHONE_STATE = 103;

    private EditText moEtEmail;
    private EditText moEtPassword;

    /**
     * Null until the Firebase instance-id task succeeds. The login task sends whatever value this
     * holds when it runs, so a tap before the fetch completes, or after a failed fetch, sends
     * null.
     */
    private String msNotificationToken;

    // ========================== Activity Override Methods ===================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // FLAG_SECURE keeps this window out of screenshots, screen recordings and the recent-apps
        // thumbnail while the password field is on screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        // Keeps the keyboard hidden on entry and pans the window, rather than resizing it, when
        // the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initializeComponents();
        FirebaseApp.initializeApp(this);
        // Starts the permission chain. The phone-state request follows from the camera/storage
        // callbacks below.
        checkStorageCameraPermission();
    }

    /**
     * EasyPermissions calls this again once READ_PHONE_STATE is granted under RC_PHONE_STATE. On
     * that call hasPermissions is true, so nothing more happens.
     */
    @AfterPermissionGranted(RC_PHONE_STATE)
    private void checkPhoneStatePermission() {
        String[] perms = {Manifest.permission.READ_PHONE_STATE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.request_location_permission),
                    RC_PHONE_STATE, perms);
        }
    }

    /**
     * EasyPermissions also re-runs this after every permission for RC_CAMERA_STORAGE is granted.
     * Both permissions must be held for the check to pass.
     */
    @AfterPermissionGranted(RC_CAMERA_STORAGE)
    private void checkStorageCameraPermission() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.request_read_write_permission),
                    RC_CAMERA_STORAGE, perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Log.i(TAG, "onPermissionsGranted");
        // Only the camera/storage result moves on to the phone-state request. A grant under
        // RC_PHONE_STATE needs no further step.
        if (requestCode == RC_CAMERA_STORAGE) {
            checkPhoneStatePermission();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Log.i(TAG, "onPermissionsDenied");
        // A camera/storage denial still moves on to the phone-state request, so one refusal does
        // not stop the chain. For a phone-state denial, the settings dialog appears only when some
        // permission was permanently denied, because a new request could no longer show the system
        // prompt.
        if (requestCode == RC_CAMERA_STORAGE) {
            checkPhoneStatePermission();
        } else if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // getDeviceIMEI's request is handled here, outside EasyPermissions. On grant, the device id
        // is read again.
        if (requestCode == Common.RC_READ_PHONE_STATE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Common.getDeviceIMEI(LoginActivity.this);
            }
        }
        // Forwarding lets EasyPermissions dispatch onPermissionsGranted/Denied and re-run the
        // annotated methods for its own request codes.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    // ========================== Custom methods ===================================
    public void initializeComponents() {
        moEtEmail = findViewById(R.id.etEmail);
        moEtPassword = findViewById(R.id.etPassword);

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.logException(TAG, task.getException());
                            return;
                        }
                        // Get new Instance ID token
                        msNotificationToken = task.getResult().getToken();
                        Log.i(TAG, "Notification Token: " + msNotificationToken);
                    }
                });
    }

    /**
     * Each field is checked separately so both errors can show at once, and the method returns
     * false if either field is empty. Only length is tested: a value made only of spaces passes
     * here but is trimmed to empty in the request.
     */
    public boolean validateLogin() {
        boolean fbValid = true;
        if (moEtEmail.getText().length() == 0) {
            moEtEmail.setError(getString(R.string.required_username));
            fbValid = false;
        }
        if (moEtPassword.getText().length() == 0) {
            moEtPassword.setError(getString(R.string.required_password));
            fbValid = false;
        }
        return fbValid;
    }

    // ========================== Event Subscribers ===================================

    public void btnLogin_Click(View view) {
        if (validateLogin()) {
            // A new task is built on every tap, because an AsyncTask instance can execute only
            // once.
            new LoginAsync().execute();
        }
    }

    public void tvForgetPassword_Click(View view) {
        Intent intent = new Intent(this, WebsiteActivity.class);
        // CLEAR_TOP reuses an existing WebsiteActivity in the task and finishes the activities
        // above it instead of stacking another copy. The login screen itself is not finished here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(getString(R.string.action_forgot_password));
        startActivity(intent);
    }

    public void btnSignup_Click(View view) {
        // Finishing first takes login off the back stack, so pressing back from registration does
        // not return here.
        finish();
        Intent intent = new Intent(this, RegistrationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    // ========================== Async Methods ===================================

    public class LoginAsync extends AsyncTask<String, String, LoginResponse> {
        ProgressDialog moProgress;

        public LoginAsync() {
            moProgress = new ProgressDialog(LoginActivity.this);
        }

        @Override
        protected void onPreExecute() {
            //setup your progress dialog here
            moProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            moProgress.setMessage(getString(R.string.loading_login));
            // The back key and outside taps cannot close the dialog; only the Cancel button can.
            // Cancelling the task means onPostExecute is not called, so no result is acted on.
            moProgress.setCancelable(false);
            moProgress.setButton(DialogInterface.BUTTON_NEUTRAL,
                    getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LoginAsync.this.cancel(true);
                        }
                    });
            moProgress.show();
        }

        @Override
        protected LoginResponse doInBackground(String... arg) {
            WebService oHttpService = new WebService();
            WebService.Request oRequest = oHttpService.new Request();
            // Both values are trimmed before sending, so leading and trailing spaces are dropped.
            oRequest.KeyValuePairs.add(new BasicNameValuePair("_strUserName", moEtEmail.getText().toString().trim()));
            oRequest.KeyValuePairs.add(new BasicNameValuePair("_strPassword", moEtPassword.getText().toString().trim()));
            oRequest.KeyValuePairs.add(new BasicNameValuePair("_strDeviceID", Common.getDeviceIMEI(LoginActivity.this)));
            // The device type is always sent as the string "1".
            oRequest.KeyValuePairs.add(new BasicNameValuePair("_intDeviceType", String.valueOf(1)));
            oRequest.KeyValuePairs.add(new BasicNameValuePair("_strNotificationToken", msNotificationToken));
            UserSessionManager oManager = new UserSessionManager();
            return oManager.doLogin(LoginActivity.this, oRequest);
        }

        @Override
        protected void onPostExecute(LoginResponse loLoginResponse) {
            moProgress.dismiss();
            Log.i(TAG, "Login Response Code: " + loLoginResponse.getResponseCode());
            // The response code picks the branch. For code 1, isSuccess decides between signing in
            // and showing the server's message. Code 2 shows the invalid-response error, code 0
            // shows the network error, and any other code does nothing beyond dismissing the
            // progress dialog.
            if (loLoginResponse.getResponseCode() == 1) {
                if (loLoginResponse.isSuccess()) {
                    // Stores the session in the static AppGlobal field that later screens read.
                    // Finishing before starting WebsiteActivity keeps back from returning to the
                    // login screen.
                    AppGlobal.setLoginResponse(loLoginResponse);
                    finish();
                    Intent intent = new Intent(LoginActivity.this, WebsiteActivity.class);
                    startActivity(intent);
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setMessage(loLoginResponse.getMessage());
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.dialog_ok_button), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Both fields are cleared once the user acknowledges the server's
                            // message.
                            moEtEmail.setText("");
                            moEtPassword.setText("");
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            } else if (loLoginResponse.getResponseCode() == 2) {
                Common.showInvalidResponseError(LoginActivity.this, R.string.error_invalid_response, false);
            } else if (loLoginResponse.getResponseCode() == 0) {
                Common.showNetworkError(LoginActivity.this, false);
            }
        }
    }
}
