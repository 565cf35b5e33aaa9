package tech.belnetro.abrino.sync;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import tech.belnetro.abrino.sync.general.database.SyncDatabase;
import tech.belnetro.abrino.sync.recenttask.services.TaskServices;
import tech.belnetro.scs_sdk.Stub;
import tech.belnetro.scs_sdk.account.d.SessionPrefs;

/**
 * What the phone and its system do for the app under Robolectric: a device id, the storage
 * permission a user granted, binding the app's TaskServices, starting the activities the app asks
 * for, and running the UI thread while background work answers.
 */
public final class Phone {

    /** This test's application (each test has its own; boot() takes the new one). */
    public static Application app = RuntimeEnvironment.getApplication();

    /** A new app process: the app's singletons (the database and the transfer queue's state) start empty. */
    public static void newProcess() throws Exception {
        clear(SyncDatabase.class, "instance");
        clear(TaskServices.class, "currentTask", "lastTask", "taskDatabase", "currentOperation", "fileManager");
    }

    private static void clear(Class<?> type, String... fields) throws Exception {
        for (String name : fields) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** A device with an id, storage permission granted and TaskServices bindable. */
    public static void boot() {
        // A phone's VM, by whose name Retrofit posts its callbacks to the main thread
        System.setProperty("java.vm.name", "Dalvik");
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TaskServices.class),
                Robolectric.buildService(TaskServices.class).create().get().onBind(null));
        inFront(true);
    }

    /** The app's own process as the system lists it (all it lists since 5.1): in front, or not (after Home). */
    public static void inFront(boolean front) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    /** An active account on the replacement server whose session this phone stores, as after a login. */
    public static String signedIn() throws Exception {
        String phone = Stub.newPhone();
        JSONObject session = Stub.signUp(phone, "abcdefg1");
        SessionPrefs prefs = SessionPrefs.create(app);
        prefs.setPhone(phone);
        prefs.setDeviceId(session.getString("DEVICE_ID"));
        prefs.setToken(session.getString("GET_TOKEN"));
        return phone;
    }

    /** Runs the UI thread until the condition holds (at most 30 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met;    // asked once a round: a condition may take what it looks at (open does)
        for (int i = 0; !(met = condition.getAsBoolean()) && i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(met);
    }

    /** Starts the activity the app asked for last, as the system would, and returns it. */
    public static <T extends Activity> T open(Class<T> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** A finger on the text of a screen that shows this label: the row (or button) holding it reacts, if any. */
    public static void tap(Activity screen, int label) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(label), View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        while (view != null && !view.isClickable())
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        if (view != null)
            view.performClick();
    }

    /** A finger tap on the row of a list that reads touches (not clicks), the row showing this text. */
    public static void touch(RecyclerView list, String text) throws InterruptedException {
        waitFor(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ArrayList<View> found = new ArrayList<>();
            row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        assertTrue(text + " is not listed", list.canScrollVertically(1));
        list.scrollBy(0, list.getHeight() / 2);    // the finger swipes up
        shadowOf(Looper.getMainLooper()).idle();
        touch(list, text);
    }

    /**
     * Runs the next service the app started with extras, as the system would, and returns it
     * (Robolectric lists the app's bindings with the started services; they carry none).
     */
    public static <T extends Service> T startService(Class<T> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null && started[0].getExtras() != null
                && started[0].getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildService(type, started[0]).create().startCommand(0, 1).get();
    }
}
