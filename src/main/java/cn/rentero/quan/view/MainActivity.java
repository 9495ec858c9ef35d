/*
 * Hosts the two main tabs after login. onCreate initializes the application, creates a persistent
 * appId once, sizes the toolbar under the status bar and shows the spread tab. It also uploads any
 * saved crash log and runs an update check unless the update dialog was already dismissed today.
 * The fragments array, currentIndex and switchFragment work together: the bottom navigation maps
 * its two items to indices 0 and 1. switchFragment then hides the old fragment, adds the new one
 * on first use, shows it, and updates the title and the use-guide link. The update check parses a
 * JSON reply into an UpdateAppBean and shows the library's dialog when a new version exists.
 */
package cn.rentero.quan.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.hutool.core.date.LocalDateTimeUtil;
import cn.rentero.quan.AppApplication;
import cn.rentero.quan.BaseActivity;
import cn.rentero.quan.R;
import cn.rentero.quan.dto.LogDTO;
import cn.rentero.quan.util.ApiUtils;
import cn.rentero.quan.util.UpdateHttp;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.listener.ExceptionHandler;
import com.vector.update_app.listener.IUpdateDialogFragmentListener;

import ids.IdGenerator;

import update.UpdateCheckCallback;

import java.time.LocalDate;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseActivity {
    public static final String UPDATE_URL = "https://www.site.example/quan/update";
    public TextView useView;
    public TextView titleView;
    /**
     * Order matters here: index 0 is spreadFragment and 1 is myFragment, matching the indices
     * onNavItemSelected passes and the to == 1 branch in switchFragment.
     */
    public Fragment[] fragments;
    public final SpreadFragment spreadFragment = SpreadFragment.newInstance();
    public final Fragment myFragment = MyFragment.newInstance();
    /**
     * Index of the fragment currently shown. It must match the visible fragment, or switchFragment
     * would hide the wrong one.
     */
    public int currentIndex = 0;
    public final FragmentManager fragmentManager = getSupportFragmentManager();
    public final RxPermissions permissions;

    @SuppressLint("NonConstantResourceId")
    public final NavigationBarView.OnItemSelectedListener navListener = this::onNavItemSelected;

    public MainActivity() {
        permissions = new RxPermissions(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A re-created screen starts again on the spread tab: restored fragments and a restored
        // tab selection would not match the fragments that showInitialFragment adds.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        AppApplication.getInstance().init();
        // appId is generated only when none is stored, then reused on later launches.
        // LoginActivity reads the same key for its SMS and login requests.
        String appId = SPStaticUtils.getString("appId", "");
        if("".equals(appId)) {
            appId = IdGenerator.randomId();
            SPStaticUtils.put("appId", appId);
        }
        BarUtils.setStatusBarLightMode(this, true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Make room for the status bar above the toolbar.
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        // Height is the status bar height plus 40dp. With the status bar height plus 8dp of top
        // padding and 8dp of bottom padding, 40 - 8 - 8 = 24dp is left for toolbar content.
        params.height = BarUtils.getStatusBarHeight() + SizeUtils.dp2px(40.0F);
        toolbar.setPadding(0, BarUtils.getStatusBarHeight() + SizeUtils.dp2px(8.0F), 0, SizeUtils.dp2px(8.0F));
        titleView = findViewById(R.id.title);
        useView = findViewById(R.id.use);
        useView.setOnClickListener(this::openUseGuide);
        showInitialFragment();
        BottomNavigationView bottomNavigationView = findViewById(R.id.navigation);
        bottomNavigationView.setOnItemSelectedListener(navListener);
        bottomNavigationView.setSaveEnabled(false);
        // Upload a stored crash log and clear it once the server accepted it.
        if (!SPStaticUtils.getString("crash", "").equals("")) {
            LogDTO logDTO = new LogDTO();
            logDTO.setUserId(SPStaticUtils.getInt("userId"));
            logDTO.setType("android");
            logDTO.setLog(SPStaticUtils.getString("crash"));
            Call<String> call = request.uploadLog(logDTO);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    if (response.code() == 200) {
                        String res = response.body();
                        if (res != null) {
                            // Only the exact body "1" clears the saved log. Any other reply or a
                            // failed call leaves it to be sent again on the next launch.
                            if ("1".equals(res)) {
                                SPStaticUtils.put("crash", "");
                            }
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                }
            });
        }
        // updateDate is written only when the user cancels the update dialog, so a dismissal
        // suppresses checks for the rest of that day. When no new version is found nothing is
        // stored, and the check runs on every launch.
        if (!SPStaticUtils.getString("updateDate", "").equals(LocalDateTimeUtil.format(LocalDate.now(), "yyyy-MM-dd"))) {
            checkUpdate();
        }
    }

    private void openUseGuide(View view) {
        Intent intent = new Intent(this, OutActivity.class);
        intent.putExtra("url", "https://www.site.example/use.html");
        startActivity(intent);
    }

    public final void showInitialFragment() {
        // Starts at index 0 with only spreadFragment added. myFragment is added by switchFragment
        // the first time its tab is chosen.
        fragments = new Fragment[]{spreadFragment, myFragment};
        currentIndex = 0;
        fragmentManager.beginTransaction()
                .add(R.id.layout_fragment_content, spreadFragment)
                .show(spreadFragment)
                .commit();
        titleView.setText(R.string.spread_title);
        useView.setVisibility(View.VISIBLE);
    }

    /**
     * Reselecting the tab already shown does nothing. Returning true for every item, including
     * unknown ids, lets the navigation view mark the item as selected.
     */
    public final boolean onNavItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_spread) {
            if (currentIndex != 0) {
                // switchFragment receives the old index as from, so currentIndex is updated only
                // after the call.
                switchFragment(currentIndex, 0);
                currentIndex = 0;
            }
        } else if (item.getItemId() == R.id.action_my) {
            if (currentIndex != 1) {
                switchFragment(currentIndex, 1);
                currentIndex = 1;
            }
        }
        return true;
    }

    public void switchFragment(int from, int to) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(fragments[from]);
        // The isAdded guard avoids adding the same fragment twice, which FragmentManager rejects
        // with an exception. Hidden fragments stay added and keep their views.
        if (!fragments[to].isAdded()) {
            transaction.add(R.id.layout_fragment_content, fragments[to]);
        }
        // commitAllowingStateLoss lets the switch go through even after the activity's state has
        // been saved, instead of throwing.
        transaction.show(fragments[to]).commitAllowingStateLoss();
        int title = R.string.spread_title;
        int visibility = View.VISIBLE;
        // Tab 1 gets an empty title and hides the use-guide link. Any other target restores the
        // spread title and shows the link.
        if (to == 1) {
            title = R.string.empty;
            visibility = View.GONE;
        }
        titleView.setText(title);
        useView.setVisibility(visibility);
    }

    public void checkUpdate() {
        UpdateAppManager.Builder builder = new UpdateAppManager.Builder()
                .setActivity(this)
                .setHttpManager(new UpdateHttp())
                .setUpdateUrl(ApiUtils.serverUrl(UPDATE_URL))
                .handleException(new ExceptionHandler() {
                    @Override
                    public void onException(Exception e) {
                        e.printStackTrace();
                    }
                })
                .setPost(false)
                .setUpdateDialogFragmentListener(new IUpdateDialogFragmentListener() {
                    // Only cancelling the notify dialog records today's date; accepting the update
                    // does not.
                    @Override
                    public void onUpdateNotifyDialogCancel(UpdateAppBean updateAppBean) {
                        SPStaticUtils.put("updateDate", LocalDateTimeUtil.format(LocalDate.now(), "yyyy-MM-dd"));
                    }
                });
        builder.build().checkNewApp(new UpdateCheckCallback() {
            @Override
            public void onNewVersion(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
                // From here the library's dialog drives the update. A cancel is reported to the
                // listener set on the builder.
                updateAppManager.showDialogFragment();
            }

            @Override
            public void onNoNewVersion(String updateUrl) {
            }

            @Override
            public UpdateAppBean parseResult(String httpResult) {
                UpdateAppBean updateAppBean = new UpdateAppBean();
                try {
                    // optString and optBoolean return defaults instead of throwing for missing
                    // keys, so only malformed JSON reaches the catch. In that case the bean is
                    // returned with no fields set.
                    JSONObject jsonObject = new JSONObject(httpResult);
                    updateAppBean
                            .setUpdate(jsonObject.optString("update"))
                            .setNewVersion(jsonObject.optString("new_version"))
                            .setApkFileUrl(jsonObject.optString("apk_file_url"))
                            .setUpdateLog(jsonObject.optString("update_log"))
                            .setConstraint(jsonObject.optBoolean("constraint"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return updateAppBean;
            }

            @Override
            public void onAfterCheck() {
            }

            @Override
            public void onBeforeCheck() {
            }
        });
    }
}
