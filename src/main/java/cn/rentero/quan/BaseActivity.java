package cn.rentero.quan;

import androidx.appcompat.app.AppCompatActivity;

import cn.rentero.quan.retrofit.ConverterFactory;
import cn.rentero.quan.retrofit.Request;
import cn.rentero.quan.util.ApiUtils;

import retrofit2.Retrofit;

/**
 * Each screen builds its own Retrofit client when it is constructed, as BaseFragment does.
 */
public class BaseActivity extends AppCompatActivity {
    protected Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(ApiUtils.serverUrl("https://www.site.example/quan/"))
            .addConverterFactory(ConverterFactory.create())
            .build();
    protected Request request = retrofit.create(Request.class);
}
