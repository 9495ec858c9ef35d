// Stand-in for the update-app library's manager: checks the update URL and shows the update dialog.
package com.vector.update_app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.vector.update_app.listener.ExceptionHandler;
import com.vector.update_app.listener.IUpdateDialogFragmentListener;

import java.util.HashMap;
import java.util.Map;

import update.UpdateCheckCallback;

public class UpdateAppManager {
    private final Builder builder;
    private UpdateAppBean bean;

    private UpdateAppManager(Builder builder) {
        this.builder = builder;
    }

    /** Asks the HttpManager for the update URL with the app's version and reports the result. */
    public void checkNewApp(final UpdateCheckCallback callback) {
        callback.onBeforeCheck();
        Map<String, String> params = new HashMap<>();
        try {
            Activity a = builder.activity;
            params.put("version", a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            handle(e);
        }
        HttpManager.Callback httpCallback = new HttpManager.Callback() {
            @Override
            public void onResponse(String result) {
                callback.onAfterCheck();
                try {
                    bean = callback.parseResult(result);
                } catch (Exception e) {
                    handle(e);
                    bean = null;
                }
                if (bean != null && bean.isUpdate()) {
                    callback.onNewVersion(bean, UpdateAppManager.this);
                } else {
                    callback.onNoNewVersion(builder.updateUrl);
                }
            }

            @Override
            public void onError(String error) {
                callback.onAfterCheck();
                handle(new Exception(error));
                callback.onNoNewVersion(error);
            }
        };
        if (builder.post) {
            builder.httpManager.asyncPost(builder.updateUrl, params, httpCallback);
        } else {
            builder.httpManager.asyncGet(builder.updateUrl, params, httpCallback);
        }
    }

    /** Shows the version and log; "升级" opens the APK link, "取消" tells the dialog listener. */
    public void showDialogFragment() {
        final Activity activity = builder.activity;
        final UpdateAppBean b = bean;
        // The library shows its own update dialog fragment and downloads the APK itself. This stub
        // only builds a plain AlertDialog and hands the APK link to an ACTION_VIEW intent.
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                .setTitle("是否升级到" + b.getNewVersion() + "版本？")
                .setMessage(b.getUpdateLog())
                .setPositiveButton("升级", (d, which) -> {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(b.getApkFileUrl())));
                    } catch (ActivityNotFoundException e) {
                        handle(e);
                    }
                });
        if (!b.isConstraint()) {
            dialog.setNegativeButton("取消", (d, which) -> {
                if (builder.dialogListener != null) {
                    builder.dialogListener.onUpdateNotifyDialogCancel(b);
                }
            });
        }
        dialog.show();
    }

    private void handle(Exception e) {
        if (builder.exceptionHandler != null) {
            builder.exceptionHandler.onException(e);
        }
    }

    public static class Builder {
        private Activity activity;
        private HttpManager httpManager;
        private String updateUrl;
        private ExceptionHandler exceptionHandler;
        private boolean post;
        private IUpdateDialogFragmentListener dialogListener;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder handleException(ExceptionHandler exceptionHandler) {
            this.exceptionHandler = exceptionHandler;
            return this;
        }

        public Builder setPost(boolean post) {
            this.post = post;
            return this;
        }

        public Builder setUpdateDialogFragmentListener(IUpdateDialogFragmentListener listener) {
            this.dialogListener = listener;
            return this;
        }

        public UpdateAppManager build() {
            return new UpdateAppManager(this);
        }
    }
}
