/*
 * Shows the user's active device sessions. It fetches them from the server, moves this device's
 * own session into a header, and lists the rest with a block button on each row. onCreate hides
 * the content and calls loadSessions, whose callback stores the list and runs
 * separateCurrentSession, which calls showSessions and showSessionInfo; a swipe refresh repeats
 * the fetch without the progress dialog. A row's button reaches onBlockToggle through the adapter,
 * and toggleBlock sends the flipped state and then edits the shared sessions list and redraws it.
 * The callbacks check isStarted, set by onStart and onStop, before touching most of the views.
 */
package tech.belnetro.abrino.sync.activeSession;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tech.belnetro.abrino.sync.MyApplication;
import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.activity.BaseActivity;
import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.abrino.sync.general.network.ApiClient;
import tech.belnetro.abrino.sync.general.network.NetworkChecker;
import tech.belnetro.abrino.sync.general.network.SessionResponse;
import tech.belnetro.abrino.sync.general.network.UpdateResponse;
import tech.belnetro.abrino.sync.general.classes.ActiveSession;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;
import tech.belnetro.abrino.sync.general.utils.AppInfoProvider;
import tech.belnetro.abrino.sync.general.utils.CustomToast;
import tech.belnetro.abrino.sync.general.utils.ErrorHandler;
import tech.belnetro.abrino.sync.general.utils.calendar.CivilDate;
import tech.belnetro.abrino.sync.general.utils.calendar.DateConverter;
import tech.belnetro.abrino.sync.general.utils.calendar.PersianDate;

public class ActiveSessionActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, ActiveSessionAdapter.BlockToggleListener {

    @BindView(R.id.linRoot)
    LinearLayout linRoot;

    @BindView(R.id.rclActiveSession)
    ListView rclActiveSessionList;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.txtDeviceState)
    CustomTextView txtDeviceState;

    @BindView(R.id.txtDeviceName)
    CustomTextView txtdevioceName;

    @BindView(R.id.txtIp)
    CustomTextView txtDeviceIp;

    @BindView(R.id.txtLastActionDate)
    CustomTextView txtlastActionDate;

    @BindView(R.id.txtNoDeviceExsist)
    CustomTextView txtDeviceNotExsist;

    @BindView(R.id.linDevices)
    LinearLayout linDevices;


    /**
     * Backs the adapter as the same list object, not a copy, so toggleBlock's in-place edits show
     * on the next redraw; after separateCurrentSession it no longer holds the first session
     * matching this device.
     */
    List<ActiveSession> sessions;

    /**
     * This device's session from the last load that contained one; a load with no match leaves the
     * previous value.
     */
    ActiveSession currentSession;

    /**
     * Created on first need and reused by both the session load and the block requests.
     */
    ProgressDialog progressDialog;

    /**
     * True between onStart and onStop; the response handlers check it so they skip most view
     * updates and dialogs once the screen has stopped.
     */
    boolean isStarted;

    /**
     * The layout must be set before ButterKnife.bind so the annotated views can be found; linRoot
     * stays hidden until the first load fills it, and that load shows the blocking progress
     * dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_session);
        initToolbar();
        ButterKnife.bind(this);
        setTitle(R.string.activeDevice);
        setActionIconsVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE);
        linRoot.setVisibility(View.GONE);
        setRefreshListener(this);
        loadSessions(true);
    }

    protected void setRefreshingState(boolean isRefreshing) {
        swipeRefreshLayout.setRefreshing(isRefreshing);
    }


    /**
     * An empty list hides the device section and shows the no-device text, and a non-empty one
     * does the reverse. The list height is refitted either way.
     */
    protected void showSessions(List<ActiveSession> sessions, ActiveSessionAdapter.BlockToggleListener listener) {
        linRoot.setVisibility(View.VISIBLE);
        if (sessions.size() > 0) {
            rclActiveSessionList.setAdapter(new ActiveSessionAdapter(sessions, listener));
            linDevices.setVisibility(View.VISIBLE);
            txtDeviceNotExsist.setVisibility(View.GONE);
        } else {
            linDevices.setVisibility(View.GONE);
            txtDeviceNotExsist.setVisibility(View.VISIBLE);
        }
        fitListViewHeight(rclActiveSessionList);
    }

    protected void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        swipeRefreshLayout.setOnRefreshListener(listener);
    }

    /**
     * Fills the header for this device's session; the raw date text set first is replaced below by
     * the formatted one.
     */
    public void showSessionInfo(ActiveSession session) {
        txtDeviceIp.setText(session.getIp());
        txtdevioceName.setText(session.getDeviceName());
        txtlastActionDate.setText(session.getLastActionDate());

        // The server date is parsed as yyyy-MM-dd HH:mm:ss in the device's default time zone; if
        // parsing fails, the calendar keeps the current time and that is what gets shown.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(simpleDateFormat.parse(session.getLastActionDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Shown as a Persian date followed by HH:mm
        PersianDate persianDate = DateConverter.civilToPersian(new CivilDate(cal));
        StringBuilder str = new StringBuilder();
        // Year, month and day are joined with dots and are not zero-padded, so month 7 and day 5
        // end in "7.5 - ".
        str.append(persianDate.getYear() + "." + persianDate.getMonth() + "." + persianDate.getDayOfMonth() + " - ");

        // Hour and minute are padded to two digits by hand: 9 h 5 min gives "09:05", while 14 h 30
        // min stays "14:30".
        if (cal.get(Calendar.HOUR_OF_DAY) < 10) {
            str.append("0" + cal.get(Calendar.HOUR_OF_DAY) + ":");
        } else {
            str.append(cal.get(Calendar.HOUR_OF_DAY) + ":");
        }

        if (cal.get(Calendar.MINUTE) < 10) {
            str.append("0" + cal.get(Calendar.MINUTE));
        } else {
            str.append(cal.get(Calendar.MINUTE) + "");
        }
        txtlastActionDate.setText(str.toString());

        // The label reads current device only when the session's device id equals the one saved in
        // preferences; any other session is marked active.
        if (session.getDeviceId().equals(AppPreferences.getInstance(MyApplication.getInstance().getApplicationContext()).getDeviceId())) {
            txtDeviceState.setText(R.string.currentDevice);
        } else {
            txtDeviceState.setText(R.string.active);
        }


    }

    // Sizes the list so that all rows are shown without inner scrolling
    public static void fitListViewHeight(ListView listView) {
        // Each row is built by the adapter and measured with no height limit so its full height
        // counts; a list with no adapter keeps its size.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View listItem = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            listItem = listAdapter.getView(i, listItem, listView);
            // Layout params are set on the first row only; later rows are measured with whatever
            // params their view already carries.
            if (i == 0) {
                listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Ten pixels are added for each gap between rows: three rows of 100 pixels give 300 + 10 ×
        // 2 = 320.
        params.height = totalHeight + (10 * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Builds an explicit intent that opens this screen from the given context.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, ActiveSessionActivity.class);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStarted = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStarted = true;
    }

    /**
     * A swipe reloads without the progress dialog, since the swipe spinner already shows;
     * loadCallback turns the spinner off.
     */
    @Override
    public void onRefresh() {
        loadSessions(false);
    }

    /**
     * With no connection, no request is made; the spinner stops and a toast is shown. The dialog
     * is built only on the first call that asks for it and is shown after the request is handed to
     * ApiClient; the answer arrives in loadCallback.
     */
    public void loadSessions(boolean showProgressDialog){
        if(NetworkChecker.isConnected()){
            if (progressDialog==null && showProgressDialog){
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getInfoWait));
                progressDialog.setCancelable(false);
            }
            ApiClient.getInstance().fetchActiveSession(username, token, loadCallback);
            if (showProgressDialog) {
                progressDialog.show();
            }
        }
        else{
            setRefreshingState(false);
            CustomToast.show(getString(R.string.internet_connection_toast));
        }
    }

    /**
     * Result code 1 stores and shows the sessions. Code -8 records a forced update for this app
     * version and opens the update dialog. Any other code goes to ErrorHandler as an exception
     * whose message is the code. The dialog is dismissed even when the screen has stopped.
     */
    private Callback<SessionResponse> loadCallback = new Callback<SessionResponse>() {
        @Override
        public void onResponse(Call<SessionResponse> call, Response<SessionResponse> response) {
            if(progressDialog!=null) {
                progressDialog.dismiss();
            }
            if (isStarted) {
                setRefreshingState(false);
                if (response != null && response.body() != null) {

                    if (response.body().getResultCode() == 1) {
                        sessions = response.body().getData().getSessions();
                        separateCurrentSession();
                        // The update message and download link are saved only when present, and
                        // the link is saved with the current app version.
                        if (response.body().getData() != null) {
                            if (response.body().getData().getUpdateMessage() != null) {
                                AppPreferences.getInstance(ActiveSessionActivity.this).setUpdateMessage(response.body().getData().getUpdateMessage());
                            }
                            if (response.body().getData().getDownloadLink() != null) {
                                AppPreferences.getInstance(ActiveSessionActivity.this).saveDownloadLink(response.body().getData().getDownloadLink(), "" + AppInfoProvider.getAppVersion(ActiveSessionActivity.this));
                            }
                        }
                    } else if (response.body().getResultCode() == -8) {
                        AppPreferences.getInstance(ActiveSessionActivity.this).saveForceUpdate(true, "" + AppInfoProvider.getAppVersion(ActiveSessionActivity.this));
                        if (response.body().getData().getUpdateMessage() != null) {
                            AppPreferences.getInstance(ActiveSessionActivity.this).setUpdateMessage(response.body().getData().getUpdateMessage());
                        }
                        if (response.body().getData().getDownloadLink() != null) {
                            AppPreferences.getInstance(ActiveSessionActivity.this).saveDownloadLink(response.body().getData().getDownloadLink(), "" + AppInfoProvider.getAppVersion(ActiveSessionActivity.this));
                        }
                        showUpdateDialog(true);
                    } else {
                        ErrorHandler.handleError(new Exception("" + response.body().getResultCode()), ActiveSessionActivity.this);
                    }
                } else {
                    // A response without a body shows the server-not-responding toast.
                    CustomToast.show(getString(R.string.server_not_response));
                }
            }
        }
        @Override
        public void onFailure(Call<SessionResponse> call, Throwable t) {
            setRefreshingState(false);
            if(progressDialog!=null) {
                progressDialog.dismiss();
            }
            CustomToast.show(getString(R.string.can_not_connect_to_server));
        }
    };

    // Takes this device's session out of the list, when it is there, and shows it separately
    private void separateCurrentSession() {
        // Only the first session whose device id matches the saved one is taken out. With no
        // match, pos stays -1, the header is left as it was and every session is listed. Example:
        // ids A, B, C with this device B make B the current session and list A and C.
        int pos = -1;
        for (int i = 0; i < sessions.size(); i++) {
            if (AppPreferences.getInstance(this).getDeviceId().equals(sessions.get(i).getDeviceId())) {
                pos = i;
                break;
            }
        }
        if (pos >= 0) {
            currentSession = sessions.get(pos);
            sessions.remove(pos);
        }
        showSessions(sessions, this);
        if (pos >= 0)
            showSessionInfo(currentSession);
    }

    /**
     * The position indexes the sessions list as it was when the row was bound; with no connection,
     * only a toast is shown.
     */
    @Override
    public void onBlockToggle(int position) {
        if (NetworkChecker.isConnected()) {
            toggleBlock(position, token, username);
        } else {
            CustomToast.show(getString(R.string.internet_connection_toast));
        }
    }

    /**
     * Sends the opposite of the session's current blocked state for its device. Codes 1 and -7
     * both count as success and flip the local flag, and a session that became blocked is then
     * removed before the redraw. Example: an unblocked session at position 2 is sent as blocked;
     * on code 1 it is removed, and the session that was at 3 moves to 2. Code -8 and other codes
     * are handled as in loadCallback.
     */
    private void toggleBlock(int position, String userToken, String userName) {
        // Reuses the loading dialog when it exists but resets its message for this request; it is
        // shown after the request is handed to ApiClient.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(R.string.send_info_to_server));

        ApiClient.getInstance().setBlock(userName, userToken, !sessions.get(position).isBlocked(), sessions.get(position).getDeviceId(), new Callback<UpdateResponse>() {
            @Override
            public void onResponse(Call<UpdateResponse> call, Response<UpdateResponse> response) {
                progressDialog.dismiss();
                if (isStarted) {
                    if(response!=null && response.body()!=null) {
                        if (response.body().getResultCode() == 1 || response.body().getResultCode() == -7) {
                            sessions.get(position).setBlocked(!sessions.get(position).isBlocked());
                            if (sessions.get(position).isBlocked()) {
                                sessions.remove(position);
                            }
                            showSessions(sessions, ActiveSessionActivity.this);

                            if (response.body().getData() != null) {
                                if (response.body().getData().getUpdateMessage() != null) {
                                    AppPreferences.getInstance(ActiveSessionActivity.this).setUpdateMessage(response.body().getData().getUpdateMessage());
                                }
                                if (response.body().getData().getDownloadLink() != null) {
                                    AppPreferences.getInstance(ActiveSessionActivity.this).saveDownloadLink(response.body().getData().getDownloadLink(), "" + AppInfoProvider.getAppVersion(ActiveSessionActivity.this));
                                }
                            }

                        } else if (response.body().getResultCode() == -8) {
                            AppPreferences.getInstance(ActiveSessionActivity.this).saveForceUpdate(true, "" + AppInfoProvider.getAppVersion(ActiveSessionActivity.this));
                            if (response.body().getData().getUpdateMessage() != null) {
                                AppPreferences.getInstance(ActiveSessionActivity.this).setUpdateMessage(response.body().getData().getUpdateMessage());
                            }
                            if (response.body().getData().getDownloadLink() != null) {
                                AppPreferences.getInstance(ActiveSessionActivity.this).saveDownloadLink(response.body().getData().getDownloadLink(), "" + AppInfoProvider.getAppVersion(ActiveSessionActivity.this));
                            }
                            showUpdateDialog(true);
                        } else {
                            ErrorHandler.handleError(new Exception("" + response.body().getResultCode()), ActiveSessionActivity.this);
                        }
                    } else {
                        CustomToast.show(getString(R.string.server_not_response));
                    }
                }
            }

            @Override
            public void onFailure(Call<UpdateResponse> call, Throwable t) {
                progressDialog.dismiss();
                if(isStarted) {
                    CustomToast.show(getString(R.string.can_not_connect_to_server));
                }
            }
        });
        progressDialog.show();
    }
}
