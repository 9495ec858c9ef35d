// Stand-in for the update-app library's network hook: the app supplies the requests.
package com.vector.update_app;

import java.util.Map;

public interface HttpManager {
    void asyncGet(String url, Map<String, String> params, Callback callBack);

    void asyncPost(String url, Map<String, String> params, Callback callBack);

    /** Result of one request, delivered on the main thread. */
    interface Callback {
        void onResponse(String result);

        void onError(String error);
    }
}
