/*
 * Tests the active-sessions screen with Robolectric against the stub server. signInOnTablet adds a
 * second session for the account over HTTP, and openFromSettings reaches the screen through
 * SettingActivity. The checks read the screen's views, its adapter rows and the stub account's
 * properties. The first test is one ordered story of block, refresh, reopen and unblock, and each
 * step relies on the server state the previous step left.
 */
package tech.belnetro.abrino.sync.activeSession;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import com.google.gson.Gson;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tech.belnetro.abrino.sync.Phone;
import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.classes.ActiveSession;
import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.abrino.sync.setting.SettingActivity;
import tech.belnetro.scs_sdk.Stub;

/** Job 41: the devices signed in to the account, from Settings, and blocking or unblocking one. */
@RunWith(RobolectricTestRunner.class)
public class ActiveSessionIT {

    private String phone;

    @Before
    public void startedApp() throws Exception {
        Phone.boot();
        phone = Phone.signedIn();
        AppPreferences.getInstance(Phone.app).setRegisterToken(true);
    }

    /** Signs the account in on another device (a tablet) and returns that device's id. */
    private static String signInOnTablet(String phone) throws Exception {
        // setDoOutput before getOutputStream makes this request a POST that carries the form below
        // as its body.
        HttpURLConnection http = (HttpURLConnection) new URL("https://storage.example/rest2/common/gettoken").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            // The password is the hex SHA-256 of the text shown. A different mac and devicename
            // give the server a second session named Tablet, and the list row is later checked
            // against that name.
            out.write(("username=" + phone + "&password=" + new String(Hex.encodeHex(MessageDigest.getInstance("SHA-256").digest("abcdefg1".getBytes()))) + "&apikey=" + Stub.APP_KEY
                    + "&mac=tablet&devicename=Tablet&appversion=1").getBytes(StandardCharsets.ISO_8859_1));
        }
        // The reply's DEVICE_ID becomes the stub property key device.<id>.blocked.
        return new JSONObject(IOUtils.toString(http.getInputStream(), StandardCharsets.UTF_8)).getString("DEVICE_ID");
    }

    private ActiveSessionActivity openFromSettings() throws Exception {
        Robolectric.buildActivity(SettingActivity.class).setup().get().showActiveDevicePage(null);
        return Phone.open(ActiveSessionActivity.class);
    }

    private static void tapRow(ListView list, int position) {
        // A null recycled view makes the adapter build a fresh row for this position. The click
        // goes to that row's block/unblock text, not to a row in the list on screen.
        list.getAdapter().getView(position, null, list).findViewById(R.id.txtDeviceBlockUnBlock).performClick();
    }

    @Test
    public void listsThisDeviceAndTheOthersAndBlocksAndUnblocksOne() throws Exception {
        // With the account signed in twice, this phone shows in the header and the tablet is the
        // only list row.
        String tablet = signInOnTablet(phone);
        ActiveSessionActivity screen = openFromSettings();
        Phone.waitFor(() -> screen.linRoot.getVisibility() == View.VISIBLE);
        assertEquals(Phone.app.getString(R.string.currentDevice), screen.txtDeviceState.getText().toString());
        assertEquals("test", screen.txtdevioceName.getText().toString());
        ListView list = screen.rclActiveSessionList;
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Tablet", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtDeviceName)).getText().toString());

        tapRow(list, 0);
        // Blocking removes the tablet, and with no other device listed the whole device section is
        // hidden.
        Phone.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals("true", Stub.account(phone).getProperty("device." + tablet + ".blocked"));
        assertEquals(View.GONE, screen.linDevices.getVisibility());

        // A refresh that lists the blocked tablet shows the device section again
        screen.onRefresh();
        Phone.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, screen.linDevices.getVisibility());
        assertEquals(View.GONE, screen.txtDeviceNotExsist.getVisibility());

        // Opened again, the blocked tablet is listed as blocked and can be unblocked
        ActiveSessionActivity again = openFromSettings();
        // A set adapter means the reopened screen has loaded. Its one row is the blocked tablet,
        // so the tap unblocks it.
        Phone.waitFor(() -> again.rclActiveSessionList.getAdapter() != null);
        tapRow(again.rclActiveSessionList, 0);
        Phone.waitFor(() -> !again.sessions.get(0).isBlocked());
        assertEquals("false", Stub.account(phone).getProperty("device." + tablet + ".blocked"));
    }

    @Test
    public void aRecycledRowTakesItsOwnLayoutAndShowsItsIp() {
        // Row 2 (unblocked, with an ip) is bound below over views first built for the blocked row
        // and for the empty-ip row.
        ActiveSession[] rows = new Gson().fromJson("[{deviceName:'Old',ip:'',blocked:true},{deviceName:'Tablet',ip:'',blocked:false},"
                + "{deviceName:'Laptop',ip:'10.0.0.7',blocked:false}]", ActiveSession[].class);
        ActiveSessionAdapter adapter = new ActiveSessionAdapter(Arrays.asList(rows), null);
        FrameLayout parent = new FrameLayout(Phone.app);
        View blockedRow = adapter.getView(0, null, parent);
        // The reused blocked row must show the block label for row 2, so binding sets the label
        // for each row rather than keeping the reused one.
        assertEquals(Phone.app.getString(R.string.session_block),
                ((TextView) adapter.getView(2, blockedRow, parent).findViewById(R.id.txtDeviceBlockUnBlock)).getText().toString());
        View noIpRow = adapter.getView(1, null, parent);
        assertEquals(View.VISIBLE, adapter.getView(2, noIpRow, parent).findViewById(R.id.txtIp).getVisibility());
    }

    @Test
    public void offlineTheListIsNotLoaded() throws Exception {
        // With no active network, the screen shows the connection toast, keeps its content hidden
        // and is not left refreshing.
        shadowOf((ConnectivityManager) Phone.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActiveSessionActivity screen = openFromSettings();
        assertEquals(Phone.app.getString(R.string.internet_connection_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.linRoot.getVisibility());
        assertEquals(false, screen.swipeRefreshLayout.isRefreshing());
    }
}
