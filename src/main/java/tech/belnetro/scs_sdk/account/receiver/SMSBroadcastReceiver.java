/*
 * Handles incoming-SMS broadcasts by turning the raw PDUs in the intent extras into SmsMessage
 * objects and reading each sender address. Nothing it parses is stored or passed on.
 */
package tech.belnetro.scs_sdk.account.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

public class SMSBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = SMSBroadcastReceiver.class.getSimpleName();


    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.i(TAG, "Intent recieved: " + intent.getAction());

        // Any other broadcast action falls through and nothing is done.
        if (intent.getAction().equalsIgnoreCase("android.provider.Telephony.SMS_RECEIVED")) {

            Bundle bundle = intent.getExtras();
            SmsMessage[] msgs = null;

            if (bundle != null) {
                //retrieve the SMS message received
                Object[] pdus = (Object[]) bundle.get("pdus");
                // There is one SmsMessage slot per PDU, since a long text can arrive split over
                // several PDUs.
                msgs = new SmsMessage[pdus.length];

                for (int i = 0; i < msgs.length; i++) {
                    // From API 23 the two-argument createFromPdu takes the format extra (3GPP or
                    // 3GPP2); older releases use the single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String format = bundle.getString("format");
                        msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i], format);
                    } else {
                        msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    }

                    msgs[i].getOriginatingAddress();

                }
            }
        }
    }
}
