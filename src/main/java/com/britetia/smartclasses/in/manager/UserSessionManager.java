package com.britetia.smartclasses.in.manager;

import android.content.Context;
import android.util.Log;

import com.britetia.smartclasses.in.model.LoginResponse;
import com.britetia.smartclasses.in.model.RegisterResponse;
import com.britetia.smartclasses.in.model.UpdateTokenResponse;
import com.britetia.smartclasses.in.util.Common;
import com.britetia.smartclasses.in.util.WebService;

import org.json.JSONObject;

/**
 * Response codes set here: 0 means no network, 1 means the body parsed, 2 means a parse error.
 * Login and registration replies are saved under the "LoginResponse" key; token-update replies
 * are not saved, so they leave the stored login data in place.
 */
public class UserSessionManager {
    public static final String TAG = "LoginManager";
    private Context moContext;

    //Do login with the given request and return Response object
    public LoginResponse doLogin(Context pContext, WebService.Request poRequest) {
        LoginResponse loLoginResponse = new LoginResponse();
        // The parse methods build their SharedPreferenceManager from moContext, so it must be set
        // first. If it is still null, that constructor throws inside the try and a valid body
        // still ends with code 2.
        moContext = pContext;

        //Call only if network available else return no-network response code
        if (Common.isInternetAvailable(pContext)) {
            String lsResponse = Common.callWebservice("AdminStaffLogin", poRequest, WebService.CallMethod);

            //Save user data for further use
            SharedPreferenceManager loDataManager = new SharedPreferenceManager(pContext);
            // Saved before parsing, so even a body that fails to parse is stored. A successful
            // parse saves it a second time.
            loDataManager.saveLoginResponse(lsResponse);
            loLoginResponse = parseLoginResponse(lsResponse);
        } else {
            loLoginResponse.setResponseCode(0);
        }

        return loLoginResponse;
    }

    //Create LoginResponse object and return it
    public LoginResponse parseLoginResponse(String lsResponse) {
        JSONObject loResponse = null;
        LoginResponse loLoginResponse = new LoginResponse();
        try {
            // Logs only the length, not the body, which carries the authentication token.
            Log.i(TAG, "Response length: " + (lsResponse == null ? 0 : lsResponse.length()));
            // A null or non-JSON body throws here and the result gets code 2.
            loResponse = new JSONObject(lsResponse);
            // opt* returns false, 0 or "" for a missing key, so an absent field never fails the
            // parse.
            loLoginResponse.setSuccess(loResponse.optBoolean("IsSuccess"));
            loLoginResponse.setEntityId(loResponse.optInt("EntityId"));
            loLoginResponse.setEntityType(loResponse.optString("EntityType"));
            loLoginResponse.setMessage(loResponse.optString("Message"));
            loLoginResponse.setAuthenticationToken(loResponse.optString("AuthenticationToken"));
            loLoginResponse.setLiveClassDomainName(loResponse.optString("LiveClassDomainName"));
            // Code 1 only means the body parsed. Whether the login was accepted is in isSuccess.
            loLoginResponse.setResponseCode(1);

            //Save user data for further use
            SharedPreferenceManager loDataManager = new SharedPreferenceManager(moContext);
            loDataManager.saveLoginResponse(lsResponse);

        } catch (Exception e) {
            //Mark response as a parse error
            loLoginResponse.setResponseCode(2);
            com.britetia.smartclasses.in.util.Log.logException(e);
        }

        return loLoginResponse;
    }

    //Update Notification Token on server
    public UpdateTokenResponse updateNotificationToken(Context pContext, WebService.Request poRequest) {
        UpdateTokenResponse loTokenResponse = new UpdateTokenResponse();
        moContext = pContext;

        //Call only if network available else return no-network response code
        if (Common.isInternetAvailable(pContext)) {
            String lsResponse = Common.callWebservice("UpdateNotificationToken_V1", poRequest, WebService.CallMethod);
            loTokenResponse = parseTokenUpdateResponse(lsResponse);
        } else {
            loTokenResponse.setResponseCode(0);
        }

        return loTokenResponse;
    }

    //Parse update token response
    public UpdateTokenResponse parseTokenUpdateResponse(String lsResponse) {
        JSONObject loResponse = null;
        UpdateTokenResponse loTokenResponse = new UpdateTokenResponse();
        try {
            Log.i(TAG, "Response: "+lsResponse);
            loResponse = new JSONObject(lsResponse);
            loTokenResponse.setSuccess(loResponse.optBoolean("IsSuccess"));
            loTokenResponse.setMessage(loResponse.optString("Message"));
            loTokenResponse.setResponseCode(1);

        } catch (Exception ex) {
            //Mark response as a parse error
            loTokenResponse.setResponseCode(2);
            com.britetia.smartclasses.in.util.Log.logException(ex);
        }

        return loTokenResponse;
    }

    //Register company with the given request and return Response object
    public RegisterResponse register(Context pContext, WebService.Request poRequest) {
        RegisterResponse loRegisterResponse = new RegisterResponse();
        moContext = pContext;

        //Call only if network available else return no-network response code
        if (Common.isInternetAvailable(pContext)) {
            String lsResponse = Common.callWebservice("CompanyRegistration_V1", poRequest, WebService.CallMethod);

            //Save user data for further use
            SharedPreferenceManager loDataManager = new SharedPreferenceManager(pContext);
            loDataManager.saveLoginResponse(lsResponse);
            loRegisterResponse = parseRegisterResponse(lsResponse);
        } else {
            loRegisterResponse.setResponseCode(0);
        }

        return loRegisterResponse;
    }

    //Create RegisterResponse object and return it
    public RegisterResponse parseRegisterResponse(String lsResponse) {
        JSONObject loResponse = null;
        RegisterResponse loRegResponse = new RegisterResponse();
        try {
            Log.i(TAG, "Response length: " + (lsResponse == null ? 0 : lsResponse.length()));
            loResponse = new JSONObject(lsResponse);
            loRegResponse.setSuccess(loResponse.optBoolean("IsSuccess"));
            loRegResponse.setEntityId(loResponse.optInt("EntityId"));
            loRegResponse.setEntityType(loResponse.optString("EntityType"));
            loRegResponse.setMessage(loResponse.optString("Message"));
            loRegResponse.setAuthenticationToken(loResponse.optString("AuthenticationToken"));
            // Registration replies carry no LiveClassDomainName, so it is not read here.
            loRegResponse.setResponseCode(1);

            //Save user data for further use
            SharedPreferenceManager loDataManager = new SharedPreferenceManager(moContext);
            loDataManager.saveLoginResponse(lsResponse);

        } catch (Exception e) {
            //Mark response as a parse error
            loRegResponse.setResponseCode(2);
            com.britetia.smartclasses.in.util.Log.logException(e);
        }

        return loRegResponse;
    }
}
