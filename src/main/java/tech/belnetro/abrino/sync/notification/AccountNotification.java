/*
 * Type 3 notification, built by NotificationFactory: when handled, it runs the base handling and
 * then logs the user out through AccountManager.
 */
package tech.belnetro.abrino.sync.notification;

import android.content.Context;

import java.util.Map;

import tech.belnetro.abrino.sync.notification.a.AppNotification;
import tech.belnetro.scs_sdk.account.AccountManager;

public class AccountNotification extends AppNotification {

    public AccountNotification(Map<String, String> data) {

        super(data);

    }

    @Override
    public void onHandle(Context context) {
        super.onHandle(context);
        AccountManager.logout(context);
    }

}
