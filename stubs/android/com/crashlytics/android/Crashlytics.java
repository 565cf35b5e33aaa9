// A stand-in for the Crashlytics kit, written for this project: it collects and sends no crash
// reports.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
