/*
 * Sign-up screen. It collects tuition name, country, city, name, mobile and e-mail, validates
 * them, and posts them with the country's dial code, the device id, a device-type value and a
 * Firebase notification token from a background task. The country spinner is filled from a JSON
 * asset sorted by name, with the entry whose code is IN preselected. The spinner's selection
 * listener keeps moCountry and the dial-code label in step. On success the reply, converted to a
 * login session, goes into AppGlobal and WebsiteActivity opens. Permissions follow the same
 * camera/storage-then-phone-state chain as the login screen.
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
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.britetia.smartclasses.in.adapters.CountryAdapter;
import com.britetia.smartclasses.in.manager.UserSessionManager;
import com.britetia.smartclasses.in.model.Country;
import com.britetia.smartclasses.in.model.RegisterResponse;
import com.britetia.smartclasses.in.util.Common;
import com.britetia.smartclasses.in.util.Log;
import com.britetia.smartclasses.in.util.WebService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class RegistrationActivity extends Activity  implements EasyPermissions.PermissionCallbacks {

    private static final String TAG = "RegistrationActivity";

    private static final int RC_CAMERA_STORAGE = 102;
    private static final int RC_PHONE_STATE = 103;

    /**
     * The chosen country, null until the spinner reports a selection. Validation reads it, and so
     * does the background task for the country name and dial code.
     */
    Country moCountry;

    private EditText moEtTutionName;
    private Spinner moSpCountry;
    private EditText moEtCity;
    private EditText moEtName;
    private EditText moEtMobile;
    private EditText moEtEmail;
    private CheckBox moChkTermsPolicy;
    private TextView moTvCountryCode;

    /**
     * Null until the Firebase instance-id task succeeds. The registration task sends whatever
     * value this holds when it runs.
     */
    private String msNotificationToken;

    // ========================== Activity Override Methods ===================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        // FLAG_SECURE keeps this window out of screenshots, screen recordings and the recent-apps
        // thumbnail.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The view lookups and the country binding happen here, before the permission chain starts
        // below.
        initializeComponents();
        FirebaseApp.initializeApp(this);
        checkStorageCameraPermission();
    }

    /**
     * EasyPermissions re-runs this once READ_PHONE_STATE is granted under RC_PHONE_STATE. By then
     * the check passes and nothing more is requested.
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
     * Also re-run by EasyPermissions after both camera and storage are granted under
     * RC_CAMERA_STORAGE.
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
        // Only the camera/storage grant chains on to the phone-state request.
        if (requestCode == RC_CAMERA_STORAGE) {
            checkPhoneStatePermission();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Log.i(TAG, "onPermissionsDenied");
        // A camera/storage denial still moves on to the phone-state request. A phone-state denial
        // opens the app settings dialog only if some permission was permanently denied.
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
        // getDeviceIMEI's request is handled outside EasyPermissions. On grant, the device id is
        // read again.
        if (requestCode == Common.RC_READ_PHONE_STATE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Common.getDeviceIMEI(RegistrationActivity.this);
            }
        }
        // Lets EasyPermissions route the result to the granted/denied callbacks and to the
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
        moEtTutionName = findViewById(R.id.etTutionName);
        moSpCountry = findViewById(R.id.spCountry);
        moEtCity = findViewById(R.id.etCity);
        moEtName = findViewById(R.id.etName);
        moEtMobile = findViewById(R.id.etMobileNo);
        moEtEmail = findViewById(R.id.etEmail);
        moChkTermsPolicy = findViewById(R.id.chkTermsPolicy);
        moTvCountryCode = findViewById(R.id.tvCountryCode);

        // Runs after the lookups because it needs moSpCountry and moTvCountryCode to be set.
        bindCountries();
        // Html.fromHtml turns the markup in the string resource into styled spans.
        // LinkMovementMethod then makes the links in them tappable.
        Spanned result = Html.fromHtml(getString(R.string.terms_policy));
        TextView tvTermsPolicy = findViewById(R.id.tvTermsPolicy);
        tvTermsPolicy.setText(result);
        tvTermsPolicy.setMovementMethod(LinkMovementMethod.getInstance());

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
     * Each check runs independently, so every failing field shows its error in one pass. Text
     * fields are tested only for length, and the e-mail is also tested against a pattern. The
     * terms dialog is shown only when everything else passed.
     */
    public boolean validateRegistration() {
        boolean fbValid = true;
        if (moEtTutionName.getText().length() == 0) {
            moEtTutionName.setError(getString(R.string.required_tutionname));
            fbValid = false;
        }
        // With no spinner selection yet, moCountry is null and validation fails.
        if (moCountry == null) {
            moEtTutionName.setError(getString(R.string.required_country));
            fbValid = false;
        }
        if (moEtCity.getText().length() == 0) {
            moEtCity.setError(getString(R.string.required_city));
            fbValid = false;
        }
        if (moEtName.getText().length() == 0) {
            moEtName.setError(getString(R.string.required_name));
            fbValid = false;
        }
        if (moEtMobile.getText().length() == 0) {
            moEtMobile.setError(getString(R.string.required_mobile));
            fbValid = false;
        }
        if (moEtEmail.getText().length() == 0) {
            moEtEmail.setError(getString(R.string.required_email));
            fbValid = false;
        } else if (!moEtEmail.getText().toString().matches("[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+" +
                "(?:\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?" +
                "\\.)+[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?")) {
            moEtEmail.setError(getString(R.string.required_valid_email));
            fbValid = false;
        }
        // Shown only once every field is valid, so this dialog never appears together with field
        // errors.
        if (fbValid && !moChkTermsPolicy.isChecked()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(RegistrationActivity.this);
            builder.setMessage(getString(R.string.required_terms));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.dialog_ok_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.show();
            fbValid = false;
        }

        return fbValid;
    }

    // ========================== Event Subscribers ===================================

    public void btnSignup_Click(View view) {
        if (validateRegistration()) {
            // A fresh task is built per tap, because an AsyncTask can execute only once.
            new RegisterAsync().execute();
        }
    }

    public void btnSignIn_Click(View view) {
        // Finishing first takes registration off the back stack before the login screen opens.
        finish();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    // ========================= Countries ==================================

    private void bindCountries() {
        // Reads the list from the app's assets. The listener below captures the same list the
        // adapter was given and indexes it by spinner position.
        final List<Country> loCountries = getCountries("countywithcode.json");
        CountryAdapter loCountryAdapter = new CountryAdapter(this, loCountries);
        moSpCountry.setAdapter(loCountryAdapter);
        moSpCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                moCountry = loCountries.get(i);
                // The dial code of the chosen entry is shown next to the mobile field's label and
                // later sent as _strCountryCode.
                moTvCountryCode.setText(moCountry.getCountryCode());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Selecting the adapter's default position makes the spinner report that item through
        // onItemSelected, which fills moCountry and the code label without any user action.
        moSpCountry.setSelection(loCountryAdapter.getDefaultPosition());
    }

    /**
     * Reads the whole asset into memory, decodes it as UTF-8 and expects a top-level array of
     * objects with dial_code, name and code. An I/O or array-level parse error is printed and the
     * method returns whatever was built so far, possibly an empty list, instead of throwing.
     */
    private List<Country> getCountries(String fileName) {
        List<Country> loCountryList = new ArrayList<>();
        try {
            InputStream is = getResources().getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            String json = new String(buffer, "UTF-8");
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Create a JSONObject for the JSON object within the data array
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Country loCountry = new Country();
                // A missing key stops filling this entry, but the entry is still added with the
                // fields set so far. For example, an object without "code" keeps its dial code and
                // name and is never flagged as the default.
                try {
                    loCountry.setCountryCode(jsonObject.getString("dial_code"));
                    loCountry.setCountryName(jsonObject.getString("name"));
                    // equalsIgnoreCase makes "in" and "IN" both mark the default. If several
                    // entries match, each one is flagged.
                    if (jsonObject.getString("code").equalsIgnoreCase("IN"))
                        loCountry.setDefault(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loCountryList.add(loCountry);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sorting happens after the whole list is built, so the adapter and the listener both see
        // the sorted order. The comparison ignores case: "Iceland" comes before "india" because
        // 'c' sorts before 'n' at the second character.
        Collections.sort(loCountryList, (country1, country2)
                -> country1.getCountryName().compareToIgnoreCase(country2.getCountryName()));
        return loCountryList;
    }

    // ========================== Async Methods ===================================

    public class RegisterAsync extends AsyncTask<String, String, RegisterResponse> {
        /**
         * Built in the constructor, which runs on the UI thread when the sign-up handler creates
         * the task.
         */
        ProgressDialog moProgress;

        public RegisterAsync() {
            moProgress = new ProgressDialog(RegistrationActivity.this);
        }

        @Override
        protected void onPreExecute() {
            //setup your progress dialog here
            moProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            moProgress.setMessage(getString(R.string.loading_signup));
            // Only the Cancel button closes the dialog. Cancelling the task skips onPostExecute,
            // so no response is handled.
            moProgress.setCancelable(false);
            moProgress.setButton(DialogInterface.BUTTON_NEUTRAL,
                    getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RegisterAsync.this.cancel(true);
                        }
                    });
            moProgress.show();
        }

        @Override
        protected RegisterResponse doInBackground(String... arg) {
            WebService oHttpService = new WebService();
            WebService.Request oRequest = oHttpService.new Request();
            oRequest.KeyValuePairs.add(new BasicNameValuePair("_strTuitionName", moEtTutionName.getText().toString().trim()));
            // moCountry is non-null here because validateRegistration rejects a missing country
            // before the task starts.
            oRequest.KeyValuePairs.add(new BasicNameValuePair("_strCountry", moCountry.getCountryName()));
            oRequest.KeyValuePairs.add(new BasicNameValuePair("_strCountryCode", moCountry.getCountryCode()));
            oRequest.KeyValuePairs.add(new BasicNameValuePair("_strCity", moEtCity.getText().toString().trim()));
            oRequest.KeyValuePairs.add(new BasicNameValuePair("_strName", moEtName.getText().toString().trim()));
            oRequest.KeyValuePairs.add(new BasicNameValuePair("_strMobile", moEtMobile.getText().toString().trim()));
            oRequest.KeyValuePairs.add(new BasicNameValuePair("_strEmailId", moEtEmail.getText().toString().trim()));
            oRequest.KeyValuePairs.add(new BasicNameValuePair("_strDeviceID", Common.getDeviceIMEI(RegistrationActivity.this)));
            // The device type is always sent as the string "1".
            oRequest.KeyValuePairs.add(new BasicNameValuePair("_intDeviceType", String.valueOf(1)));
            oRequest.KeyValuePairs.add(new BasicNameValuePair("_strNotificationToken", msNotificationToken));
            UserSessionManager oManager = new UserSessionManager();
            return oManager.register(RegistrationActivity.this, oRequest);
        }

        @Override
        protected void onPostExecute(RegisterResponse loRegisterResponse) {
            moProgress.dismiss();
            Log.i(TAG, "Login Response Code: " + loRegisterResponse.getResponseCode());
            // For code 1, isSuccess decides between signing in and showing the server's message.
            // Code 2 shows the registration-specific invalid-response error, code 0 shows the
            // network error, and any other code only dismisses the progress dialog.
            if (loRegisterResponse.getResponseCode() == 1) {
                if (loRegisterResponse.isSuccess()) {
                    // The registration reply is converted to a LoginResponse and becomes the
                    // current session, the same field the login screen sets. Finishing first keeps
                    // back from returning to the form.
                    AppGlobal.setLoginResponse(loRegisterResponse.convertToLoginResponse());
                    finish();
                    Intent intent = new Intent(RegistrationActivity.this, WebsiteActivity.class);
                    startActivity(intent);
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(RegistrationActivity.this);
                    builder.setMessage(loRegisterResponse.getMessage());
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.dialog_ok_button), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The form keeps its values after the message, so the user can correct
                            // them and sign up again.
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            } else if (loRegisterResponse.getResponseCode() == 2) {
                Common.showInvalidResponseError(RegistrationActivity.this, R.string.error_invalid_registration_response, false);
            } else if (loRegisterResponse.getResponseCode() == 0) {
                Common.showNetworkError(RegistrationActivity.this, false);
            }
        }
    }
}
