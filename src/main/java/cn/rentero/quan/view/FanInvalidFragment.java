/*
 * Shows a paged, pull-to-refresh list of followers requested with type 2, using the
 * fragment_fan_invalid layout and an adapter built with type 2. initData resets paging and clears
 * the shared dataset before asking for page 1. When scrolling comes to rest near the end, page is
 * incremented and getData fetches the next page. pending links the two paths: paging waits while a
 * request is outstanding, and a reply to a request that a refresh has replaced is discarded.
 * Replies append rows, mark the end on a short page, and switch between the list and the no-result
 * view.
 */
package cn.rentero.quan.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.rentero.quan.R;
import cn.rentero.quan.dto.FollowerDTO;
import cn.rentero.quan.dto.PageDTO;
import cn.rentero.quan.dto.ResponseDTO;
import cn.rentero.quan.util.ApiUtils;

import com.blankj.utilcode.util.SPStaticUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FanInvalidFragment extends BaseFragment {

    /**
     * The same list object FanAdapter displays. Each change here is followed by
     * notifyDataSetChanged.
     */
    private final List<FollowerDTO> dataset = new ArrayList<>();
    /**
     * 1-based page sent with each request. It is set before getData runs, because getData reads
     * it.
     */
    private int page = 1;
    private final int pageSize = 10;
    private int lastVisibleItem;
    private FanAdapter mAdapter;
    /**
     * Becomes true once a page returns fewer than pageSize rows. Only initData sets it back to
     * false.
     */
    private boolean flagBottom = false;
    /**
     * The page request in flight, or null. Scroll paging waits for it, and an answer to any other
     * request, one that initData has replaced, is dropped.
     */
    private Call<ResponseDTO<PageDTO<FollowerDTO>>> pending;
    private SwipeRefreshLayout swipe;
    private TextView noResult;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void getData() {
        HashMap<String, Object> params = new HashMap<>();
        // Type 2 selects this list. The same values go into the signed map and are also passed as
        // separate call arguments.
        params.put("userId", SPStaticUtils.getInt("userId"));
        params.put("page", page);
        params.put("pageSize", pageSize);
        params.put("type", 2);
        params = ApiUtils.buildSignedParams(params, SPStaticUtils.getInt("userId"));
        Call<ResponseDTO<PageDTO<FollowerDTO>>> call = request.getFollowers(params, SPStaticUtils.getInt("userId"), page, pageSize, 2);
        // Stored before enqueue so each callback can tell whether it still belongs to the latest
        // request.
        pending = call;
        call.enqueue(new Callback<ResponseDTO<PageDTO<FollowerDTO>>>() {
            @Override
            public void onResponse(@NonNull Call<ResponseDTO<PageDTO<FollowerDTO>>> call,
                                   @NonNull Response<ResponseDTO<PageDTO<FollowerDTO>>> response) {
                // Replies from a replaced request stop here, before they could add rows to a list
                // a refresh has cleared.
                if (call != pending) return;
                pending = null;
                if (response.code() == 200) {
                    ResponseDTO<PageDTO<FollowerDTO>> res = response.body();
                    if (res!=null && res.getData()!=null && res.getData().getItems()!=null && res.getData().getItems().size()>0) {
                        dataset.addAll(res.getData().getItems());
                        mAdapter.notifyDataSetChanged();
                        // Fewer rows than pageSize, for example 3 of 10, marks the last page and
                        // ends scroll paging.
                        if (res.getData().getItems().size() < pageSize) {
                            flagBottom = true;
                        }
                    }
                } else {
                    ApiUtils.showToast("未获取到数据，请稍后重试");
                    // On a non-200 status, page steps back so the next scroll asks for the same
                    // page again. Page 1 is never lowered.
                    if (page > 1) page--;
                }
                // The views follow the dataset as a whole, so an empty reply after earlier pages
                // still shows the list.
                if (dataset.size() > 0) {
                    noResult.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    noResult.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                // The spinner is stopped for both pull-started and scroll-started requests.
                if (swipe.isRefreshing()) {
                    swipe.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseDTO<PageDTO<FollowerDTO>>> call, @NonNull Throwable t) {
                if (call != pending) return;
                pending = null;
                // The failed page is asked for again on the next scroll; loaded rows stay.
                if (page > 1) page--;
                // Only an empty list switches to the no-result view. Loaded rows are left showing.
                if (dataset.isEmpty()) {
                    noResult.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                if (swipe.isRefreshing()) {
                    swipe.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Clears the state before fetching, so page 1 replaces the old rows rather than being appended
     * to them.
     */
    private void initData() {
        page = 1;
        flagBottom = false;
        dataset.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fan_invalid, parent, false);
        swipe = rootView.findViewById(R.id.swipe);
        // A pull runs initData. Its new request replaces pending, so any older reply is ignored.
        swipe.setOnRefreshListener(this::initData);
        recyclerView = rootView.findViewById(R.id.list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new FanAdapter(dataset, getActivity(),2);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {}

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    // Refreshed on each scroll state change, so the idle check uses the position
                    // at rest.
                    lastVisibleItem = ((LinearLayoutManager)layoutManager).findLastVisibleItemPosition();
                }
                // Load the next page once scrolling stops near the end of the list
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // With 10 rows, a last visible position of 8 meets 8 + 2 >= 10 and loads page
                    // 2, while 7 does not. Position 0 never triggers. A request in flight blocks
                    // another one.
                    if (!flagBottom && pending == null &&
                            lastVisibleItem > 0 &&
                            (lastVisibleItem + 2) >= mAdapter.getItemCount()) {
                        page++;
                        getData();
                    }
                }
            }
        });
        noResult = rootView.findViewById(R.id.no_result);
        // Each view creation restarts from page 1 with an empty list.
        initData();
        return rootView;
    }

    public static FanInvalidFragment newInstance() {
        FanInvalidFragment fragment = new FanInvalidFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

}
