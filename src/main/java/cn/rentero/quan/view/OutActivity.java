/*
 * Loads the page named by the "url" extra into a WebView with JavaScript and DOM storage turned
 * on, and copies each finished page's title into the title view. Back walks the WebView history
 * before it closes the screen, while the Up arrow closes it at once. The user refresh happens in
 * onDestroy, so it runs as the screen goes away and only when the activity ends for good.
 */
package cn.rentero.quan.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.rentero.quan.AppApplication;
import cn.rentero.quan.BaseActivity;
import cn.rentero.quan.R;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SizeUtils;

/**
 * Shows the web page given in the "url" extra. Links open in the same view, and Back steps back
 * through the pages before it closes the screen. With the "refreshUser" extra, closing reads the
 * user record again.
 */
public class OutActivity extends BaseActivity {
    public WebView webView;
    public TextView titleView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out);
        BarUtils.setStatusBarLightMode(this, true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar's own title is blanked so that only titleView shows text.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The toolbar grows by the status bar height and pads its content down by the same amount,
        // which keeps its 56dp row below the bar: at density 2 with a 50px bar it is 50 + 112 =
        // 162px tall.
        toolbar.getLayoutParams().height = BarUtils.getStatusBarHeight() + SizeUtils.dp2px(56);
        toolbar.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0);
        titleView = findViewById(R.id.title);
        webView = findViewById(R.id.web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every load, including pages reached by links or by Back.
                titleView.setText(view.getTitle());
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // isFinishing() is false when the activity is destroyed for a configuration change, so a
        // rotation does not reload the user.
        if (isFinishing() && getIntent().getBooleanExtra("refreshUser", false)) {
            AppApplication.getInstance().refreshUserInfo();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
