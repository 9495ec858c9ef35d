/*
 * Logs a user in with a phone number and an SMS code. Tapping the counter text checks the number,
 * starts a 60-second countdown that keeps the counter unclickable, and asks the server to send a
 * code; SmsSendCallback handles the answer. Both input fields recheck whether the login text is
 * enabled, which needs an 11-character number and a 6-character code. Tapping login sends a
 * PhoneLoginDTO plus a signed copy of its fields, handled by PhoneLoginCallback. Stored appId and
 * userId values and device identifiers go into these requests.
 */
package cn.rentero.quan.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.rentero.quan.BaseActivity;
import cn.rentero.quan.R;
import cn.rentero.quan.dto.PhoneLoginDTO;
import cn.rentero.quan.util.ApiUtils;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

public class PhoneActivity extends BaseActivity {
    public EditText phoneInput;
    public EditText codeInput;
    public TextView counterView;
    public TextView loginView;
    /** The resend countdown last started; onDestroy cancels it. */
    public SmsCountDownTimer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone);
        BarUtils.setStatusBarLightMode(this, true);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.getLayoutParams().height = BarUtils.getStatusBarHeight() + SizeUtils.dp2px(56);
        toolbar.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0);

        phoneInput = findViewById(R.id.phone);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only lengths are checked here; the number's format is checked when a code is
                // requested. For example, 11 characters plus a 5-character code keeps the button
                // disabled.
                loginView.setEnabled(phoneInput.getText().length() == 11 && codeInput.getText().length() == 6);
            }
        });
        codeInput = findViewById(R.id.code);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the phone watcher, so editing either field updates the button.
                loginView.setEnabled(phoneInput.getText().length() == 11 && codeInput.getText().length() == 6);
            }
        });
        counterView = findViewById(R.id.counter);
        counterView.setOnClickListener(this::requestSmsCode);
        loginView = findViewById(R.id.login);
        loginView.setOnClickListener(this::submitLogin);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This is an inner, non-static class so its callbacks can write to this activity's
     * counterView.
     */
    public class SmsCountDownTimer extends android.os.CountDownTimer {
        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @SuppressLint("StringFormatMatches")
        @Override
        public void onTick(long millisUntilFinished) {
            // Set on every tick, so the counter stays unclickable for the whole countdown.
            counterView.setClickable(false);
            // Shows whole seconds by integer division: with 59,400 ms left it shows 59.
            counterView.setText(String.format("重新获取(%1s)", millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Restores the send text and lets the user ask for a new code.
            counterView.setText("发送验证码");
            counterView.setClickable(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks, so the timer no longer updates counterView after the activity is
        // gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void requestSmsCode(View view) {
        String phone = phoneInput.getText().toString();
        // An invalid number stops here, before the countdown starts or any request is sent.
        if (!RegexUtils.isMobileExact(phone)) {
            ApiUtils.showError("手机号错误，请检查后重新填写");
            return;
        }
        // The countdown starts before the request, so it runs whatever the server answers.
        timer = new SmsCountDownTimer(60000, 1000);
        timer.start();

        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        // The stored appId is sent as uuid, both in the signed map and as a call argument.
        String uuid = SPStaticUtils.getString("appId");
        params.put("uuid", uuid);
        // Passes -1 to buildSignedParams where OrderActivity passes the stored user id.
        request.sendSms(ApiUtils.buildSignedParams(params, -1), phone, uuid).enqueue(new SmsSendCallback(this));
    }

    private void submitLogin(View view) {
        // The DTO is the request body. The map repeats its fields for signing, with userId read
        // from storage again.
        PhoneLoginDTO loginReq = new PhoneLoginDTO();
        loginReq.setPhone(phoneInput.getText().toString());
        loginReq.setCode(codeInput.getText().toString());
        loginReq.setAppId(SPStaticUtils.getString("appId"));
        loginReq.setAndroidId(DeviceUtils.getAndroidID());
        loginReq.setUniqueDeviceId(DeviceUtils.getUniqueDeviceId());
        loginReq.setIp(NetworkUtils.getIPAddress(true));
        loginReq.setUserId(SPStaticUtils.getInt("userId"));
        Map<String, Object> params = new HashMap<>();
        params.put("phone", loginReq.getPhone());
        params.put("code", loginReq.getCode());
        params.put("appId", loginReq.getAppId());
        params.put("androidId", loginReq.getAndroidId());
        params.put("uniqueDeviceId", loginReq.getUniqueDeviceId());
        params.put("ip", loginReq.getIp());
        params.put("userId", SPStaticUtils.getInt("userId"));
        request.phoneLogin(ApiUtils.buildSignedParams(params, -1), loginReq).enqueue(new PhoneLoginCallback(this));
    }
}
