/*
 * Handles the result of the bind request that InviteActivity.bindInviter sends. An HTTP 200 whose
 * body code is 2000 shows the server's message, and when the data code is also 1 it switches the
 * activity's card to the bound state and stores the parentId. Any other HTTP status, and every
 * network failure, shows a generic failure toast.
 */
package cn.rentero.quan.view;

import android.view.View;

import androidx.annotation.NonNull;

import cn.rentero.quan.dto.InviteDTO;
import cn.rentero.quan.dto.ResponseDTO;
import cn.rentero.quan.util.ApiUtils;

import com.blankj.utilcode.util.SPStaticUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InviteBindCallback implements Callback<ResponseDTO<InviteDTO>> {

    public final InviteActivity inviteActivity;

    public InviteBindCallback(InviteActivity inviteActivity) {
        this.inviteActivity = inviteActivity;
    }

    @Override
    public void onResponse(@NonNull Call<ResponseDTO<InviteDTO>> call,
                           @NonNull Response<ResponseDTO<InviteDTO>> response) {
        // A 200 whose body is null, or carries a code other than 2000, shows nothing.
        if (response.code() == 200) {
            ResponseDTO<InviteDTO> res = response.body();
            if (res != null && res.getCode() == 2000) {
                // The data code is null-checked before the == 1 comparison because comparing a
                // null Integer with an int throws on unboxing.
                if (res.getData() != null && res.getData().getCode() != null && res.getData().getCode() == 1) {
                    this.inviteActivity.inviterCard.setVisibility(View.VISIBLE);
                    this.inviteActivity.inviterValue.setVisibility(View.VISIBLE);
                    this.inviteActivity.inviterButton.setVisibility(View.GONE);
                    this.inviteActivity.inviterInfo.setVisibility(View.GONE);
                    // Storing parentId makes InviteActivity's onCreate show the bound state on
                    // later visits.
                    SPStaticUtils.put("parentId", res.getData().getParentId());
                }
                // The server's message is shown whether or not the data code was 1.
                ApiUtils.showToast(res.getMessage());
            }
        } else {
            ApiUtils.showToast("绑定失败，请稍后重试");
        }
    }

    @Override
    public void onFailure(@NonNull Call<ResponseDTO<InviteDTO>> call,
                          @NonNull Throwable t) {
        ApiUtils.showToast("绑定失败，请稍后重试");
    }
}
