/*
 * Shows the user's orders as a paged list that can be filtered by a platform code and a status
 * code. onCreate builds the list and an empty-state text inside one container, gives that
 * container to the drop-down menu, then calls reload(). reload() clears the list and resets
 * paging, and fetchOrders() asks for the current page. The fetch callback appends the items, sets
 * noMoreData on a short page, and shows the empty text instead of the list when nothing is loaded.
 * A scroll to the end, a pull to refresh and a menu choice each start a fetch, and the pending
 * field decides which answer counts.
 */
package cn.rentero.quan.view;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.rentero.quan.BaseActivity;
import cn.rentero.quan.R;
import cn.rentero.quan.dropdownmenu.DropDownMenu;
import cn.rentero.quan.dropdownmenu.DropDownListAdapter;
import cn.rentero.quan.dto.OrderDTO;
import cn.rentero.quan.dto.PageDTO;
import cn.rentero.quan.dto.ResponseDTO;
import cn.rentero.quan.util.MyLinearLayoutManager;
import cn.rentero.quan.util.ApiUtils;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.SPStaticUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderActivity extends BaseActivity {
    public SwipeRefreshLayout swipeRefresh;
    public DropDownMenu dropDownMenu;

    public LinearLayout container;
    public TextView emptyView;
    public RecyclerView recyclerView;

    /**
     * This is the same list instance the adapter reads, so additions and clears here only appear
     * after a notify call on adapter.
     */
    public final List<OrderDTO> orders = new ArrayList<>();
    public OrderListAdapter adapter;
    /**
     * This is the last visible adapter position, refreshed at every scroll-state change; it is -1
     * when nothing is laid out.
     */
    public int lastVisibleItem;
    /**
     * The 1-based page number sent to the server. It is raised before a scroll fetch and lowered
     * again when that fetch fails, but never below 1.
     */
    public int page = 1;
    public final int pageSize = 10;
    /**
     * Set once a page returns fewer than pageSize items, e.g. 7 of 10. It stops scroll paging
     * until reload() clears it.
     */
    public boolean noMoreData = false;
    /**
     * The page request in flight, or null. Scroll paging waits for it, and an answer to any other
     * request, one that reload() has replaced, is dropped.
     */
    public Call<ResponseDTO<PageDTO<OrderDTO>>> pending;

    /**
     * The default 2 matches platformNames[0] and TAB_TITLES[0], so the first request and the tab
     * text agree before any menu choice.
     */
    public int source = 2; //1京东，2淘宝，3拼多多
    /**
     * The default -1 means no status filter and matches statusNames[0] and TAB_TITLES[1].
     */
    public int orderType = -1; //1已付款，2审核中，4已返利，5售后订单，6无效订单

    public DropDownListAdapter platformAdapter;
    public DropDownListAdapter statusAdapter;
    /**
     * These are the initial tab texts, in the same order in which menuViews is filled: platform
     * list first, then status list.
     */
    public final String[] TAB_TITLES = {"淘宝", "全部"};
    public final List<View> menuViews = new ArrayList<>();
    public final String[] platformNames = {"淘宝", "京东", "拼多多"};
    public final String[] statusNames = {"全部", "已付款", "审核中", "已返利", "售后订单", "无效订单"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        BarUtils.setStatusBarLightMode(this, true);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Extra height and top padding use the same status bar height, so the content area below
        // the padding keeps 56dp of height.
        toolbar.getLayoutParams().height = BarUtils.getStatusBarHeight() + SizeUtils.dp2px(56);
        toolbar.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0);

        swipeRefresh = findViewById(R.id.swipe);
        // The spinner's resting position is 24dp converted to pixels with the screen density, e.g.
        // 72px at density 3.
        swipeRefresh.setProgressViewOffset(false, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        // A pull starts a full reload. The spinner is stopped in the fetch callbacks, not here.
        swipeRefresh.setOnRefreshListener(this::reload);
        dropDownMenu = findViewById(R.id.dropDownMenu);

        container = new LinearLayout(this);
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setOrientation(LinearLayout.VERTICAL);

        recyclerView = new RecyclerView(this);
        LinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Only the 8dp bottom margin has an effect; the 0dp top value converts to 0px.
        layoutParams.setMargins(0, SizeUtils.dp2px(0), 0, SizeUtils.dp2px(8));
        recyclerView.setLayoutParams(layoutParams);
        recyclerView.setBackgroundColor(ContextCompat.getColor(this, R.color.fa));
        adapter = new OrderListAdapter(orders, this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The position is read on every state change, so when IDLE arrives it reflects
                // where the scroll stopped.
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (manager instanceof LinearLayoutManager) {
                    lastVisibleItem = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
                }

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //在SCROLL_STATE_IDLE下判断是否滚动到底部，加载下一页
                    if (!noMoreData && pending == null && lastVisibleItem > 0 && lastVisibleItem + 2 >= adapter.getItemCount()) {
                        // The page is raised before the request so fetchOrders sends the new
                        // number; the callbacks step it back on failure.
                        page = page + 1;
                        fetchOrders();
                    }
                }
            }
        });
        // The list is child 0 and the empty text is child 1; the fetch callbacks switch which one
        // is visible.
        container.addView(recyclerView, 0);

        emptyView = new TextView(this);
        emptyView.setSingleLine();
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeUtils.dp2px(13));
        emptyView.setTextColor(ContextCompat.getColor(this, R.color.black));
        emptyView.setText("没有找到对应的订单。");
        emptyView.setPadding(0, SizeUtils.dp2px(168), 0, 0);
        // Hidden until a fetch ends with no orders loaded.
        emptyView.setVisibility(View.GONE);
        container.addView(emptyView, 1);

        setupDropDownMenu(container);

        // The first load runs with the default filters. This call has to stay after adapter is
        // set, because reload() calls adapter.notifyDataSetChanged().
        reload();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void fetchOrders() {
        // The same five values go both into the map for ApiUtils.buildSignedParams and into the
        // separate call arguments, so the two only stay consistent if both are edited together.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", SPStaticUtils.getInt("userId"));
        params.put("page", page);
        params.put("pageSize", this.pageSize);
        params.put("source", source);
        params.put("type", orderType);
        // Storing the new call in pending makes any earlier in-flight call stale, and its
        // callbacks then return early.
        pending = request.getOrderList(ApiUtils.buildSignedParams(params, SPStaticUtils.getInt("userId")), SPStaticUtils.getInt("userId"), page, pageSize, source, orderType);
        pending.enqueue(new Callback<ResponseDTO<PageDTO<OrderDTO>>>() {
            @Override
            public void onResponse(@NonNull Call<ResponseDTO<PageDTO<OrderDTO>>> call, @NonNull Response<ResponseDTO<PageDTO<OrderDTO>>> response) {
                // Drops answers to calls replaced by a later fetchOrders. For example, a page-2
                // answer that arrives after a pull to refresh has started page 1 is ignored, so
                // old items are not added to the cleared list.
                if (call != pending) {
                    return;
                }
                // Cleared before any other work, so scroll paging may start again even when this
                // body turns out empty.
                pending = null;
                if (response.code() == 200) {
                    ResponseDTO<PageDTO<OrderDTO>> body = response.body();
                    // A null body, null data, null items or an empty page adds nothing and leaves
                    // noMoreData as it was.
                    if (!(body == null || body.getData() == null || body.getData().getItems() == null ||  body.getData().getItems().size() <= 0)) {
                        orders.addAll(body.getData().getItems());
                        adapter.notifyDataSetChanged();

                        // A short page marks the end. With pageSize 10, a page of 7 sets
                        // noMoreData; a full page of 10 does not, so one more request can follow.
                        if (body.getData().getItems().size() < pageSize) {
                            noMoreData = true;
                        }
                    }
                } else {
                    // Any HTTP status other than 200 shows an error and steps page back, so the
                    // same page is asked for on the next scroll.
                    ApiUtils.showError("未获取到数据，请稍后重试");
                    if (page > 1) {
                        page--;
                    }
                }

                // Visibility follows the whole list, not this page: an empty later page still
                // leaves the earlier orders on screen.
                if (orders.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }

                // Ends the spinner whichever trigger started this fetch.
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseDTO<PageDTO<OrderDTO>>> call, @NonNull Throwable t) {
                if (call != pending) {
                    return;
                }
                pending = null;
                // The failed page is asked for again on the next scroll. The empty view replaces
                // the list only while no orders are loaded.
                if (page > 1) {
                    page--;
                }
                if (orders.size() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }

                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Resets paging and clears the old rows before fetching page 1, so results of the previous
     * filter disappear at once. It is called from onCreate, from the pull to refresh and from both
     * menu lists.
     */
    private void reload() {
        page = 1;
        noMoreData = false;
        orders.clear();
        adapter.notifyDataSetChanged();
        // This replaces pending, so any fetch still in flight from before is ignored when it
        // answers.
        fetchOrders();
    }

    //加载DropDownMenu的布局
    public final void setupDropDownMenu(View contentView) {
        // One list is built per tab. menuViews gets the platform list first and the status list
        // second, the same order as TAB_TITLES.
        final ListView platformsView = new ListView(this);
        platformsView.setDividerHeight(0);
        platformAdapter = new DropDownListAdapter(this, Arrays.asList(platformNames));
        platformsView.setAdapter(platformAdapter);
        statusAdapter = new DropDownListAdapter(this, Arrays.asList(statusNames));
        final ListView statusView = new ListView(this);
        statusView.setDividerHeight(0);
        statusView.setAdapter(statusAdapter);

        menuViews.add(platformsView);
        menuViews.add(statusView);

        // A click updates the adapter's selection, the tab text and source, then reloads with the
        // new filter.
        platformsView.setOnItemClickListener((parent, view, position, id) -> {
            platformAdapter.setSelectedPosition(position);
            dropDownMenu.setTabText(platformNames[position]);
            dropDownMenu.closeMenu();
            // This matches on the displayed name, so each entry of platformNames needs a case
            // here. A name without a case would keep the previous source but still reload.
            switch(platformNames[position]) {
                case "京东": {
                    source = 1;
                    break;
                }
                case "拼多多": {
                    source = 3;
                    break;
                }
                case "淘宝": {
                    source = 2;
                    break;
                }
                default: {
                    break;
                }
            }

            reload();
        });

        statusView.setOnItemClickListener((parent, view, position, id) -> {
            statusAdapter.setSelectedPosition(position);
            dropDownMenu.setTabText(statusNames[position]);
            dropDownMenu.closeMenu();
            // The status names map to codes 1, 2, 4, 5 and 6, and the first entry maps to -1; this
            // list never produces code 3.
            switch(statusNames[position]) {
                case "已付款": {
                    orderType = 1;
                    break;
                }
                case "审核中": {
                    orderType = 2;
                    break;
                }
                case "已返利": {
                    orderType = 4;
                    break;
                }
                case "售后订单": {
                    orderType = 5;
                    break;
                }
                case "无效订单": {
                    orderType = 6;
                    break;
                }
                case "全部": {
                    orderType = -1;
                    break;
                }
                default: {
                    break;
                }
            }

            reload();
        });

        dropDownMenu.setDropDownMenu(Arrays.asList(TAB_TITLES), menuViews, contentView);
    }

    @Override
    public void onBackPressed() {
        //退出activity前关闭菜单
        if (dropDownMenu.isShowing()) {
            dropDownMenu.closeMenu();
        } else {
            super.onBackPressed();
        }
    }
}
