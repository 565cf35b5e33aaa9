package tech.belnetro.scs_sdk.account.callback;

public interface AccountListener {
    /**
     * Argument order is mobile number, token, device id.
     */
    void onAccountSucceed(String mobileNumber, String token, String deviceId);

    /**
     * The sign-in screens pass 401 when the user backs out.
     */
    void onAccountFailed(int errorCode);
}
