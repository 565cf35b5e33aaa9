/*
 * Chooses the AppNotification subclass from the numeric "type" in the push data. The chosen
 * subclass then parses the same map in its own constructor.
 */
package tech.belnetro.abrino.sync.notification.a;

import java.util.Map;

import tech.belnetro.abrino.sync.notification.AccountNotification;
import tech.belnetro.abrino.sync.notification.RefreshNotification;
import tech.belnetro.abrino.sync.notification.SplashNotification;

public class NotificationFactory {

    public static AppNotification create(Map<String, String> data) {
        AppNotification appNotification;
        // Types 0 and 1 give UrlNotification, 3 AccountNotification, 5 SplashNotification, 9
        // ViewNotification and 10 RefreshNotification. Type 2 and any other number, such as 4,
        // reach the plain AppNotification through default. A missing or non-numeric "type" throws
        // NumberFormatException here.
        switch (Integer.parseInt(data.get("type"))) {
            default:
            case 2:
                appNotification = new AppNotification(data);
                break;
            case 0:
                appNotification = new UrlNotification(data);
                break;
            case 1:
                appNotification = new UrlNotification(data);
                break;
            case 3:
                appNotification = new AccountNotification(data);
                break;
            case 5:
                appNotification = new SplashNotification(data);
                break;
            case 10:
                appNotification = new RefreshNotification(data);
                break;
            case 9:
                appNotification = new ViewNotification(data);
                break;
        }
        return appNotification;
    }
}
