/*
 * Shows an account cancellation screen. A checkbox controls whether the submit view is enabled,
 * and a separate view opens the agreement page in OutActivity. Submitting sends a signed
 * cancellation request. onCreate wires these listeners, and a click on submit checks the box again
 * before submitCancel runs. The server's reply decides the outcome: a data value of 1 logs the
 * user out and opens MainActivity, and other replies end in a toast or nothing.
 */
package cn.rentero.quan.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import cn.rentero.quan.AppApplication;
import cn.rentero.quan.BaseActivity;
import cn.rentero.quan.R;
import cn.rentero.quan.dto.ResponseDTO;
import cn.rentero.quan.util.ApiUtils;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SPStaticUtils;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CancelActivity extends BaseActivity {

    /**
     * Click handler for the agreement view. It passes the page address to OutActivity under the
     * "url" extra.
     */
    private void openAgreement(View v) {
        Intent intent = new Intent(this, OutActivity.class);
        intent.putExtra("url", "https://www.app.example/cancel.html");
        startActivity(intent);
    }

    /**
     * Click handler for the submit view. The checkbox is checked again here, so a request is sent
     * only when the agreement is accepted, even though the view's enabled state already follows
     * the box. With the box unchecked it shows a toast and sends nothing.
     */
    public final void onCancelClick(CheckBox checkbox, View v) {
        if (!checkbox.isChecked()) {
            ApiUtils.showToast("请先阅读并同意协议");
            return;
        }
        submitCancel();
    }

    private void submitCancel() {
        HashMap<String, Object> params = new HashMap<>();
        // sid is the stored session id with the user id appended as text, so session "abc" and
        // user 42 give "abc42". It travels both inside the signed map and as its own call
        // argument.
        String sid = SPStaticUtils.getString("sessionId", "") + SPStaticUtils.getInt("userId", 0);
        params.put("sid", sid);
        // Signing runs after sid is put in the map, so sid is part of what gets signed. The
        // returned map replaces the one built above.
        params = ApiUtils.buildSignedParams(params, SPStaticUtils.getInt("userId"));
        Call<ResponseDTO<Integer>> call = request.cancelAccount(params, sid);

        call.enqueue(new Callback<ResponseDTO<Integer>>() {
            @Override
            public void onResponse(@NonNull Call<ResponseDTO<Integer>> call,
                                   @NonNull Response<ResponseDTO<Integer>> response) {
                // Only an HTTP 200 is handled here. Any other status ends the callback with no
                // toast and no navigation.
                if (response.code() == 200) {
                    ResponseDTO<Integer> res = response.body();
                    // Success needs a body, business code 2000 and non-null data. Any other 200
                    // reply shows the generic failure toast instead.
                    if (res != null && res.getCode() == 2000 && res.getData() != null) {
                        // A data value of 1 means the cancellation finished. Any other value shows
                        // the server's message when it is non-empty, and otherwise nothing.
                        if (res.getData() == 1) {
                            AppApplication.logout();
                            ApiUtils.showToast("注销完成");
                            Intent intent = new Intent(CancelActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else if (res.getMessage() != null && res.getMessage().length() > 0) {
                            ApiUtils.showToast(res.getMessage());
                        }
                    } else {
                        ApiUtils.showToast("注销失败，请联系客服处理");
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseDTO<Integer>> call, @NonNull Throwable t) {
                ApiUtils.showToast("注销失败，请联系客服处理");
            }
        });
    }

    /**
     * Keeps the submit view's enabled state equal to the checkbox. It reads the box directly; the
     * listener arguments play no part in the result.
     */
    public static void updateSubmitEnabled(TextView cancel, CheckBox checkbox, CompoundButton buttonView, boolean isChecked) {
        cancel.setEnabled(checkbox.isChecked());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel);
        BarUtils.setStatusBarLightMode(CancelActivity.this, true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Height grows by exactly the top padding set below, so the space left for toolbar content
        // stays SizeUtils.dp2px(56).
        toolbar.getLayoutParams().height = BarUtils.getStatusBarHeight() + SizeUtils.dp2px(56);
        toolbar.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0);
        CheckBox checkbox = findViewById(R.id.checkbox);
        TextView cancel = findViewById(R.id.cancel);
        TextView agreement = findViewById(R.id.agreement);
        // Toggling the box is the only place where this screen changes the submit view's enabled
        // state.
        checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> CancelActivity.updateSubmitEnabled(cancel, checkbox, buttonView, isChecked));
        agreement.setOnClickListener(this::openAgreement);
        cancel.setOnClickListener(v -> onCancelClick(checkbox, v));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
