/*
 * Holds the reply to a notification-token update: success flag, message and response code. Only
 * the message crosses a Parcel, so a rebuilt copy has success false and code 0.
 */
package com.britetia.smartclasses.in.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateTokenResponse implements Parcelable {
    private boolean Success;
    private String Message;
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

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public int getResponseCode() {
        return ResponseCode;
    }

    public void setResponseCode(int responseCode) {
        ResponseCode = responseCode;
    }

    public UpdateTokenResponse() {

    }

    public UpdateTokenResponse(Parcel in) {
        this();
        readFromParcel(in);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // Only the message is written, and readFromParcel reads exactly one string to match.
        out.writeString(Message);
    }

    public static final Parcelable.Creator<UpdateTokenResponse> CREATOR
            = new Parcelable.Creator<UpdateTokenResponse>() {
        public UpdateTokenResponse createFromParcel(Parcel in) {
            return new UpdateTokenResponse(in);
        }

        public UpdateTokenResponse[] newArray(int size) {
            return new UpdateTokenResponse[size];
        }
    };

    /**
     * The success flag and response code are not read back and keep their defaults.
     */
    public void readFromParcel(Parcel in) {
        Message = in.readString();
    }
}
