/*
 * Holds the cookie string and header map from a login and carries them across a Parcel.
 * writeToParcel writes the cookies first and then the headers as one JSON object string. The
 * Parcel constructor reads them back in that same order, so the two methods must stay in step.
 */
package ar.gob.telvizo.mobile.android.library.liblogin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class LoginResponse implements Parcelable {

    private final Map<String, String> mHeaders;
    private final String mCookies;

    /**
     * Map of headers returned after the login execution
     */
    public LoginResponse(String cookies, Map<String, String> headers) {
        this.mCookies = cookies;
        this.mHeaders = headers;
    }

    /**
     * Any parse failure is swallowed, so a bad or missing JSON string leaves the header map empty
     * or holding only the entries read before the failure.
     */
    protected LoginResponse(Parcel in) {
        mCookies = in.readString();
        mHeaders = new HashMap<>();
        String jsonString = in.readString();
        try {
            JSONObject json = new JSONObject(jsonString);
            Iterator<String> keys = json.keys();
            while (keys != null && keys.hasNext()) {
                String key = keys.next();
                // Non-string JSON values come back as their string form, and a missing value
                // becomes "".
                String value = json.optString(key, "");
                mHeaders.put(key, value);
            }
        } catch (Exception e) {
        }
    }

    public static final Creator<LoginResponse> CREATOR = new Creator<LoginResponse>() {
        @Override
        public LoginResponse createFromParcel(Parcel in) {
            return new LoginResponse(in);
        }

        @Override
        public LoginResponse[] newArray(int size) {
            return new LoginResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mCookies);
        JSONObject json = new JSONObject();
        // A key whose put fails is skipped. JSONObject.put with a null value removes the key, so
        // null header values are not carried over.
        for (String key : mHeaders.keySet()) {
            try {
                json.put(key, mHeaders.get(key));
            } catch (Exception e) {
            }
        }
        parcel.writeString(json.toString());
    }

    /**
     * Returns the stored map itself, so changes by callers change this object.
     */
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public String getCookies() {
        return mCookies;
    }
}
