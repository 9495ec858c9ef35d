// Stand-in for the JD Kepler SDK's web-view service: without the JD app it opens the link with
// an ACTION_VIEW intent and reports the status to the listener.
package com.kepler.jd.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;

public class KeplerWebViewService {
    /** Status: the link was opened in the browser. */
    public static final int STATUS_BROWSER = 3;
    /** Status: nothing could open the link. */
    public static final int STATUS_FAILED = -1;

    public void openAppWebViewPage(Context context, String url, KeplerAttachParameter param,
            OpenAppAction action) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        int status = STATUS_BROWSER;
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            status = STATUS_FAILED;
        }
        action.onStatus(status, url);
    }
}
