/*
 * Lets the user paste a product or coupon link, sends it to the server as a search, and shows the
 * returned goods item with its commission text and short link. onCreateView builds the views and
 * wires four buttons: search, copy text, paste and copy link. Search first checks whether the text
 * needs authorization for the "tbLabel" platforms and stops there if it does. Otherwise it clears
 * dataset and posts a SearchDTO through the inherited request. The callback then fills dataset,
 * the text box and the link field, or shows the no-result view. dataset is shared by reference
 * with GoodsListAdapter, so each change to it is followed by notifyDataSetChanged.
 */
package cn.rentero.quan.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b7.e_2;

import cn.rentero.quan.AppApplication;
import cn.rentero.quan.R;
import cn.rentero.quan.dto.GoodsDTO;
import cn.rentero.quan.dto.ResponseDTO;
import cn.rentero.quan.dto.SearchDTO;
import cn.rentero.quan.util.ApiUtils;

import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ClipboardUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SpreadFragment extends BaseFragment {

    /**
     * Shared with mAdapter. After a successful search it holds at most one item, because only
     * body.getData() is ever added.
     */
    private final List<GoodsDTO> dataset = new ArrayList<>();
    /**
     * Captured in onCreateView and used later by the response callback to build dialogs and start
     * OutActivity.
     */
    Activity activity;
    private EditText etContent;
    private TextView tvCopy;
    private TextView tvPaste;
    private TextView tvSearch;
    private TextView tvCopyLink;
    private TextView tvCopyLinkValue;
    private GoodsListAdapter mAdapter;
    private RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView searchResult;
    TextView line;
    private TextView noResult;

    public SpreadFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle is empty; this fragment takes no parameters.
     */
    public static SpreadFragment newInstance() {
        SpreadFragment fragment = new SpreadFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_spread, container, false);
        activity = getActivity();
        etContent = view.findViewById(R.id.content);

        // Integer division truncates before the multiply. On a 1080 px screen the height is
        // 1080/15 = 72, then 72*5 = 360 px; a 1094 px screen also gives 360, because 1094/15
        // truncates to 72.
        etContent.getLayoutParams().height = ScreenUtils.getScreenWidth()/15*5;
        SpannableString hint = new SpannableString("贴入商品链接或优惠券链接，一键搜优惠券和返利，支持京东、淘宝、拼多多");
        // The true flag makes 13 a dp size. The span covers the whole hint string, so every hint
        // character is drawn at that size.
        hint.setSpan(new AbsoluteSizeSpan(13, true), 0, hint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        etContent.setHint(hint);
        searchResult = view.findViewById(R.id.search_result);
        line = view.findViewById(R.id.line);
        noResult = view.findViewById(R.id.no_result);
        progressBar = view.findViewById(R.id.spin_kit);
        progressBar.setIndeterminateDrawable(new e_2());

        tvSearch = view.findViewById(R.id.search);
        tvSearch.setOnClickListener(v -> {
            String text = etContent.getText().toString();
            // relationId shorter than 10 characters, including the empty default, is treated as
            // unauthorized. In that case the text is scanned for any configured label keyword.
            String relationId = SPStaticUtils.getString("relationId", "");
            boolean isTb = false;
            // Without a relation id, Taobao links require authorization first
            if(relationId.length()<10) {
                // Spaces are removed before splitting, so a stored label of "a, b" becomes the
                // keywords "a" and "b".
                String[] keywords = SPStaticUtils.getString("tbLabel", "").replace(" ","").split(",");

                for (String key : keywords) {
                    // An unset label splits into one empty keyword, which matches no link.
                    if (!key.isEmpty() && text.contains(key)) {
                        isTb = true;
                        break;
                    }
                }
            }
            // Returning here skips the search. The request only goes out when relationId has at
            // least 10 characters or no keyword appears in the text.
            if(isTb) {
                AlertDialog d = new AlertDialog.Builder(activity, R.style.QuanAlertDialog)
                        .setTitle("")
                        .setMessage("根据淘宝要求，您需要授权后才能正常转链、返利")
                        .setPositiveButton("授权", (dialog, w) -> AppApplication.getInstance().startTaobaoAuth(getActivity(), 0))
                        .setNegativeButton("取消", (dialog, w) -> dialog.dismiss())
                        .create();
                d.show();
                // AlertDialog creates its buttons during show(), so their colors can only be set
                // after it.
                d.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, R.color.primaryColor));
                d.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(activity, R.color.secondaryTextColor));
                return;
            }
            noResult.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            // The search button stays disabled until onResponse or onFailure re-enables it, so
            // taps made while a request is pending start no second request.
            v.setClickable(false);
            // The old result is removed before the request, so it is not shown while the new one
            // loads.
            dataset.clear();
            mAdapter.notifyDataSetChanged();
            SearchDTO searchDTO = new SearchDTO();
            searchDTO.setKeyword(text);
            searchDTO.setUserId(SPStaticUtils.getInt("userId"));
            // The signed parameters come from the DTO's field map plus the stored userId, and the
            // DTO itself is passed as well.
            request.searchGoods(ApiUtils.buildSignedParams(ApiUtils.toFieldMap(searchDTO), SPStaticUtils.getInt("userId")), searchDTO).enqueue(new Callback<ResponseDTO<GoodsDTO>>() {
                @Override
                public void onResponse(@NonNull Call<ResponseDTO<GoodsDTO>> call, @NonNull Response<ResponseDTO<GoodsDTO>> response) {
                    // Both callbacks show the result header and restore the button and spinner
                    // before deciding what to display.
                    searchResult.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                    v.setClickable(true);
                    progressBar.setVisibility(View.GONE);
                    // Any status other than 200 shows the no-result view. The list is already
                    // empty from the clear before the request.
                    if(response.code() == 200){
                        dataset.clear();
                        ResponseDTO<GoodsDTO> body = response.body();
                        if(body != null && body.getData() != null){
                            if("3".equals(body.getData().getSource()) ){
                                // The confirmation dialog appears only when auth is present and is
                                // neither "1" nor "-1", and authAndroid is a non-empty link. For
                                // example, auth "0" with a link shows it, while auth "1" never
                                // does.
                                if(body.getData().getAuth()!=null && !"1".equals(body.getData().getAuth()) && !"-1".equals(body.getData().getAuth()) && body.getData().getAuthAndroid()!=null && body.getData().getAuthAndroid().length()>0){
                                    AlertDialog d = new AlertDialog.Builder(activity,R.style.QuanAlertDialog)
                                            .setTitle("")
                                            .setMessage("根据拼多多官方要求，买家需确认后继续使用")
                                            .setPositiveButton("授权", (dialog, w) -> {
                                                Intent intent = new Intent(activity, OutActivity.class);
                                                // body is captured by the lambda, so the button
                                                // opens the link from this same response.
                                                intent.putExtra("url", body.getData().getAuthAndroid());
                                                activity.startActivity(intent);
                                            })
                                            .setNegativeButton("取消", (dialog, w) -> dialog.dismiss())
                                            .create();
                                    d.show();
                                    d.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, R.color.primaryColor));
                                    d.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(activity, R.color.secondaryTextColor));
                                }
                                // This check is independent of the one above, so one source "3"
                                // response can open both dialogs.
                                if(body.getData().getPddCompareStatus() != null && body.getData().getPddCompareStatus().equals("1")){
                                    AlertDialog d = new AlertDialog.Builder(activity,R.style.QuanAlertDialog)
                                            .setTitle("")
                                            .setMessage("该商品被拼多多认定为比价商品，不会获得返利，解决请查看帮助")
                                            .setPositiveButton("前往", (dialog, w) -> {
                                                Intent intent = new Intent(activity, OutActivity.class);
                                                intent.putExtra("url", "https://www.shop.example/help.html#pddrdwbjsp");
                                                activity.startActivity(intent);
                                            })
                                            .setNegativeButton("取消", (dialog, w) -> dialog.dismiss())
                                            .create();
                                    d.show();
                                    d.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, R.color.primaryColor));
                                    d.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(activity, R.color.secondaryTextColor));
                                }
                            }
                            // A missing skuName counts as no result even when other data came
                            // back. Source "2" also calls ClipboardUtils.clear() before listing.
                            if(body.getData().getSkuName() != null){
                                if("2".equals(body.getData().getSource())) {
                                    ClipboardUtils.clear();
                                }
                                dataset.add(body.getData());
                                // The pasted link is replaced by the returned commission text, so
                                // the copy button then copies that text rather than the original
                                // input.
                                etContent.setText(body.getData().getCommisionText());
                                // The copy-link button copies whatever this field holds, which is
                                // the short link from the latest successful result.
                                tvCopyLinkValue.setText(body.getData().getShortLink());
                                mAdapter.notifyDataSetChanged();
                                noResult.setVisibility(View.INVISIBLE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                noResult.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.INVISIBLE);
                            }
                        }else {
                            noResult.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.INVISIBLE);
                        }
                    }else {
                        noResult.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseDTO<GoodsDTO>> call, @NonNull Throwable t) {
                    // A network failure takes the same path as no result and restores the button.
                    searchResult.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                    v.setClickable(true);
                    progressBar.setVisibility(View.GONE);
                    noResult.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                }
            });
        });
        tvCopy = view.findViewById(R.id.copy);
        tvCopy.setOnClickListener(v -> {
            // Clickable is restored before the handler returns, so the button is never left
            // disabled.
            v.setClickable(false);
            ClipboardUtils.copyText(etContent.getText());
            ApiUtils.showToastAlt("已复制");
            v.setClickable(true);
        });
        tvPaste = view.findViewById(R.id.paste);
        tvPaste.setOnClickListener(v -> {
            v.setClickable(false);
            // Paste replaces the whole text box with the clipboard contents instead of inserting
            // at the cursor.
            etContent.setText(ClipboardUtils.getText());
            v.setClickable(true);
        });
        tvCopyLink = view.findViewById(R.id.copy_link);
        tvCopyLinkValue = view.findViewById(R.id.copy_link_value);
        tvCopyLink.setOnClickListener(v -> {
            v.setClickable(false);
            ClipboardUtils.copyText(tvCopyLinkValue.getText());
            ApiUtils.showToastAlt("已复制");
            v.setClickable(true);
        });

        recyclerView = view.findViewById(R.id.list);
        // Two columns, although a search puts at most one item in dataset.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter receives the same dataset list the search fills, along with the shared
        // progress bar.
        mAdapter = new GoodsListAdapter(dataset, getActivity(), progressBar);
        recyclerView.setAdapter(mAdapter);

        return view;
    }
}
