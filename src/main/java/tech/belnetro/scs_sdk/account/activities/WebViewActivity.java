/*
 * Shows one web page whose address comes in an intent extra, chosen from three keys by a fixed
 * order. The cache is cleared, JavaScript is turned on, and a progress bar follows loading. Links
 * stay inside the view only when the start address contains "login" or the link is the start
 * address itself. Any other link closes the activity.
 */
package tech.belnetro.scs_sdk.account.activities;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import tech.belnetro.scs_sdk.AppResources;

public class WebViewActivity extends Activity {

    private String url;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layout.activity_webview);

        progressBar = (ProgressBar) findViewById(AppResources.Id.pB1);
        // Checks the keys in this order: forgot-password, purchase plans, resend activation code.
        // If none is present, url stays null.
        if (getIntent().hasExtra("FORGOT_PASSWORD_LINK")) {
            url = getIntent().getExtras().getString("FORGOT_PASSWORD_LINK");
        } else if (getIntent().hasExtra("PURCHASE_PLANS_LINK")) {
            url = getIntent().getExtras().getString("PURCHASE_PLANS_LINK");
        } else if (getIntent().hasExtra("RESEND_ACTIVATION_CODE")) {
            url = getIntent().getExtras().getString("RESEND_ACTIVATION_CODE");
        }

        System.out.println(url);

        WebView webView = (WebView) findViewById(AppResources.Id.webView1);
        // true also deletes cached disk files, so the page is fetched again.
        webView.clearCache(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(AppResources.Colors.colorAbrino, getTheme()));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(AppResources.Colors.colorAbrino));
        }

        webView.bringToFront();
        /** Setting Javascript Enabled for the WebView **/
        webView.getSettings().setJavaScriptEnabled(true);

        /** Sets a WebViewClient for the WebView **/
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("TAGTAGTAG", url);
                if (WebViewActivity.this.url.contains("login") || url.equals(WebViewActivity.this.url)) {
                    return false;
                }
                finish();
                return true;
            }
        });

        /** Loads the URL which was Passed in the Intent **/
        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Shows the bar again when a new load starts after it was hidden, and hides it
                // once progress reaches 100.
                if (progress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                }
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(ProgressBar.GONE);
                }
            }
        });
    }

    /**
     * Closes the screen instead of going back through the WebView's history.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
