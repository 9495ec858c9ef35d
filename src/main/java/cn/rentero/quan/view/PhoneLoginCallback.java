/*
 * Handles the server's answer to PhoneActivity's phone-change request, and holds the activity only
 * to close it. On an HTTP 200 body two checks run one after the other: a non-empty context shows
 * the body's message as an error, and then code 2000 with non-empty data stores the data and shows
 * the success toast.
 */
package cn.rentero.quan.view;

import androidx.annotation.NonNull;

import cn.rentero.quan.dto.ResponseDTO;
import cn.rentero.quan.util.ApiUtils;

import com.blankj.utilcode.util.SPStaticUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * On a successful login it stores the returned string under "account" and closes PhoneActivity.
 */
public class PhoneLoginCallback implements Callback<ResponseDTO<String>> {
    private final PhoneActivity activity;

    public PhoneLoginCallback(PhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(@NonNull Call<ResponseDTO<String>> call, @NonNull Response<ResponseDTO<String>> response) {
        // Only the HTTP status is tested here; the body's own code is tested below.
        if (response.code() == 200) {
            ResponseDTO<String> body = response.body();
            // Any non-empty context makes the message appear as an error, independent of the code
            // check below.
            if (body != null && body.getContext() != null && body.getContext().toString().length() > 0) {
                ApiUtils.showError(body.getMessage());
            }

            // The activity closes only for code 2000 with non-empty data. Otherwise it stays open
            // so the user can try again.
            if (body != null && body.getCode() == 2000) {
                if (body.getData() != null && body.getData().length() > 0) {
                    SPStaticUtils.put("account", body.getData());
                    ApiUtils.showSuccess("修改成功");
                    this.activity.finish();
                }
            }
        } else {
            // Any other HTTP status, such as 500, shows the fixed error toast and leaves the
            // screen open.
            ApiUtils.showError("登录异常，请稍后重试");
        }
    }

    @Override
    public void onFailure(@NonNull Call<ResponseDTO<String>> call, @NonNull Throwable t) {

    }
}
