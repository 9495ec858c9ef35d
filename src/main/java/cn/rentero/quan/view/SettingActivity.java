/*
 * Shows the installed version name and, when the check-update row is tapped, asks UpdateAppManager
 * to check the update URL. The manager fetches that URL by GET through UpdateHttp and passes the
 * response text to parseResult. From the bean that parseResult returns, it calls either
 * onNewVersion or onNoNewVersion. The JSON keys read in parseResult therefore have to match the
 * server's answer, and the dialog shown for a new version is built from that bean.
 */
package cn.rentero.quan.view;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.rentero.quan.BaseActivity;
import cn.rentero.quan.R;
import cn.rentero.quan.util.ApiUtils;
import cn.rentero.quan.util.UpdateHttp;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;

import update.UpdateCheckCallback;

/**
 * Shows the app's version and checks the update URL on request: a newer version shows the update
 * dialog, else a toast says this one is the latest.
 */
public class SettingActivity extends BaseActivity {
    public TextView versionView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        BarUtils.setStatusBarLightMode(this, true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Same sizing as the other toolbars: the status bar height is added to the height and used
        // as top padding, so the 56dp row sits below the bar.
        toolbar.getLayoutParams().height = BarUtils.getStatusBarHeight() + SizeUtils.dp2px(56);
        toolbar.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0);
        versionView = findViewById(R.id.version_value);
        // AppUtils reads the installed package's version name, which AccountTest changes to test
        // the latest-version case.
        versionView.setText(AppUtils.getAppVersionName());
        findViewById(R.id.cl_check_update).setOnClickListener(v -> checkUpdate());
    }

    public void checkUpdate() {
        new UpdateAppManager.Builder()
                .setActivity(this)
                .setHttpManager(new UpdateHttp())
                .setUpdateUrl(ApiUtils.serverUrl(MainActivity.UPDATE_URL))
                .setPost(false)
                .build()
                .checkNewApp(new UpdateCheckCallback() {
                    @Override
                    public void onBeforeCheck() {
                    }

                    @Override
                    public void onAfterCheck() {
                    }

                    @Override
                    public UpdateAppBean parseResult(String httpResult) {
                        // Keys missing from the answer give null strings, and getBooleanValue
                        // gives false for a missing constraint.
                        JSONObject json = JSONObject.parseObject(httpResult);
                        return new UpdateAppBean()
                                .setUpdate(json.getString("update"))
                                .setNewVersion(json.getString("new_version"))
                                .setApkFileUrl(json.getString("apk_file_url"))
                                .setUpdateLog(json.getString("update_log"))
                                .setConstraint(json.getBooleanValue("constraint"));
                    }

                    @Override
                    public void onNewVersion(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
                        // Only the library's own dialog is shown here, and its title carries the
                        // offered version.
                        updateAppManager.showDialogFragment();
                    }

                    @Override
                    public void onNoNewVersion(String updateUrl) {
                        // A toast is the only sign that no newer version exists.
                        ApiUtils.showToast("当前已是最新版本");
                    }
                });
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
