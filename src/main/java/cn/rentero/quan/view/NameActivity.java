/*
 * Lets the user change the nickname. The toolbar is sized to sit under the status bar, and the
 * submit button checks the text against namePattern. A valid name is sent with the stored userId
 * through a signed request whose response NicknameCallback handles, while an invalid name is
 * rejected with a toast before any request is made.
 */
package cn.rentero.quan.view;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.rentero.quan.BaseActivity;
import cn.rentero.quan.R;
import cn.rentero.quan.dto.ResponseDTO;
import cn.rentero.quan.util.ApiUtils;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SPStaticUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import retrofit2.Call;

public class NameActivity extends BaseActivity {

    public EditText nameInput;

    public TextView submitButton;

    public static final String namePattern = "^[\\u4e00-\\u9fa5]{2,6}$|^[\\dA-Za-z_]{2,12}$";

    /**
     * Takes a View parameter so it can serve as a View.OnClickListener through the method
     * reference in submitListener.
     */
    public final void submitNickname(View view) {
        String nickname = nameInput.getText().toString();
        if (!Pattern.matches(namePattern, nickname)) {
            ApiUtils.showToast("用户名应由汉字、字母、数字组成，2-12个字符");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userId", SPStaticUtils.getInt("userId"));
        // The name goes into the signed map and is also passed as its own argument, next to the
        // userId.
        params.put("name", nickname);

        final Call<ResponseDTO<Boolean>> call = request.updateName(
                ApiUtils.buildSignedParams(params, SPStaticUtils.getInt("userId")),
                SPStaticUtils.getInt("userId"),
                nickname
        );
        // The callback keeps this activity and the submitted name so it can store the name and
        // close the screen on success.
        call.enqueue(new NicknameCallback(NameActivity.this, nickname));
    }

    public final View.OnClickListener submitListener() {
        return this::submitNickname;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_name);

        BarUtils.setStatusBarLightMode(this, true);

        // The toolbar replaces the action bar and is then stretched by the status bar height. For
        // example, a 72-pixel status bar plus 56dp at 168 pixels gives 240, and the matching top
        // padding keeps the toolbar's content clear of the status bar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // toolbar 高度加上状态栏高度
        toolbar.getLayoutParams().height = BarUtils.getStatusBarHeight() + SizeUtils.dp2px(56);

        // 设置toolbar 内边距
        toolbar.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0);

        nameInput = findViewById(R.id.et_name);

        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(submitListener());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled above arrives as android.R.id.home and simply closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
