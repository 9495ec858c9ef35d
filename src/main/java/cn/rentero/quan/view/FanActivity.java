/*
 * Hosts two follower lists, FanFragment and FanInvalidFragment, as swipeable pages of a ViewPager2
 * with a matching tab strip. Both fragments are created once as fields, and the adapter hands them
 * back by position. The titles array fixes the page count at two and supplies each tab's label.
 * The TabLayoutMediator attached in onCreate keeps the selected tab and the visible page in step,
 * and onDestroy detaches it.
 */
package cn.rentero.quan.view;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import cn.rentero.quan.BaseActivity;
import cn.rentero.quan.R;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.BarUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public class FanActivity extends BaseActivity {

    public ViewPager2 viewPager;
    public TabLayoutMediator tabMediator;
    public TabLayout tabLayout;
    /**
     * Both fragments are built when the activity object is constructed, before onCreate.
     * createFragment returns these same instances.
     */
    public final Fragment allFragment = FanFragment.newInstance();
    public final Fragment invalidFragment = FanInvalidFragment.newInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fan);
        BarUtils.setStatusBarLightMode(FanActivity.this, true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The toolbar grows taller by the status bar height and is padded by the same amount. Its
        // content therefore sits below the status bar and keeps 56dp of height.
        toolbar.getLayoutParams().height = BarUtils.getStatusBarHeight()+ SizeUtils.dp2px(56);
        toolbar.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0);

        final String[] titles = {"全部", "重复粉丝"};
        tabLayout = findViewById(R.id.tab);
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentStateAdapter(getSupportFragmentManager(), getLifecycle()) {
            @Override
            public @NonNull Fragment createFragment(int pos) {
                // Position 0 is the full list and every other position is the second list. With
                // two items, only 0 and 1 occur.
                if (pos == 0) {
                    return allFragment;
                } else {
                    return invalidFragment;
                }
            }

            @Override
            public int getItemCount() {
                // The page count follows the titles array. Adding a page needs both a new title
                // and a branch in createFragment.
                return titles.length;
            }
        });
        tabMediator = new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                tab.setText(titles[position]);
            }
        });
        // attach comes after setAdapter because the mediator builds its tabs from the pager's
        // adapter item count.
        tabMediator.attach();
    }

    @Override
    public void onDestroy() {
        // Detaching removes the mediator's links between the pager and the tabs before the
        // activity is torn down.
        tabMediator.detach();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
