/*
 * Keeps the phone number, device ID and token in the app's private SharedPreferences. Each value
 * is passed through SessionCipher.encrypt on write and SessionCipher.decrypt on read, and each
 * setter also forwards the plain value to CredentialStore.
 */
package tech.belnetro.scs_sdk.account.d;

import android.content.Context;
import android.content.SharedPreferences;
import tech.belnetro.scs_sdk.account.credentials.CredentialStore;

public class SessionPrefs {

    private Context context;


    private SharedPreferences prefs;

    private SessionPrefs(Context context) {
        this.context = context;
        // The file name is the package name, so every instance made by create() reads and writes
        // the same preference file.
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static SessionPrefs create(Context context) {
        return new SessionPrefs(context);
    }

    public void setPhone(final String phone) {
        // commit() writes synchronously, so the value is on disk before CredentialStore is
        // updated.
        prefs.edit().putString("phone", SessionCipher.encrypt(phone)).commit();
        //phone is username
        CredentialStore.setUsername(phone);

    }

    public String getPhone() {
        return SessionCipher.decrypt(prefs.getString("phone", null));
    }

    public void setDeviceId(final String deviceId) {
        prefs.edit().putString("deviceID", SessionCipher.encrypt(deviceId)).commit();
        CredentialStore.setDeviceId(deviceId);
    }

    public String getDeviceId() {
        return SessionCipher.decrypt(prefs.getString("deviceID", null));
    }

    public void setToken(final String token) {
        prefs.edit().putString("token", SessionCipher.encrypt(token)).commit();
        CredentialStore.setToken(token);
    }

    public String getToken() {
        return SessionCipher.decrypt(prefs.getString("token", null));
    }
}
