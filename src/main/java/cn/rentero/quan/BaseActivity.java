/*
 * Gives each screen a Retrofit client built when the screen is constructed, so it keeps the server
 * setting in force at that moment.
 */
package cn.rentero.quan;

import androidx.appcompat.app.AppCompatActivity;

import cn.rentero.quan.retrofit.Request;

/**
 * Each screen takes its own Retrofit client when it is constructed, as BaseFragment does.
 */
public class BaseActivity extends AppCompatActivity {
    protected Request request = AppApplication.getInstance().request();
}
