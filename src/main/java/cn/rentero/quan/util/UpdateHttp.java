/*
 * Lets the update library fetch through OkHttp: asyncGet puts the parameters in the query,
 * asyncPost sends them as a form, and both hand the request to send. send enqueues it on OkHttp's
 * threads and posts the outcome to the main looper, so the library's Callback never runs on a
 * network thread.
 */
package cn.rentero.quan.util;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.vector.update_app.HttpManager;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The update library's HttpManager over OkHttp; answers come back on the main thread.
 */
public class UpdateHttp implements HttpManager {
    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());

    @Override
    public void asyncGet(String url, Map<String, String> params, Callback callBack) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        // addQueryParameter encodes each value and keeps any query the url already has.
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.addQueryParameter(e.getKey(), e.getValue());
        }
        send(new Request.Builder().url(builder.build()).build(), callBack);
    }

    @Override
    public void asyncPost(String url, Map<String, String> params, Callback callBack) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            body.add(e.getKey(), e.getValue());
        }
        send(new Request.Builder().url(url).post(body.build()).build(), callBack);
    }

    private void send(Request request, Callback callBack) {
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // getMessage can return null; String.valueOf turns that into the text "null"
                // rather than passing null on.
                main.post(() -> callBack.onError(String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The body is read here, off the main thread, because string() blocks on the
                // network; a non-2xx body is read too and then dropped for "HTTP " plus the status
                // code, such as "HTTP 404".
                String text = response.body() == null ? "" : response.body().string();
                boolean ok = response.isSuccessful();
                main.post(() -> {
                    if (ok) callBack.onResponse(text); else callBack.onError("HTTP " + response.code());
                });
            }
        });
    }
}
