package tech.belnetro.scs_sdk.account.callback;

public interface AccountListener {
    /**
     * Argument order is mobile number, password, device id. Implementations must not assume other
     * names.
     */
    void onAccountSucceed(String mobileNumber, String password, String deviceId);

    /**
     * The sign-in screens pass 401 when the user backs out.
     */
    void onAccountFailed(int errorCode);
}
