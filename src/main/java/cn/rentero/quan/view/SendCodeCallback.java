/*
 * Confirms a verification-code request from LoginActivity with a toast and nothing else, since the
 * countdown was already started before the request was sent.
 */
package cn.rentero.quan.view;

import androidx.annotation.NonNull;

import cn.rentero.quan.dto.ResponseDTO;
import cn.rentero.quan.util.ApiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendCodeCallback implements Callback<ResponseDTO<Integer>> {
    public final LoginActivity loginActivity;

    public SendCodeCallback(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onResponse(@NonNull Call<ResponseDTO<Integer>> call, @NonNull Response<ResponseDTO<Integer>> response) {
        if (response.code() == 200) {
            ResponseDTO<Integer> result = response.body();
            // Success needs HTTP 200, code 2000 and data exactly 1. The null check comes first so
            // unboxing cannot throw. Any other reply, like a failure, shows nothing.
            if (result != null && result.getCode() == 2000 && result.getData() != null && result.getData() == 1) {
                ApiUtils.showToastAlt("已发送");
            }
        }

    }

    @Override
    public void onFailure(@NonNull Call<ResponseDTO<Integer>> call, @NonNull Throwable t) {

    }
}
