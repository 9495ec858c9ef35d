/*
 * Shows whether Taobao and WeChat authorization is done, reading two stored preference strings,
 * and starts the matching flow through AppApplication when a row is tapped while it is not yet
 * authorized. onCreate sets up the toolbar, binds both rows, paints their state and attaches the
 * click handlers. The update methods only read preferences, so running them again repaints the
 * rows from whatever is stored at that moment. getInstance() gives access to the live activity for
 * that purpose.
 */
package cn.rentero.quan.view;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.rentero.quan.AppApplication;
import cn.rentero.quan.BaseActivity;
import cn.rentero.quan.R;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.SPStaticUtils;

public class AuthActivity extends BaseActivity {

    public TextView wechatAuthView;
    public TextView taobaoAuthView;

    /**
     * Holds the most recently created AuthActivity while it lives. It is null until the first
     * onCreate and again once that activity is destroyed.
     */
    public static AuthActivity instance;

    /**
     * Returns null before the first onCreate and after that activity is destroyed, so callers must
     * check the result.
     */
    public static AuthActivity getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        instance = this;

        BarUtils.setStatusBarLightMode(this, true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // The up arrow shown here is handled in onOptionsItemSelected, which finishes the
        // activity.
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Height and top padding grow by the same status bar height, so the space left for the
        // toolbar content stays at 56dp.
        toolbar.getLayoutParams().height = BarUtils.getStatusBarHeight() + SizeUtils.dp2px(56);
        toolbar.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0);

        // 淘宝授权
        taobaoAuthView = findViewById(R.id.tbauth_out);
        // The row is painted before its listener is attached, so it shows the stored state from
        // the first frame.
        updateTaobaoAuthState();
        taobaoAuthView.setOnClickListener(this::onTaobaoAuthClick);
        // 微信授权
        wechatAuthView = findViewById(R.id.wxauth_out);
        updateWechatAuthState();
        wechatAuthView.setOnClickListener(this::onWechatAuthClick);
    }

    /**
     * Starts the Taobao flow only when relationId is absent, empty or "-1". That is the same test
     * updateTaobaoAuthState uses for its tap-to-authorize text, so an authorized row ignores taps.
     * The 0 is passed to startTaobaoAuth unchanged.
     */
    public final void onTaobaoAuthClick(View v) {
        if(SPStaticUtils.getString("relationId", "").equals("") || SPStaticUtils.getString("relationId", "").equals("-1"))
            AppApplication.getInstance().startTaobaoAuth(this, 0);
    }

    /**
     * The WeChat flow starts only while androidOpenId is absent or empty, since getString falls
     * back to "" when the key is missing.
     */
    public final void onWechatAuthClick(View v) {
        if(SPStaticUtils.getString("androidOpenId", "").equals(""))
            AppApplication.getInstance().startWechatAuth(this);
    }

    /**
     * Shows "点击授权" (tap to authorize) in the primary color when relationId is absent, empty or
     * "-1". Otherwise it shows "已授权" (authorized) in the secondary text color.
     */
    public void updateTaobaoAuthState(){
        if(SPStaticUtils.getString("relationId", "").equals("") || SPStaticUtils.getString("relationId", "").equals("-1")){
            taobaoAuthView.setText("点击授权");
            taobaoAuthView.setTextColor(getResources().getColorStateList(R.color.primaryColor, null));
        } else {
            taobaoAuthView.setText("已授权");
            taobaoAuthView.setTextColor(getResources().getColorStateList(R.color.secondaryTextColor, null));
        }
    }

    /**
     * Has the same two states for WeChat, keyed only on androidOpenId being absent or empty; "-1"
     * is not treated as unauthorized here.
     */
    public void updateWechatAuthState(){
        if(SPStaticUtils.getString("androidOpenId", "").equals("")){
            wechatAuthView.setText("点击授权");
            wechatAuthView.setTextColor(getResources().getColorStateList(R.color.primaryColor, null));
        } else {
            wechatAuthView.setText("已授权");
            wechatAuthView.setTextColor(getResources().getColorStateList(R.color.secondaryTextColor, null));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the field only if it still points at this activity, so a newer AuthActivity
        // created before this one is destroyed keeps its reference.
        if (instance == this) {
            instance = null;
        }
    }
}
