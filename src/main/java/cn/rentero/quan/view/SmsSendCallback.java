/*
 * Handles the answer to PhoneActivity's SMS-code request. A success message appears only when the
 * HTTP status is 200, the body code is 2000 and the data equals 1; any other answer, including a
 * missing body, shows nothing.
 */
package cn.rentero.quan.view;

import androidx.annotation.NonNull;

import cn.rentero.quan.dto.ResponseDTO;
import cn.rentero.quan.util.ApiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SmsSendCallback implements Callback<ResponseDTO<Integer>> {
    private final PhoneActivity activity;

    public SmsSendCallback(PhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(@NonNull Call<ResponseDTO<Integer>> call, @NonNull Response<ResponseDTO<Integer>> response) {
        if (response.code() == 200) {
            ResponseDTO<Integer> body = response.body();
            if (body != null && body.getCode() == 2000) {
                // The null check comes first because comparing a null Integer with 1 would throw
                // on unboxing.
                if (body.getData() != null && body.getData() == 1) {
                    ApiUtils.showSuccess("已发送");
                }
            }
        }
    }

    @Override
    public void onFailure(@NonNull Call<ResponseDTO<Integer>> call, @NonNull Throwable t) {

    }
}
