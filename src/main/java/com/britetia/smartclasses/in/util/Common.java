package com.britetia.smartclasses.in.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.britetia.smartclasses.in.AppGlobal;
import com.britetia.smartclasses.in.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.http.NameValuePair;

/**
 * Shared helpers: network state, calls to the web service, the device id, error dialogs, dates
 * and file paths.
 */
public class Common {
    private static final String TAG = "Common";

    /**
     * Request code for the phone-state permission asked for by getDeviceIMEI; both activities'
     * onRequestPermissionsResult read the device id again on it.
     */
    public static final int RC_READ_PHONE_STATE = 999;
    private static final int TIMEOUT_MILLIS = 30000;

    // ========================== Network ===================================

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager loManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo loNetworkInfo = loManager.getActiveNetworkInfo();
        return loNetworkInfo != null && loNetworkInfo.isConnected();
    }

    /**
     * Calls a web service operation by name; its SOAP action is the namespace and the name.
     */
    public static String callWebservice(String method, WebService.Request request, int callMethod) {
        return WebService.callWebService(method, request, AppGlobal.getContext(), callMethod,
                WebService.SOAP_NAMESPACE + method);
    }

    /**
     * POSTs the request's pairs form-encoded and returns the reply body, or null when the call
     * fails.
     */
    public static String doHttpPost(String url, WebService.Request request, Context context, int callMethod, String soapAction) {
        HttpURLConnection loConnection = null;
        try {
            loConnection = post(url, request, soapAction);
            ByteArrayOutputStream loBody = new ByteArrayOutputStream();
            copy(loConnection.getInputStream(), loBody);
            return loBody.toString("UTF-8");
        } catch (IOException e) {
            Log.logException(TAG, e);
            return null;
        } finally {
            if (loConnection != null) loConnection.disconnect();
        }
    }

    /**
     * POSTs like doHttpPost and saves the reply body as
     * external storage/rootDirectory/directoryName/fileName. Returns that file's path, or null
     * when it fails.
     */
    public static String doHttpForDownload(String url, WebService.Request request, Context context, int callMethod,
                                           String rootDirectory, String directoryName, String fileName, String soapAction) {
        HttpURLConnection loConnection = null;
        try {
            loConnection = post(url, request, soapAction);
            InputStream loInput = loConnection.getInputStream();
            File loFolder = new File(Environment.getExternalStorageDirectory(), rootDirectory + "/" + directoryName);
            if (!loFolder.exists())
                loFolder.mkdirs();
            File loFile = new File(loFolder, fileName);
            try (OutputStream loOutput = new FileOutputStream(loFile)) {
                copy(loInput, loOutput);
            }
            return loFile.getAbsolutePath();
        } catch (IOException e) {
            Log.logException(TAG, e);
            return null;
        } finally {
            if (loConnection != null) loConnection.disconnect();
        }
    }

    /**
     * Opens a form-encoded POST to the URL and sends the pairs; a null value goes as empty.
     * getInputStream on the result throws on an HTTP error status.
     */
    private static HttpURLConnection post(String url, WebService.Request request, String soapAction) throws IOException {
        StringBuilder loForm = new StringBuilder();
        if (request != null) {
            for (NameValuePair loPair : request.KeyValuePairs) {
                if (loForm.length() > 0) loForm.append('&');
                String lsValue = loPair.getValue() == null ? "" : loPair.getValue();
                loForm.append(URLEncoder.encode(loPair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(lsValue, "UTF-8"));
            }
        }
        byte[] loBytes = loForm.toString().getBytes("UTF-8");

        HttpURLConnection loConnection = (HttpURLConnection) new URL(url).openConnection();
        loConnection.setConnectTimeout(TIMEOUT_MILLIS);
        loConnection.setReadTimeout(TIMEOUT_MILLIS);
        loConnection.setRequestMethod("POST");
        loConnection.setDoOutput(true);
        loConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        loConnection.setRequestProperty("SOAPAction", soapAction);
        loConnection.setFixedLengthStreamingMode(loBytes.length);
        try (OutputStream loOutput = loConnection.getOutputStream()) {
            loOutput.write(loBytes);
        }
        return loConnection;
    }

    private static void copy(InputStream input, OutputStream output) throws IOException {
        try (InputStream loInput = input) {
            byte[] loBuffer = new byte[8192];
            int liRead;
            while ((liRead = loInput.read(loBuffer)) != -1) {
                output.write(loBuffer, 0, liRead);
            }
        }
    }

    // ========================== Device ===================================

    /**
     * Returns the device's IMEI when READ_PHONE_STATE is granted. Otherwise an activity asks for
     * it with request code 999 and "" is returned, so the caller goes on without it.
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getDeviceIMEI(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager loTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String lsDeviceId = loTelephony.getDeviceId();
                return lsDeviceId == null ? "" : lsDeviceId;
            } catch (SecurityException e) {
                // Newer Android versions keep the IMEI from apps that are not privileged.
                Log.logException(TAG, e);
                return "";
            }
        }
        if (context instanceof Activity) {
            final Activity loActivity = (Activity) context;
            loActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActivityCompat.requestPermissions(loActivity,
                            new String[]{Manifest.permission.READ_PHONE_STATE}, RC_READ_PHONE_STATE);
                }
            });
        }
        return "";
    }

    // ========================== Dialogs ===================================

    public static void showInvalidResponseError(Activity activity, int messageId, boolean finishActivity) {
        showError(activity, activity.getString(messageId), finishActivity);
    }

    public static void showNetworkError(Activity activity, boolean finishActivity) {
        showError(activity, activity.getString(R.string.error_network), finishActivity);
    }

    /**
     * An alert with the message and an OK button; OK also finishes the activity when asked to.
     */
    private static void showError(final Activity activity, String message, final boolean finishActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(activity.getString(R.string.dialog_ok_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (finishActivity) {
                    activity.finish();
                }
            }
        });
        builder.show();
    }

    // ========================== Dates ===================================

    /**
     * The time the given number of days before now, in milliseconds.
     */
    public static long getDateMillis(int days) {
        return System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
    }

    /**
     * The date text read with the given SimpleDateFormat pattern, in milliseconds.
     */
    public static long getConvertedDateInMillis(String date, String format) throws ParseException {
        return new SimpleDateFormat(format, Locale.ENGLISH).parse(date).getTime();
    }

    // ========================== Paths ===================================

    public static class RealPath {
        /**
         * The file path behind the uri: the media store's data column for a content uri, the path
         * of a file uri, or null when there is none.
         */
        public static String getPathFromContentUri(Context context, Uri uri) {
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                String[] projection = {MediaStore.MediaColumns.DATA};
                try (Cursor loCursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                    if (loCursor != null && loCursor.moveToFirst()) {
                        return loCursor.getString(loCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    }
                }
                return null;
            }
            return uri.getPath();
        }
    }
}
