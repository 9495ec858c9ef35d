/*
 * Handles the phone-login reply for LoginActivity. Only an HTTP 200 reply whose body has code 2000
 * and a positive data value counts as success: that value is stored as userId and MainActivity is
 * opened.
 */
package cn.rentero.quan.view;

import android.content.Intent;

import androidx.annotation.NonNull;

import cn.rentero.quan.dto.ResponseDTO;
import cn.rentero.quan.util.ApiUtils;

import com.blankj.utilcode.util.SPStaticUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginCallback implements Callback<ResponseDTO<Integer>> {
    public final LoginActivity loginActivity;

    public LoginCallback(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onResponse(@NonNull Call<ResponseDTO<Integer>> call, @NonNull Response<ResponseDTO<Integer>> response) {
        if (response.code() == 200) {
            ResponseDTO<Integer> result = response.body();
            // A null body, a code other than 2000, or null data ends silently. Only a status other
            // than 200 shows the generic error toast.
            if (result != null && result.getCode() == 2000) {
                if (result.getData() != null) {
                    if (result.getData() > 0) {
                        SPStaticUtils.put("userId", result.getData().intValue());
                        Intent intent = new Intent(loginActivity, MainActivity.class);
                        loginActivity.startActivity(intent);
                    } else {
                        // Data of zero or below shows the server's message, or a fixed text when
                        // the message is null.
                        ApiUtils.showToast(result.getMessage() != null ? result.getMessage() : "登录失败，请稍后重试");
                    }
                }
            }
        } else {
            ApiUtils.showToast( "登录异常，请稍后重试");
        }
    }

    /**
     * Transport failures are ignored, so the user sees no toast.
     */
    @Override
    public void onFailure(@NonNull Call<ResponseDTO<Integer>> call, @NonNull Throwable t) {
    }
}
