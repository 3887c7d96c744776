/*
 * Holds the fields of a parsed login reply: success flag, entity id and type, message,
 * authentication token, live-class domain name and a response code. Only entity id, entity type
 * and message go through a Parcel, written and read in the same order. An object rebuilt from a
 * Parcel therefore has success false, a null token and domain, and code 0.
 */
package com.britetia.smartclasses.in.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginResponse implements Parcelable {
    private boolean Success;
    private int EntityId;

    private String EntityType;
    private String Message;
    private String AuthenticationToken;
    private String LiveClassDomainName;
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

    public String getLiveClassDomainName() {
        return LiveClassDomainName;
    }

    public void setLiveClassDomainName(String liveClassDomainName) {
        LiveClassDomainName = liveClassDomainName;
    }

    public int getResponseCode() {
        return ResponseCode;
    }

    public void setResponseCode(int responseCode) {
        ResponseCode = responseCode;
    }

    public LoginResponse() {

    }

    /**
     * Starts from the empty constructor, then fills the parcelled fields from the Parcel.
     */
    public LoginResponse(Parcel in) {
        this();
        readFromParcel(in);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // The order int, string, string must match readFromParcel exactly. Otherwise fields are
        // read into the wrong slots.
        out.writeInt(EntityId);
        out.writeString(EntityType);
        out.writeString(Message);
    }

    /**
     * Android uses this CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<LoginResponse> CREATOR
            = new Parcelable.Creator<LoginResponse>() {
        public LoginResponse createFromParcel(Parcel in) {
            return new LoginResponse(in);
        }

        public LoginResponse[] newArray(int size) {
            return new LoginResponse[size];
        }
    };

    /**
     * Reads in the same order that writeToParcel writes. Fields that are not parcelled keep their
     * defaults.
     */
    public void readFromParcel(Parcel in) {
        EntityId = in.readInt();
        EntityType = in.readString();
        Message = in.readString();
    }
}
