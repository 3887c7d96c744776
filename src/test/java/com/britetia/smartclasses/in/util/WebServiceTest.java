package com.britetia.smartclasses.in.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.britetia.smartclasses.in.manager.SharedPreferenceManager;
import com.britetia.smartclasses.in.manager.UserSessionManager;
import com.britetia.smartclasses.in.model.UpdateTokenResponse;
import com.britetia.smartclasses.in.WebServiceRule;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    @Rule
    public final WebServiceRule webService = new WebServiceRule("owner@tuition.example", "secret");
    private final WebServiceStub stub = webService.stub;
    private final Context context = RuntimeEnvironment.getApplication();

    private WebService.Request tokenRequest(String entityId, String token) {
        WebService.Request request = new WebService().new Request();
        request.addKeyValuePair(new BasicNameValuePair(WebService.RequestConstants.UpdateNotificationToken.ENTITY_ID, entityId));
        request.addKeyValuePair(new BasicNameValuePair(WebService.RequestConstants.UpdateNotificationToken.DEVICE_TOKEN, token));
        return request;
    }

    @Test
    public void requestUrlCarriesThePairsInOrder() {
        String base = System.getProperty("smartclasses.service_url") + "/" + WebService.Methods.LOGIN;
        assertEquals(base, WebService.getReqestURL(WebService.Methods.LOGIN, null));
        assertEquals(base + "?_intEntityId=1&_strNotificationToken=t",
                WebService.getReqestURL(WebService.Methods.LOGIN, tokenRequest("1", "t")));
    }

    @Test
    public void tokenUpdateIsSentAndItsReplyParsedAndTheLoginStays() {
        SharedPreferenceManager preferences = new SharedPreferenceManager(context);
        preferences.saveLoginResponse("{\"IsSuccess\":true,\"AuthenticationToken\":\"tok-1\"}");
        UpdateTokenResponse accepted = new UserSessionManager().updateNotificationToken(context, tokenRequest("1", "token-1"));
        assertEquals(1, accepted.getResponseCode());
        assertTrue(accepted.isSuccess());
        assertEquals("token-1", stub.notificationToken(1));

        UpdateTokenResponse refused = new UserSessionManager().updateNotificationToken(context, tokenRequest("42", "token-42"));
        assertEquals(1, refused.getResponseCode());
        assertFalse(refused.isSuccess());
        assertEquals("Unknown entity.", refused.getMessage());
        assertTrue(preferences.getLoginResponse().contains("tok-1"));
    }

    @Test
    public void tokenUpdateWithoutNetworkOrWithAnUnreadableBodyGetsItsCode() {
        assertEquals(2, new UserSessionManager().parseTokenUpdateResponse("<html>").getResponseCode());
        assertEquals(2, new UserSessionManager().parseLoginResponse(null).getResponseCode());

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(0, new UserSessionManager().updateNotificationToken(context, tokenRequest("1", "t")).getResponseCode());
        assertNull(stub.notificationToken(1));
    }

    @Test
    public void nullValueIsSentEmpty() {
        String reply = WebService.callWebService(WebService.Methods.UPDATE_NOTFICATION_TOKEN, tokenRequest("1", null),
                context, WebService.CallMethod, WebService.SOAP_NAMESPACE + WebService.Methods.UPDATE_NOTFICATION_TOKEN);
        assertTrue(reply, reply.contains("\"IsSuccess\":true"));
        assertEquals("", stub.notificationToken(1));
    }

    @Test
    public void downloadLandsInTheAppsFolder() throws Exception {
        String path = WebService.callDownloadWebService(WebService.Methods.UPDATE_NOTFICATION_TOKEN, tokenRequest("1", "t"),
                context, WebService.CallMethod, "Replies", "token.json", "");
        File expected = new File(Environment.getExternalStorageDirectory(), "SmartClasses/Replies/token.json");
        assertEquals(expected.getAbsolutePath(), path);
        assertTrue(new String(Files.readAllBytes(expected.toPath()), StandardCharsets.UTF_8).contains("\"IsSuccess\":true"));

        webService.stop();
        assertNull(WebService.callDownloadWebService(WebService.Methods.UPDATE_NOTFICATION_TOKEN, tokenRequest("1", "t"),
                context, WebService.CallMethod, "Replies", "again.json", ""));
        assertNull(WebService.callWebService(WebService.Methods.LOGIN, tokenRequest("1", "t"), context, WebService.CallMethod, ""));
    }

    @Test
    public void deviceIdIsReadWhenGrantedAndAskedForWithCode999WhenNot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("", Common.getDeviceIMEI(activity));
        assertEquals(999, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        assertEquals("356938035643809", Common.getDeviceIMEI(activity));
    }
}
