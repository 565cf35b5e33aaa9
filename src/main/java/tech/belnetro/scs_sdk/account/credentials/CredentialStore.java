package tech.belnetro.scs_sdk.account.credentials;

import tech.belnetro.scs_sdk.account.d.SessionCipher;

/**
 * Holds the username, device id and token only as the output of SessionCipher.encrypt; each
 * getter passes the stored value through SessionCipher.decrypt. All three are static, so every
 * instance shares one set.
 */
public class CredentialStore {

    private static String username;
    private static String deviceId;
    private static String token;

    public CredentialStore() {
    }

    public static void setUsername(String username) {
        CredentialStore.username = SessionCipher.encrypt(username);
    }

    public static void setDeviceId(String deviceId) {
        CredentialStore.deviceId = SessionCipher.encrypt(deviceId);
    }

    public static String getDeviceId() {
        return SessionCipher.decrypt(CredentialStore.deviceId);
    }

    public static void setToken(String token) {
        CredentialStore.token = SessionCipher.encrypt(token);
    }

    public static String getUsername() {
        return SessionCipher.decrypt(CredentialStore.username);
    }

    public static String getToken() {
        return SessionCipher.decrypt(CredentialStore.token);
    }
}
