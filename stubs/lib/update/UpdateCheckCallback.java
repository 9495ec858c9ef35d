// Stand-in for the update-app library's check callback (under the package name the app uses).
package update;

import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;

public interface UpdateCheckCallback {
    void onBeforeCheck();

    void onAfterCheck();

    UpdateAppBean parseResult(String httpResult);

    void onNewVersion(UpdateAppBean updateApp, UpdateAppManager updateAppManager);

    void onNoNewVersion(String updateUrl);
}
