package tech.belnetro.scs_sdk.account.credentials;

import tech.belnetro.scs_sdk.account.d.SessionCipher;

/**
 * Holds the username, password and device id only as the output of SessionCipher.encrypt; each
 * getter passes the stored value through SessionCipher.decrypt. All three are static, so every
 * instance shares one set.
 */
public class CredentialStore {

    private static String username;
    private static String password;
    private static String deviceId;

    public CredentialStore() {
    }

    public static void setUsername(String username) {
        CredentialStore.username = SessionCipher.encrypt(username);
    }

    public static void setPassword(String password) {
        CredentialStore.password = SessionCipher.encrypt(password);
    }

    public static String getPassword() {
        return SessionCipher.decrypt(CredentialStore.password);
    }

    public static void setDeviceId(String deviceId) {
        CredentialStore.deviceId = SessionCipher.encrypt(deviceId);
    }

    public static String getUsername() {
        return SessionCipher.decrypt(CredentialStore.username);
    }

    public static String getDeviceId() {
        return SessionCipher.decrypt(CredentialStore.deviceId);
    }
}
