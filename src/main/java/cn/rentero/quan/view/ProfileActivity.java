/*
 * Shows the stored nickname and account on a profile screen, with rows that open the editors, two
 * web pages, account cancellation and logout. onCreate sizes the toolbar to sit below the status
 * bar, wires a click handler to each row and fills the two text fields from SPStaticUtils storage.
 * onResume reads the same keys again, so values changed in NameActivity or PhoneActivity appear on
 * return. Each time the fields are filled, updatePhoneVisibility shows or hides the phone row
 * according to AppApplication's isPhoneVisible. phoneArea is assigned before updatePhoneVisibility
 * first runs, and that order is needed because the method dereferences it.
 */
package cn.rentero.quan.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.rentero.quan.AppApplication;
import cn.rentero.quan.BaseActivity;
import cn.rentero.quan.R;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SPStaticUtils;

public class ProfileActivity extends BaseActivity {
    public TextView nicknameText, phoneText;
    /**
     * Only phoneArea is read after onCreate; the other areas are kept just for wiring their
     * clicks.
     */
    public ConstraintLayout phoneArea, logoutArea, agreementArea, privacyArea, cancelArea;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        BarUtils.setStatusBarLightMode(this, true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The toolbar is made taller by the status bar height, and its content is pushed down by the
        // same height as top padding. Keep the two values in step.
        toolbar.getLayoutParams().height = BarUtils.getStatusBarHeight()+SizeUtils.dp2px(56.0F);
        // Example: with a 75 px status bar at 3x density, the toolbar is 75 + 168 = 243 px tall
        // and its content starts 75 px down, keeping the usual 168 px bar below the status bar.
        toolbar.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0);
        // The nickname row is wired without keeping a field, because nothing else touches it.
        findViewById(R.id.cl_nickname).setOnClickListener(this::openNicknameEditor);
        phoneArea = findViewById(R.id.cl_phone);
        phoneArea.setOnClickListener(this::openPhoneEditor);
        agreementArea = findViewById(R.id.agreement_area);
        agreementArea.setOnClickListener(this::openAgreement);
        privacyArea = findViewById(R.id.privacy_area);
        privacyArea.setOnClickListener(this::openPrivacyPolicy);
        cancelArea = findViewById(R.id.cancel_area);
        cancelArea.setOnClickListener(this::openCancelAccount);
        logoutArea = findViewById(R.id.cl_logout);
        logoutArea.setOnClickListener(this::logout);
        nicknameText = findViewById(R.id.nickname_value);
        // Only the first fill uses an empty default. onResume fills these fields again with
        // SPStaticUtils.getString.
        nicknameText.setText(SPStaticUtils.getString("nickname", ""));
        phoneText = findViewById(R.id.phone_value);
        phoneText.setText(SPStaticUtils.getString("account", ""));
        updatePhoneVisibility();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and only closes this
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        nicknameText.setText(SPStaticUtils.getString("nickname"));
        phoneText.setText(SPStaticUtils.getString("account"));
        updatePhoneVisibility();
    }

    private void openNicknameEditor(View view) {
        Intent intent = new Intent(this, NameActivity.class);
        startActivity(intent);
    }

    private void openPhoneEditor(View view) {
        Intent intent = new Intent(this, PhoneActivity.class);
        startActivity(intent);
    }

    private void openAgreement(View view) {
        Intent intent = new Intent(this, OutActivity.class);
        // OutActivity receives the page to show in the "url" extra; openPrivacyPolicy uses the
        // same key.
        intent.putExtra("url", "https://www.shop.example/agreement.html");
        startActivity(intent);
    }
    private void openPrivacyPolicy(View view) {
        Intent intent = new Intent(this, OutActivity.class);
        intent.putExtra("url", "https://www.shop.example/privacy.html");
        startActivity(intent);
    }

    public final void openCancelAccount(View view) {
        Intent intent = new Intent(this, CancelActivity.class);
        startActivity(intent);
    }

    public final void logout(View view) {
        // AppApplication.logout runs before MainActivity is started. This activity is not finished
        // here.
        AppApplication.logout();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }
    public final void updatePhoneVisibility() {
        // The flag is read again on every call, so a change made elsewhere takes effect on the
        // next onResume.
        if(AppApplication.getInstance().isPhoneVisible()) {
            phoneArea.setVisibility(View.VISIBLE);
        }else {
            phoneArea.setVisibility(View.GONE);
        }
    }
}
