/*
 * Shows a paged list of balance records for the stored userId, with pull-to-refresh and load-more
 * on scroll. reload() resets the page, the end flag and the rows, then loadBalance() sends a
 * signed request for the current page. The callback appends rows, marks the end when a page comes
 * back short, and switches between the list and the empty view. The scroll listener raises page
 * and loads only while no request is pending, so page, items, endReached and pending are shared
 * state kept in step by the listener and the callbacks.
 */
package cn.rentero.quan.view;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.rentero.quan.BaseActivity;
import cn.rentero.quan.R;
import cn.rentero.quan.dto.BalanceDTO;
import cn.rentero.quan.dto.PageDTO;
import cn.rentero.quan.dto.ResponseDTO;
import cn.rentero.quan.util.ApiUtils;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.SPStaticUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BalanceActivity extends BaseActivity {

	public RecyclerView recyclerView;
	public SwipeRefreshLayout refreshLayout;
	public TextView emptyView;

	/**
	 * The adapter holds this same list and reads it directly, so any change to it must be followed
	 * by a notify call.
	 */
	public final List<BalanceDTO> items = new ArrayList<>();
	public BalanceListAdapter adapter;
	/**
	 * A 1-based page number sent to the server. It is raised before a scroll load and lowered
	 * again when that load fails.
	 */
	public int page = 1;
	public final int pageSize = 10;
	/**
	 * Set when a page returns fewer than pageSize rows; it stops further scroll loads until
	 * reload() clears it.
	 */
	public boolean endReached = false;
	/**
	 * The page request in flight, or null. Scroll paging waits for it, and an answer to any other
	 * request, one that reload() has replaced, is dropped.
	 */
	public Call<ResponseDTO<PageDTO<BalanceDTO>>> pending;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance);

		BarUtils.setStatusBarLightMode(this, true);
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.getLayoutParams().height = BarUtils.getStatusBarHeight() + SizeUtils.dp2px(56);
		toolbar.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0);

		refreshLayout = findViewById(R.id.swipe);
		// Pull-to-refresh drops all rows and starts again from page 1.
		refreshLayout.setOnRefreshListener(this::reload);

		recyclerView = findViewById(R.id.list);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(manager);
		adapter = new BalanceListAdapter(items, this);
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
				if (layoutManager instanceof LinearLayoutManager) {
					// Kept in a field so the idle check below can use the last position seen
					// during the scroll.
					lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
				}
				// load the next page once scrolling stops near the end of the list
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					// For example, with 10 rows loaded, position 8 or 9 qualifies (8 + 2 >= 10)
					// and position 7 does not. The > 0 test keeps a list whose last visible row is
					// the first one from paging.
					if (!endReached && pending == null && lastVisiblePosition > 0 && lastVisiblePosition + 2 >= adapter.getItemCount()) {
						page++;
						loadBalance();
					}
				}
			}

			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
			}
		});

		emptyView = findViewById(R.id.no_result);

		// The first load runs here, after refreshLayout, adapter and emptyView exist, because
		// reload() and the callbacks use all three.
		reload();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Updated by the scroll listener and 0 until the first scroll state change.
	 */
	public int lastVisiblePosition;

	/**
	 * Signs the parameter map with the userId, then sends it along with userId, page and pageSize
	 * as separate arguments. The call is stored in pending before enqueue so the callbacks can
	 * tell their own request from one that reload() has replaced.
	 */
	public final void loadBalance() {
		HashMap<String, Object> map = new HashMap<>();
		map.put("userId", SPStaticUtils.getInt("userId"));
		map.put("page", page);
		map.put("pageSize", pageSize);
		pending = request.getBalanceList(ApiUtils.buildSignedParams(map, SPStaticUtils.getInt("userId")), SPStaticUtils.getInt("userId"), page, pageSize);
		pending.enqueue(new Callback<ResponseDTO<PageDTO<BalanceDTO>>>() {
			@Override
			public void onFailure(@NonNull Call<ResponseDTO<PageDTO<BalanceDTO>>> call, @NonNull Throwable t) {
				// Answers to a replaced call are dropped without touching any state.
				if (call != pending)
					return;
				pending = null;
				// The failed page is asked for again on the next scroll. The empty view shows
				// only while no rows are loaded.
				if (page > 1)
					page--;
				if (items.size() <= 0) {
					emptyView.setVisibility(View.VISIBLE);
					recyclerView.setVisibility(View.GONE);
				}

				if (refreshLayout.isRefreshing()) {
					refreshLayout.setRefreshing(false);
				}
			}

			@Override
			public void onResponse(@NonNull Call<ResponseDTO<PageDTO<BalanceDTO>>> call, @NonNull Response<ResponseDTO<PageDTO<BalanceDTO>>> response) {
				if (call != pending)
					return;
				pending = null;
				// Only HTTP 200 is used. Other codes show "未获取到数据，请稍后重试" (no data, try again
				// later) and step page back. A 200 with no items or an empty list adds nothing and
				// leaves endReached as it was.
				if (response.code() == 200) {
					ResponseDTO<PageDTO<BalanceDTO>> dto = response.body();
					if (dto != null && dto.getData() != null && dto.getData().getItems() != null && dto.getData().getItems().size() > 0) {
						items.addAll(dto.getData().getItems());
						adapter.notifyDataSetChanged();
						// With pageSize 10, a page of 7 rows means there is nothing later. A full
						// page of 10 leaves paging open, and a following empty page does not set
						// the flag.
						if (dto.getData().getItems().size() < pageSize) {
							endReached = true;
						}
					}
				} else {
					ApiUtils.showToast("未获取到数据，请稍后重试");
					if (page > 1)
						page--;
				}

				// The empty view and the list are swapped on every answer, so a reload that brings
				// rows hides the empty view again.
				if (items.size() <= 0) {
					emptyView.setVisibility(View.VISIBLE);
					recyclerView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.GONE);
					recyclerView.setVisibility(View.VISIBLE);
				}

				if (refreshLayout.isRefreshing()) {
					refreshLayout.setRefreshing(false);
				}
			}
		});
	}

	/**
	 * Clears the rows and notifies the adapter before sending, so the old list is gone while page
	 * 1 loads. The new call replaces pending, so any older answer is ignored.
	 */
	public final void reload() {
		page = 1;
		endReached = false;
		items.clear();
		adapter.notifyDataSetChanged();
		loadBalance();
	}
}
