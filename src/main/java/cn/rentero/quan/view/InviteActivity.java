/*
 * Invite screen: it shows the stored invite code with a copy button, a card that opens
 * FanActivity, and a card for binding an inviter. It reads the "inviteCode", "createdDate",
 * "parentId" and "userId" values from SPStaticUtils. onCreate sets the inviter card's state from
 * parentId and account age, and the bind button opens a dialog. Confirming it sends a signed
 * request through the inherited request, and InviteBindCallback then switches the card views and
 * stores the new parentId.
 */
package cn.rentero.quan.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import cn.hutool.core.date.LocalDateTimeUtil;
import cn.rentero.quan.BaseActivity;
import cn.rentero.quan.R;
import cn.rentero.quan.util.ApiUtils;

import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.BarUtils;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;

public class InviteActivity extends BaseActivity {

    /**
     * Public so that InviteBindCallback can switch the inviter card's views once binding succeeds.
     */
    public TextView codeText, inviterButton, inviterValue, inviterInfo, copyCodeButton;
    public ConstraintLayout inviterCard, fanCard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);

        BarUtils.setStatusBarLightMode(this, true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The toolbar height adds the same status bar height that is applied as top padding below.
        // The padding then leaves the 56dp part for the toolbar content.
        toolbar.getLayoutParams().height = BarUtils.getStatusBarHeight() + SizeUtils.dp2px(56f);
        toolbar.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0);

        fanCard = findViewById(R.id.cl_fan);
        fanCard.setOnClickListener(this::openFan);

        codeText = findViewById(R.id.code);
        codeText.setText(SPStaticUtils.getString("inviteCode"));

        inviterCard = findViewById(R.id.cl_inviter);
        inviterButton = findViewById(R.id.inviter_button);
        inviterButton.setOnClickListener(this::onInviterClick);
        inviterValue = findViewById(R.id.inviter_value);
        inviterInfo = findViewById(R.id.inviter_info);

        // A missing createdDate falls back to the default string, which is parsed with the same
        // pattern as stored values.
        LocalDateTime createdTime = LocalDateTimeUtil.parse(SPStaticUtils.getString("createdDate", "2020-01-01 00:00:00"), "yyyy-MM-dd HH:mm:ss");
        // A parentId above zero means an inviter is already bound; a missing key reads as -1 and
        // counts as unbound.
        if (SPStaticUtils.getInt("parentId", -1) > 0) {
            inviterCard.setVisibility(View.VISIBLE);
            inviterValue.setVisibility(View.VISIBLE);
            inviterButton.setVisibility(View.GONE);
            inviterInfo.setVisibility(View.GONE);
        } else {
            // 注册7天内才可绑定邀请人
            long diff = LocalDateTimeUtil.between(createdTime, LocalDateTime.now(), ChronoUnit.DAYS);
            if(diff > 7) {
                inviterCard.setVisibility(View.GONE);
            } else {
                inviterCard.setVisibility(View.VISIBLE);
                inviterValue.setVisibility(View.GONE);
                inviterButton.setVisibility(View.VISIBLE);
                inviterInfo.setVisibility(View.VISIBLE);
            }
        }

        copyCodeButton = findViewById(R.id.copy_code);
        // The static handler reads the code from preferences again rather than from codeText.
        copyCodeButton.setOnClickListener(InviteActivity::copyInviteCode);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openFan(View v) {
        startActivity(new Intent(this, FanActivity.class));
    }

    private void onInviterClick(View v) {
        showBindInviterDialog();
    }

    private static void copyInviteCode(View v) {
        ClipboardUtils.copyText(SPStaticUtils.getString("inviteCode"));
        ApiUtils.showToastAlt("已复制");
    }

    /**
     * AlertDialog's positive button dismisses the dialog even when this check fails, so an empty
     * entry shows the toast and the dialog must be opened again.
     */
    public final void bindInviter(View dialogView, DialogInterface dialog, int which) {
        String code = ((EditText) dialogView.findViewById(R.id.inviter_code)).getText().toString();
        if (code == null || code.length() == 0) {
            ApiUtils.showToastAlt("请填写邀请码");
            return;
        }
        // userId is sent both inside the signed parameter map and as a separate argument, together
        // with the code.
        final int userId = SPStaticUtils.getInt("userId");
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("inviteCode", code);
        // The callback holds this activity so that it can update the card when the response
        // arrives.
        request.bindInviteCode(ApiUtils.buildSignedParams(params, userId), userId, code)
                .enqueue(new InviteBindCallback(this));
    }

    public final void showBindInviterDialog() {
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_bind_inviter, findViewById(R.id.cl));
        final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.QuanAlertDialog)
                .setTitle("")
                .setView(dialogView)
                .setPositiveButton("确定", (dialog, which) -> bindInviter(dialogView, dialog, which))
                .setNegativeButton("取消", InviteActivity::dismissDialog)
                .create();
        // getButton returns the buttons only after show(), so the button colors are set after it.
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.primaryColor));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.secondaryTextColor));
    }

    /**
     * Static, so it can serve as a method reference for the negative button; it only closes the
     * dialog.
     */
    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
