/*
 * Builds addresses and key names for calls to a SOAP-style web service and leaves the HTTP work to
 * Common. A call joins WEBSERVICE_URL with a method name from Methods; its parameters are
 * NameValuePair entries in a Request, named by the strings in RequestConstants, and the reply is
 * read with the keys in ResponseConstants. Request, KeyValuePair, RequestConstants and
 * ResponseConstants are inner, not static, classes, so a Request or KeyValuePair needs an
 * enclosing WebService instance, as in new WebService().new Request().
 */
package com.britetia.smartclasses.in.util;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class WebService {
    public static final String SOAP_URL = "https://smartclasses.example/MobileAppServices_V1.asmx";
    public static final String SOAP_NAMESPACE = "http://tempuri.org/";
    // The system property smartclasses.service_url points the requests at another base, such as
    // the web-service stand-in on this machine.
    public static final String WEBSERVICE_URL = System.getProperty("smartclasses.service_url", SOAP_URL) + "/";

    public static final int CallMethod = 2;

    public static String callWebService(String requestMethod, Request request, Context context, int SoapWebService, String SOAP_ACTION) {
        // Passes only the base URL with no query string; the Request is handed to Common
        // separately.
        return Common.doHttpPost(getReqestURL(requestMethod), request, context, SoapWebService, SOAP_ACTION);
    }

    public static String callDownloadWebService(String requestMethod, Request request, Context context, int SoapWebService, String DirectoryName, String fileName, String SOAP_ACTION) {
        // The folder name "SmartClasses" is fixed here and DirectoryName is passed after it.
        return Common.doHttpForDownload(getReqestURL(requestMethod), request, context, SoapWebService, "SmartClasses", DirectoryName, fileName, SOAP_ACTION);
    }

    public static String getReqestURL(String requestMethod) {
        return (WEBSERVICE_URL + requestMethod);
    }

    /**
     * With method LOGIN and pairs _strUserName=a and _strPassword=b this returns WEBSERVICE_URL +
     * "AdminStaffLogin?_strUserName=a&_strPassword=b"; a null request or an empty list gives the
     * plain base URL.
     */
    public static String getReqestURL(String requestMethod, Request request) {
        String baseUrl = getReqestURL(requestMethod);
        String Url = baseUrl;

        if (request != null)
            for (int i = 0; i < request.KeyValuePairs.size(); i++) {
                NameValuePair nameValuePair = request.KeyValuePairs.get(i);
                // The first pair is joined with a question mark and the rest with an ampersand;
                // names and values are inserted as given.
                Url += ((i == 0) ? "?" : "&") + nameValuePair.getName() + "=" + nameValuePair.getValue();
            }

        // Query values are left out, they may carry credentials
        android.util.Log.i("Login", baseUrl);
        return Url;
    }

    // Methods for Web Service Request
    public static class Methods {
        /**
         * Each name is appended to the URL as it stands, so it has to match the service operation
         * name exactly.
         */
        public static final String REGISTER = "CompanyRegistration_V1";

        public static final String LOGIN = "AdminStaffLogin";

        public static final String UPDATE_NOTFICATION_TOKEN = "UpdateNotificationToken_V1";



    }

    // Keys For Web Service Request
    public class RequestConstants {

        public class Registration
        {
            /**
             * Parameter names carry the prefix the service uses, _str for text and _int for
             * numbers; the device keys repeat the same strings in every group.
             */
            public static final String TUTION_NAME = "_strTuitionName";
            public static final String EMAIL = "_strEmailId";
            public static final String MOBILE = "_strMobile";
            public static final String NAME = "_strName";
            public static final String COUNTRY = "_strCountry";
            public static final String CITY = "_strCity";
            public static final String COUNTRY_CODE = "_strCountryCode";
            public static final String DEVICE_TYPE = "_intDeviceType";
            public static final String DEVICE_TOKEN = "_strNotificationToken";
            public static final String DEVICE_ID = "_strDeviceID";
        }

        public class Login
        {
            public static final String USER_NAME = "_strUserName";
            public static final String PASSWORD = "_strPassword";
            public static final String DEVICE_TYPE = "_intDeviceType";
            public static final String DEVICE_TOKEN = "_strNotificationToken";
            public static final String DEVICE_ID = "_strDeviceID";
        }

        public class UpdateNotificationToken
        {
            public static final String ENTITY_ID = "_intEntityId";
            public static final String APP_TYPE = "_intAppType";
            public static final String DEVICE_TYPE = "_intDeviceType";
            public static final String DEVICE_TOKEN = "_strNotificationToken";
            public static final String DEVICE_ID = "_strDeviceID";
        }

    }

    // Keys for Web Service Response
    public class ResponseConstants {

        public class Registration
        {
            /**
             * Registration and Login read the same reply keys; Login also reads
             * LiveClassDomainName.
             */
            public static final String ENTITY_ID = "EntityId";

            public static final String ENTITY_TYPE = "EntityType";

            public static final String AUTHENTICATION_TOKEN = "AuthenticationToken";

            public static final String MESSAGE = "Message";

            public static final String SUCCESS = "IsSuccess";
        }

        public class Login
        {
            public static final String ENTITY_ID = "EntityId";

            public static final String ENTITY_TYPE= "EntityType";

            public static final String AUTHENTICATION_TOKEN = "AuthenticationToken";

            public static final String MESSAGE = "Message";

            public static final String SUCCESS = "IsSuccess";

            public static final String LIVECLASS_DOMAINNAME = "LiveClassDomainName";

        }

        public class UpdateNotificationToken {

            public static final String MESSAGE = "Message";

            public static final String SUCCESS = "IsSuccess";
        }
    }

    // KeyValue pairs for a Web Service Request
    public class Request {
        /**
         * Public and read directly by getReqestURL; setKeyValuePairs replaces this list reference
         * rather than adding to it.
         */
        public ArrayList<NameValuePair> KeyValuePairs;

        public Request() {
            this.KeyValuePairs = new ArrayList<NameValuePair>();
        }

        public ArrayList<NameValuePair> getKeyValuePairs() {
            return KeyValuePairs;
        }

        public void setKeyValuePairs(ArrayList<NameValuePair> keyValuePairs) {
            KeyValuePairs = keyValuePairs;
        }

        public void addKeyValuePair(NameValuePair Pair) {
            KeyValuePairs.add(Pair);
        }
    }

    /**
     * A separate key and value holder; Request stores NameValuePair entries, so this type cannot
     * be added to it.
     */
    public class KeyValuePair {
        private String Key;
        private String Value;

        public KeyValuePair(String Key, String Value) {
            this.Key = Key;
            this.Value = Value;
        }

        public String getKey() {
            return Key;
        }

        public void setKey(String key) {
            Key = key;
        }

        public String getValue() {
            return Value;
        }

        public void setValue(String value) {
            Value = value;
        }
    }
}
