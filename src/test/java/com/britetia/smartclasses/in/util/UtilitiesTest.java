package com.britetia.smartclasses.in.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;

import com.britetia.smartclasses.in.model.LoginResponse;
import com.britetia.smartclasses.in.model.RegisterResponse;
import com.britetia.smartclasses.in.model.UpdateTokenResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    private static String logName(int daysAgo) {
        return "SmartClasses_" + new SimpleDateFormat("MMddyyyy", Locale.ENGLISH)
                .format(System.currentTimeMillis() - daysAgo * 86_400_000L) + ".log";
    }

    @Test
    public void logWritesTheDaysFileAndOldFilesAreDeleted() throws Exception {
        Log.i("Hazard Scout File Upload", "photo sent");
        Log.i("Other", "not written");
        File today = new File(Log.PATH, logName(0));
        String text = new String(Files.readAllBytes(today.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.endsWith("SmartClasses/Hazard Scout File Upload\tphoto sent\n"));
        assertFalse(text.contains("not written"));

        File recent = new File(Log.PATH, logName(6));
        File old = new File(Log.PATH, logName(8));
        assertTrue(recent.createNewFile() && old.createNewFile());
        Log.deleteOldLogFiles(new File(Log.PATH));
        assertTrue(today.exists() && recent.exists());
        assertFalse(old.exists());
    }

    @Test
    public void memoryFiguresComeFromStatFs() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 200);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 5000, 1000, 900);
        assertEquals(1000L * 4096, DeviceUtils.getTotalPhoneMemory());
        assertEquals(200L * 4096, DeviceUtils.getFreePhoneMemory());
        assertEquals(800L * 4096, DeviceUtils.getConsumedPhoneMemory());
        assertEquals(5000L * 4096, DeviceUtils.getTotalSdcardMemory());
        assertEquals(900L * 4096, DeviceUtils.getFreeSdcardMemory());
        assertEquals(4100L * 4096, DeviceUtils.getConsumedSdcardMemory());
    }

    @Test
    public void busyProcessGetsItsCpuShare() throws Exception {
        Thread busy = new Thread(() -> {
            long end = System.nanoTime() + 1_500_000_000L;
            while (System.nanoTime() < end) Math.sqrt(Math.random());
        });
        busy.start();
        float share = DeviceUtils.getProcessCpuUsage((int) ProcessHandle.current().pid(), 1000);
        busy.join();
        assertTrue("share " + share, share > 20);
    }

    private static File photo(String name, int width, int height, int orientation) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    private static void assertSize(File file, int width, int height) {
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(width + "x" + height, saved.getWidth() + "x" + saved.getHeight());
    }

    /** Gives each content uri the cache file named by its last segment as the media data column. */
    public static class PhotoProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[] {new File(getContext().getCacheDir(), uri.getLastPathSegment()).getPath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void photosAreScaledTurnedAndSaved() throws Exception {
        File wide = photo("wide.jpg", 8000, 2000, ExifInterface.ORIENTATION_ROTATE_90);
        PhotoScalerAndSaver.saveScaledPhotoToFile(RuntimeEnvironment.getApplication(),
                BitmapFactory.decodeFile(wide.getPath()), wide.getPath());
        assertSize(wide, 500, 2000);

        File tall = photo("tall.jpg", 3000, 4000, ExifInterface.ORIENTATION_NORMAL);
        Robolectric.buildContentProvider(PhotoProvider.class).create("photos.test");
        PhotoScalerAndSaver.saveScaledPhotoToFile(RuntimeEnvironment.getApplication(),
                BitmapFactory.decodeFile(tall.getPath()), Uri.parse("content://photos.test/tall.jpg"));
        assertSize(tall, 750, 1000);
    }

    @Test
    public void responsesComeBackFromAParcelWithTheirFields() {
        LoginResponse login = new LoginResponse();
        login.setEntityId(7);
        login.setEntityType("Admin");
        login.setMessage("Login successful.");
        login.setAuthenticationToken("secret-token");
        RegisterResponse register = new RegisterResponse();
        register.setEntityId(8);
        register.setEntityType("Admin");
        register.setMessage("Registered.");
        UpdateTokenResponse token = new UpdateTokenResponse();
        token.setMessage("Updated.");

        Parcel parcel = Parcel.obtain();
        login.writeToParcel(parcel, 0);
        register.writeToParcel(parcel, 0);
        token.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        LoginResponse loginBack = LoginResponse.CREATOR.createFromParcel(parcel);
        RegisterResponse registerBack = RegisterResponse.CREATOR.createFromParcel(parcel);
        UpdateTokenResponse tokenBack = UpdateTokenResponse.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("7 Admin Login successful. null", loginBack.getEntityId() + " " + loginBack.getEntityType()
                + " " + loginBack.getMessage() + " " + loginBack.getAuthenticationToken());
        assertEquals("8 Admin Registered.", registerBack.getEntityId() + " " + registerBack.getEntityType()
                + " " + registerBack.getMessage());
        assertEquals("Updated.", tokenBack.getMessage());
    }
}
