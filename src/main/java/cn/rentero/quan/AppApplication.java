/*
 * Keeps the process-wide state: the one Application instance, the WeChat API and the factory for
 * the Retrofit client that every screen uses. MainActivity calls init, which registers with
 * WeChat, installs a crash logger and starts two background requests, for the Taobao link keywords
 * and for the user record. refreshUserInfo copies the server's user record into SPStaticUtils keys
 * that other screens read, and logout removes those keys again. The two auth starters hand control
 * to OutActivity or to WeChat and rely on those screens to come back.
 */
package cn.rentero.quan;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.annotation.NonNull;

import cn.rentero.quan.dto.ResponseDTO;
import cn.rentero.quan.dto.UserDTO;
import cn.rentero.quan.retrofit.ConverterFactory;
import cn.rentero.quan.retrofit.Request;
import cn.rentero.quan.util.ApiUtils;
import cn.rentero.quan.view.AuthActivity;
import cn.rentero.quan.view.OutActivity;

import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.Utils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AppApplication extends Application {
    /**
     * Passed both to createWXAPI and to registerApp, so the two always name the same app.
     */
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    /** The SendAuth state of the payee authorization; "wx_login" is the login's. */
    public static final String WX_AUTH_STATE = "wx_auth";
    /** The keys of the signed-in user that logout clears. */
    private static final String[] USER_KEYS = {"nickname", "inviteCode", "account", "relationId", "androidOpenId",
            "parentId", "createdDate", "sessionId", "userId"};

    /**
     * Set in onCreate, which the platform runs before any activity, so getInstance is null only
     * before that point.
     */
    private static AppApplication instance;
    /**
     * Null until init runs, so startWechatAuth needs init to have run first.
     */
    public IWXAPI wxApi;
    /**
     * Kept so that a second init call does not wrap the handler around itself, which would loop
     * forever on a crash.
     */
    private Thread.UncaughtExceptionHandler crashHandler;

    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Lets the utilcode helpers such as SPStaticUtils work without a context; it must come
        // before any of them is used.
        Utils.init(this);
    }

    /** Built per use, so that it follows the server setting in force. */
    public Request request() {
        return new Retrofit.Builder()
                .baseUrl(ApiUtils.serverUrl("https://www.site.example/quan/"))
                .addConverterFactory(ConverterFactory.create())
                .build()
                .create(Request.class);
    }

    /**
     * Called by MainActivity: the WeChat API, the crash handler that keeps a crash log under
     * "crash" for the next start to upload, the Taobao link keywords under "tbLabel" and the user record.
     */
    public void init() {
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        wxApi.registerApp(WX_APP_ID);
        if (crashHandler == null) {
            // The earlier handler still gets the crash after the log is saved, so whatever it did
            // before, such as ending the process, still happens.
            Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            crashHandler = (thread, e) -> {
                StringWriter log = new StringWriter();
                e.printStackTrace(new PrintWriter(log));
                // The third argument commits the write synchronously, so the log reaches storage
                // before the process dies.
                SPStaticUtils.put("crash", log.toString(), true);
                if (previous != null) previous.uncaughtException(thread, e);
            };
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }
        // tb/label sends no parameters, so the empty map is signed and the sign covers only the
        // timestamp, user id and key.
        request().getTbLabel(ApiUtils.buildSignedParams(new HashMap<>(), SPStaticUtils.getInt("userId")))
                .enqueue(new Callback<ResponseDTO<String>>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseDTO<String>> call, @NonNull Response<ResponseDTO<String>> response) {
                        ResponseDTO<String> body = response.body();
                        // Any other answer, and a failure, keep the keywords stored earlier.
                        if (body != null && body.getCode() == 2000 && body.getData() != null) {
                            SPStaticUtils.put("tbLabel", body.getData());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseDTO<String>> call, @NonNull Throwable t) {
                    }
                });
        // Runs alongside the label request; their callbacks may come back in either order.
        refreshUserInfo();
    }

    /** Reads the user record into the stored keys and shows it on an open AuthActivity. */
    public void refreshUserInfo() {
        int userId = SPStaticUtils.getInt("userId");
        Map<String, Object> params = new HashMap<>();
        // The signed map must hold the same userId that goes in the query, or the server's own
        // signature will not match.
        params.put("userId", userId);
        request().getUserInfo(ApiUtils.buildSignedParams(params, userId), userId).enqueue(new Callback<ResponseDTO<UserDTO>>() {
            @Override
            public void onResponse(@NonNull Call<ResponseDTO<UserDTO>> call, @NonNull Response<ResponseDTO<UserDTO>> response) {
                ResponseDTO<UserDTO> body = response.body();
                // On any other answer or a failure, the stored keys keep their earlier values.
                if (body == null || body.getCode() != 2000 || body.getData() == null) return;
                UserDTO user = body.getData();
                SPStaticUtils.put("nickname", user.getName());
                SPStaticUtils.put("inviteCode", user.getInviteCode());
                SPStaticUtils.put("account", user.getAccount());
                SPStaticUtils.put("relationId", user.getRelationId());
                SPStaticUtils.put("androidOpenId", user.getAndroidOpenId());
                // A user with no parent is stored as 0, so parentId is always written as an int.
                SPStaticUtils.put("parentId", user.getParentId() == null ? 0 : user.getParentId());
                SPStaticUtils.put("createdDate", user.getCreatedDate());
                // userId is not written here; it is only read at the top and stays as it was.
                SPStaticUtils.put("sessionId", user.getSessionId());
                AuthActivity auth = AuthActivity.getInstance();
                // getInstance is null when that screen is not open; then only the stored keys
                // change.
                if (auth != null) {
                    auth.updateTaobaoAuthState();
                    auth.updateWechatAuthState();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseDTO<UserDTO>> call, @NonNull Throwable t) {
            }
        });
    }

    public static void logout() {
        // Removes only the user keys; "crash" and "tbLabel" stay.
        for (String key : USER_KEYS) {
            SPStaticUtils.remove(key);
        }
    }

    /** The phone row shows only for an account signed in with a phone. */
    public boolean isPhoneVisible() {
        // With the key absent, the default "" keeps the row hidden.
        return !SPStaticUtils.getString("account", "").isEmpty();
    }

    /** Opens the Taobao authorization page, which binds a relation id to the user; closing it reads the user record again. */
    public void startTaobaoAuth(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, OutActivity.class);
        intent.putExtra("refreshUser", true);
        // The user id goes as a query value, and the address follows the quan.server override just
        // as the Retrofit base does.
        intent.putExtra("url", ApiUtils.serverUrl("https://www.site.example/quan/tb/auth") + "?userId=" + SPStaticUtils.getInt("userId"));
        // The caller's onActivityResult receives requestCode when OutActivity closes.
        activity.startActivityForResult(intent, requestCode);
    }

    /** Asks WeChat to authorize the payee; its answer reaches WXEntryActivity. */
    public void startWechatAuth(Activity activity) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = WX_AUTH_STATE;
        wxApi.sendReq(req);
    }
}
