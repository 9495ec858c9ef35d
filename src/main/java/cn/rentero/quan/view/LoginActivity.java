/*
 * Runs the phone-and-code sign-in screen. When a user id is already stored, it jumps straight to
 * MainActivity. Otherwise the login button stays enabled only while the phone field has 11
 * characters, the code field has 6 and the agreement box is checked. Sending a code checks the
 * number, starts a one-minute SendCodeTimer that locks the counter view, and posts a signed SMS
 * request answered by SendCodeCallback. Logging in bundles the inputs with device identifiers into
 * a PhoneLoginDTO and posts it to LoginCallback, which stores the returned user id. WeChat
 * authorization, also gated on the agreement box, goes to the WeChat SDK, and the contact,
 * agreement and privacy links open in OutActivity.
 */
package cn.rentero.quan.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.rentero.quan.R;
import cn.rentero.quan.dto.PhoneLoginDTO;
import cn.rentero.quan.dto.ResponseDTO;
import cn.rentero.quan.retrofit.ConverterFactory;
import cn.rentero.quan.retrofit.Request;
import cn.rentero.quan.util.ApiUtils;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;

public class LoginActivity extends AppCompatActivity {
    public EditText phoneInput;
    public EditText codeInput;
    public CheckBox agreementCheckBox;
    public TextView counterView;
    public TextView loginView;
    public TextView userAgreementView;
    public TextView privacyPolicyView;
    public TextView contactView;
    public ImageView wechatView;
    public Retrofit retrofit;
    public Request request;
    public IWXAPI wxApi;
    /** The resend countdown last started; onDestroy cancels it. */
    public SendCodeTimer timer;

    public LoginActivity() {
        // Retrofit is built in the constructor because it needs no Context, so request is ready
        // before onCreate wires any handler that uses it.
        retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.serverUrl("https://www.site.example/quan/"))
                .addConverterFactory(ConverterFactory.create())
                .build();
        request = retrofit.create(Request.class);
    }

    // Back navigation is disabled on the login screen.
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        BarUtils.transparentStatusBar(this);
        int uid = SPStaticUtils.getInt("userId");
        // A positive stored userId is written by LoginCallback after a successful login, so a
        // returning user goes straight to MainActivity and this screen is finished.
        if (uid > 0) {
            startActivity(new Intent(this, MainActivity.class));
            this.finish();
        }
        phoneInput = findViewById(R.id.phone);
        // These watchers read codeInput, agreementCheckBox and loginView, which are looked up
        // further down. This works because afterTextChanged runs only on text changes, and none
        // happens before onCreate has assigned those fields.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The same three-part rule appears in all three listeners, so editing either field
                // or toggling the box re-evaluates it. For example, phone 13800138000 (11 chars)
                // plus code 123456 with the box checked enables login, while a 5-character code
                // keeps it disabled. Only lengths are checked, not digits.
                loginView.setEnabled(
                        phoneInput.getText().length() == 11 &&
                                codeInput.getText().length() == 6 &&
                                agreementCheckBox.isChecked()
                );
            }
        });
        codeInput = findViewById(R.id.code);
        codeInput.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        loginView.setEnabled(
                                phoneInput.getText().length() == 11 &&
                                        codeInput.getText().length() == 6 &&
                                        agreementCheckBox.isChecked()
                        );
                    }
                }
        );
        agreementCheckBox = findViewById(R.id.checkbox);
        agreementCheckBox.setOnCheckedChangeListener(this::onAgreementCheckedChanged);
        counterView = findViewById(R.id.counter);
        counterView.setOnClickListener(this::sendCode);
        loginView = findViewById(R.id.login);
        loginView.setOnClickListener(this::login);
        userAgreementView = findViewById(R.id.user_agreement);
        privacyPolicyView = findViewById(R.id.privacy_policy);
        userAgreementView.setOnClickListener(this::openUserAgreement);
        privacyPolicyView.setOnClickListener(this::openPrivacyPolicy);
        // The third argument asks the WeChat SDK to check the signature of the installed WeChat
        // app.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wechatView = findViewById(R.id.wechat);
        wechatView.setOnClickListener(this::wechatLogin);
        contactView = findViewById(R.id.contact);
        contactView.setOnClickListener(this::openContact);
    }

    public final void openContact(View v) {
        Intent intent = new Intent(this, OutActivity.class);
        intent.putExtra("url", "https://www.site.example/contact.html");
        startActivity(intent);
    }

    /**
     * Checks run in order: agreement first, then RegexUtils.isMobileExact on the raw field text.
     * Either failure shows a toast and returns before the timer or request.
     */
    private void sendCode(View v) {
        if (!agreementCheckBox.isChecked()) {
            ApiUtils.showToast("请先阅读并同意协议");
            return;
        }
        String phone = phoneInput.getText().toString();
        if (!RegexUtils.isMobileExact(phone)) {
            ApiUtils.showToast("手机号错误，请检查后重新填写");
            return;
        }
        // The timer starts before the request is enqueued, so the counter locks at once whatever
        // the reply. The field is replaced on each send, and the tick lock stops a second tap from
        // starting an overlapping timer.
        timer = new SendCodeTimer(60 * 1000, 1000);
        timer.start();
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        // The stored appId is sent twice: as the uuid entry in the signed map and as a separate
        // argument to sendSms.
        String appId = SPStaticUtils.getString("appId");
        params.put("uuid", appId);
        Call<ResponseDTO<Integer>> result = request.sendSms(ApiUtils.buildSignedParams(params, -1), phone, appId);
        result.enqueue(new SendCodeCallback(this));
    }

    private void wechatLogin(View view) {
        if (!agreementCheckBox.isChecked()) {
            ApiUtils.showToast("请先阅读并同意协议");
            return;
        }
        // sendReq only dispatches the authorization request, and this method does not handle its
        // result.
        wechatView.setClickable(false);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wx_login";
        wxApi.sendReq(req);
        wechatView.setClickable(true);
    }

    /**
     * Unlike sendCode, there is no regex check here. The method relies on the button being enabled
     * only for an 11-character phone, a 6-character code and a checked box.
     */
    private void login(View v) {
        PhoneLoginDTO phoneLoginDTO = new PhoneLoginDTO();
        phoneLoginDTO.setPhone(phoneInput.getText().toString());
        phoneLoginDTO.setCode(codeInput.getText().toString());
        phoneLoginDTO.setAppId(SPStaticUtils.getString("appId"));
        phoneLoginDTO.setAndroidId(DeviceUtils.getAndroidID());
        phoneLoginDTO.setUniqueDeviceId(DeviceUtils.getUniqueDeviceId());
        phoneLoginDTO.setIp(NetworkUtils.getIPAddress(true));
        phoneLoginDTO.setUserId(-1);
        // The map repeats the DTO field by field, so buildSignedParams receives the same values
        // that travel in the request body, with userId -1 in both.
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phoneLoginDTO.getPhone());
        params.put("code", phoneLoginDTO.getCode());
        params.put("appId", phoneLoginDTO.getAppId());
        params.put("androidId", phoneLoginDTO.getAndroidId());
        params.put("uniqueDeviceId", phoneLoginDTO.getUniqueDeviceId());
        params.put("ip", phoneLoginDTO.getIp());
        params.put("userId", -1);
        Call<ResponseDTO<Integer>> result = request.login(ApiUtils.buildSignedParams(params, -1), phoneLoginDTO);
        result.enqueue(new LoginCallback(this));
    }

    private void openUserAgreement(View v) {
        Intent intent = new Intent(this, OutActivity.class);
        intent.putExtra("url", "https://www.site.example/agreement.html");
        startActivity(intent);
    }

    private void openPrivacyPolicy(View view) {
        Intent intent = new Intent(this, OutActivity.class);
        intent.putExtra("url", "https://www.site.example/privacy.html");
        startActivity(intent);
    }

    /**
     * Ignores isChecked and re-reads the box along with both field lengths, applying the same rule
     * as the text watchers.
     */
    public final void onAgreementCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        loginView.setEnabled(
                phoneInput.getText().length() == 11 &&
                        codeInput.getText().length() == 6 &&
                        agreementCheckBox.isChecked()
        );
    }

    /**
     * The button lock is reapplied on every tick. CountDownTimer calls onTick once right at start,
     * so the counter locks immediately. Being an inner class, it keeps a reference to the activity
     * until it finishes or onDestroy cancels it.
     */
    public class SendCodeTimer extends CountDownTimer {
        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @SuppressLint("StringFormatMatches")
        @Override
        public void onTick(long millisUntilFinished) {
            // Clickability is restored only in onFinish, so taps on the counter are ignored for
            // the whole minute.
            counterView.setClickable(false);
            // Integer division truncates the remaining time, so 59,400 ms left displays 59.
            counterView.setText(
                    String.format("重新获取(%1s)", millisUntilFinished / 1000L)
            );
        }

        @Override
        public void onFinish() {
            // After the 60 seconds, the label returns to its initial text and the counter accepts
            // taps again, allowing a new code request.
            counterView.setText("发送验证码");
            counterView.setClickable(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick and onFinish calls against the views of a destroyed
        // activity. Only the timer held in the field is cancelled.
        if (timer != null) {
            timer.cancel();
        }
    }
}
