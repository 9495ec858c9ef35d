/*
 * Serves as the screen that WeChat's SDK opens to return an answer to the app. On create and on
 * every new intent, handleIntent passes the answer to onResp. onResp keeps only successful
 * SendAuth answers and routes their code to login or bind by the state string. Both post a signed
 * request through the request service from BaseActivity, store the id they receive in
 * SPStaticUtils and finish. Every other path finishes too, so the screen never stays open.
 */
package cn.rentero.quan.wxapi;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import cn.rentero.quan.AppApplication;
import cn.rentero.quan.BaseActivity;
import cn.rentero.quan.dto.ResponseDTO;
import cn.rentero.quan.util.ApiUtils;
import cn.rentero.quan.view.MainActivity;

import com.blankj.utilcode.util.SPStaticUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives WeChat's answers. An authorization for "wx_login" logs in with the server by its code
 * and opens MainActivity; one for the payee ("wx_auth") binds WeChat to the signed-in user. A
 * cancelled or denied answer changes nothing.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    public IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, AppApplication.WX_APP_ID, true);
        // When the SDK does not handle the intent nothing will call back, so the screen closes at
        // once.
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the answer just delivered when the activity is
        // reused.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // A cancelled or denied authorization, or any answer that is not a SendAuth one, ends here
        // with nothing stored.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK || !(resp instanceof SendAuth.Resp)) {
            finish();
            return;
        }
        SendAuth.Resp auth = (SendAuth.Resp) resp;
        // The state is matched as a plain string; any other value ignores the code and closes the
        // screen.
        if ("wx_login".equals(auth.state)) {
            login(auth.code);
        } else if (AppApplication.WX_AUTH_STATE.equals(auth.state)) {
            bind(auth.code);
        } else {
            finish();
        }
    }

    private void login(String code) {
        String appId = SPStaticUtils.getString("appId");
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("appId", appId);
        // The appId goes both into the signed map and into the call itself; login passes -1 as the
        // second argument where bind passes the stored user id.
        request.wechatLogin(ApiUtils.buildSignedParams(params, -1), code, appId).enqueue(new Callback<ResponseDTO<Integer>>() {
            @Override
            public void onResponse(@NonNull Call<ResponseDTO<Integer>> call, @NonNull Response<ResponseDTO<Integer>> response) {
                ResponseDTO<Integer> body = response.body();
                // A user id of 0 or below counts as failure, so data 0 with code 2000 shows the
                // server's message.
                if (body != null && body.getCode() == 2000 && body.getData() != null && body.getData() > 0) {
                    SPStaticUtils.put("userId", body.getData().intValue());
                    startActivity(new Intent(WXEntryActivity.this, MainActivity.class));
                } else {
                    // The server's message is preferred; only a missing body or message falls back
                    // to the fixed text.
                    ApiUtils.showToast(body != null && body.getMessage() != null ? body.getMessage() : "登录失败，请稍后重试");
                }
                finish();
            }

            @Override
            public void onFailure(@NonNull Call<ResponseDTO<Integer>> call, @NonNull Throwable t) {
                ApiUtils.showToast("登录异常，请稍后重试");
                finish();
            }
        });
    }

    private void bind(String code) {
        // With no stored user, getInt gives -1, and that value is both signed and sent.
        int userId = SPStaticUtils.getInt("userId");
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("code", code);
        request.bindWechat(ApiUtils.buildSignedParams(params, userId), userId, code).enqueue(new Callback<ResponseDTO<String>>() {
            @Override
            public void onResponse(@NonNull Call<ResponseDTO<String>> call, @NonNull Response<ResponseDTO<String>> response) {
                ResponseDTO<String> body = response.body();
                if (body != null && body.getCode() == 2000 && body.getData() != null && body.getData().length() > 0) {
                    SPStaticUtils.put("androidOpenId", body.getData());
                    // After the open id is stored, AppApplication reloads the user record.
                    AppApplication.getInstance().refreshUserInfo();
                    ApiUtils.showToast("授权成功");
                } else {
                    ApiUtils.showToast(body != null && body.getMessage() != null ? body.getMessage() : "授权失败，请稍后重试");
                }
                finish();
            }

            @Override
            public void onFailure(@NonNull Call<ResponseDTO<String>> call, @NonNull Throwable t) {
                ApiUtils.showToast("授权失败，请稍后重试");
                finish();
            }
        });
    }
}
