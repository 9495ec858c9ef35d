/*
 * Handles the nickname update response for NameActivity. A true result saves the name under the
 * nickname key that the account screen reads, shows a toast and finishes the activity. A false
 * result shows the server message or a generic one and leaves the screen open for another try. A
 * non-200 status, a code other than 2000, a missing body or data, or a network failure produces no
 * message and no change.
 */
package cn.rentero.quan.view;

import androidx.annotation.NonNull;

import cn.rentero.quan.dto.ResponseDTO;
import cn.rentero.quan.util.ApiUtils;

import com.blankj.utilcode.util.SPStaticUtils;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NicknameCallback implements Callback<ResponseDTO<Boolean>> {

    /**
     * Held so the screen can be closed after a successful update.
     */
    public final NameActivity activity;

    /**
     * The submitted name, which is saved locally only after the server confirms it.
     */
    public final String nickname;

    public NicknameCallback(NameActivity activity, String nickname) {
        this.activity = activity;
        this.nickname = nickname;
    }

    @Override
    public void onResponse(@NonNull Call<ResponseDTO<Boolean>> call, @NonNull Response<ResponseDTO<Boolean>> response) {
        switch (response.code()) {
            case HttpURLConnection.HTTP_OK:
                ResponseDTO<Boolean> responseDTO = response.body();
                if (responseDTO == null || responseDTO.getCode() != 2000 || responseDTO.getData() == null) {
                    break;
                }
                if (responseDTO.getData()) {
                    SPStaticUtils.put("nickname", nickname);
                    ApiUtils.showToast("用户名修改成功");
                    activity.finish();
                } else {
                    // A null or empty server message falls back to the generic failure text.
                    if (responseDTO.getMessage() != null && responseDTO.getMessage().length() > 0) {
                        ApiUtils.showToast(responseDTO.getMessage());
                    } else {
                        ApiUtils.showToast("用户名修改失败，请稍后重试");
                    }
                }
                break;
        }
    }

    @Override
    public void onFailure(@NonNull Call<ResponseDTO<Boolean>> call, @NonNull Throwable t) {
    }
}
