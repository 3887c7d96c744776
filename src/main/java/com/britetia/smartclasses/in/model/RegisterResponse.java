/*
 * Holds the fields of a parsed registration reply: success flag, entity id and type, message,
 * authentication token and response code. Only entity id, entity type and message cross a Parcel,
 * in a fixed order shared by writeToParcel and readFromParcel. convertToLoginResponse copies the
 * reply into a LoginResponse so that a registration can be handled like a login.
 */
package com.britetia.smartclasses.in.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RegisterResponse implements Parcelable {
    private boolean Success;
    private int EntityId;

    private String EntityType;
    private String Message;
    private String AuthenticationToken;
    /**
     * UserSessionManager sets 0 when there is no network, 1 when the reply parsed, and 2 on a
     * parse error.
     */
    private int ResponseCode;

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean success) {
        Success = success;
    }

    public int getEntityId() {
        return EntityId;
    }

    public void setEntityId(int entityId) {
        EntityId = entityId;
    }

    public String getEntityType() {
        return EntityType;
    }

    public void setEntityType(String entityType) {
        EntityType = entityType;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getAuthenticationToken() {
        return AuthenticationToken;
    }

    public void setAuthenticationToken(String authenticationToken) {
        AuthenticationToken = authenticationToken;
    }

    public int getResponseCode() {
        return ResponseCode;
    }

    public void setResponseCode(int responseCode) {
        ResponseCode = responseCode;
    }

    public RegisterResponse() {

    }

    /**
     * Builds an empty object and then reads the parcelled fields into it.
     */
    public RegisterResponse(Parcel in) {
        this();
        readFromParcel(in);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // Writes int, string, string; readFromParcel must read in this same order.
        out.writeInt(EntityId);
        out.writeString(EntityType);
        out.writeString(Message);
    }

    /**
     * The Parcelable CREATOR that Android calls to rebuild single objects and arrays.
     */
    public static final Parcelable.Creator<RegisterResponse> CREATOR
            = new Parcelable.Creator<RegisterResponse>() {
        public RegisterResponse createFromParcel(Parcel in) {
            return new RegisterResponse(in);
        }

        public RegisterResponse[] newArray(int size) {
            return new RegisterResponse[size];
        }
    };

    /**
     * Success, token and response code are not in the Parcel, so after reading they hold false,
     * null and 0.
     */
    public void readFromParcel(Parcel in) {
        EntityId = in.readInt();
        EntityType = in.readString();
        Message = in.readString();
    }

    /**
     * Copies all six fields, including the response code, so 0, 1 or 2 carries over. The returned
     * object's live-class domain name stays null, since this class holds none.
     */
    public LoginResponse convertToLoginResponse() {
        LoginResponse loLoginResponse = new LoginResponse();

        loLoginResponse.setSuccess(isSuccess());
        loLoginResponse.setEntityId(getEntityId());
        loLoginResponse.setEntityType(getEntityType());
        loLoginResponse.setMessage(getMessage());
        loLoginResponse.setAuthenticationToken(getAuthenticationToken());
        loLoginResponse.setResponseCode(getResponseCode());

        return loLoginResponse;
    }
}
