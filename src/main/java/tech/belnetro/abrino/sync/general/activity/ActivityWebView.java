/*
 * Shows a web page in a WebView with JavaScript turned on, with a progress bar that tracks the
 * load. createIntent stores the URL under an extra key, and onCreate reads it back from that same
 * key, so the two must stay matched. Callers should build the intent through createIntent.
 */
package tech.belnetro.abrino.sync.general.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import tech.belnetro.abrino.sync.R;

public class ActivityWebView extends Activity {

    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, ActivityWebView.class);
        intent.putExtra("", url);
        return intent;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout must hold progressBar1 and webview01, or the casts and calls below get null
        // views.
        setContentView(R.layout.activity_forgot_password);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        String url = getIntent().getExtras().getString("");
        WebView webView = (WebView) findViewById(R.id.webview01);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The bar reappears whenever a new load reports less than 100. For example, 40
                // shows the bar at 40, and 100 first sets it to 100 and then hides it.
                if (progress < 100 && progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }
}
