/*
 * Builds the account screen. It inflates the layout, links each row to an activity or web page,
 * and fills the nickname, invite code, fee amounts and banner from stored values and signed
 * network calls. Every request passes its parameters through ApiUtils.buildSignedParams with the
 * stored userId and is enqueued asynchronously. The banner needs HTTP 200 before it changes
 * anything, and the order and cash-out calls also need response code 2000. Each request that
 * writes to a view is sent only after onCreateView has looked that view up. When the fragment is
 * shown again it re-reads stored state and refetches user and order data, and a successful
 * cash-out records the day so the button stays marked as done.
 */
package cn.rentero.quan.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import cn.hutool.core.date.LocalDateTimeUtil;
import cn.rentero.quan.AppApplication;
import cn.rentero.quan.R;
import cn.rentero.quan.banner.DataBean;
import cn.rentero.quan.banner.MyBannerAdapter;
import cn.rentero.quan.dto.BannerDTO;
import cn.rentero.quan.dto.OrderInfoDTO;
import cn.rentero.quan.dto.ResponseDTO;
import cn.rentero.quan.util.ApiUtils;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ClipboardUtils;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import java.net.HttpURLConnection;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFragment extends BaseFragment {

    private ConstraintLayout profile;

    /**
     * These views are written by the network callbacks and by onHiddenChanged, and they stay null
     * until onCreateView assigns them.
     */
    TextView nickname, cashout, estimateFee, totalFee, profileInviteValue, profileInviteCopy;

    ImageView helpCashout, helpInvite;

    ConstraintLayout estimateArea, totalArea, invite, auth, systemSetting;

    private ConstraintLayout order, contact;

    Banner banner;

    /**
     * Gives the fragment an empty arguments bundle, so getArguments() returns a non-null bundle
     * even though no values are passed.
     */
    public static MyFragment newInstance() {
        MyFragment fragment = new MyFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Asks the application to refresh the user record, then at once shows whatever nickname and
     * invite code are stored at that point. A missing nickname shows "用户" and a missing code shows
     * an empty string.
     */
    private void getUserInfo() {
        AppApplication.getInstance().refreshUserInfo();
        nickname.setText(SPStaticUtils.getString("nickname", "用户"));
        profileInviteValue.setText(SPStaticUtils.getString("inviteCode", ""));
    }

    /**
     * Returns a new listener on each call, and both the estimate area and the order row open the
     * order list through it.
     */
    private View.OnClickListener orderListener() {
        return (l) -> {
            Intent intent = new Intent(getActivity(), OrderActivity.class);
            startActivity(intent);
        };
    }

    private View.OnClickListener balanceListener() {
        return (l) -> {
            Intent intent = new Intent(getActivity(), BalanceActivity.class);
            startActivity(intent);
        };
    }

    /**
     * Fetches the estimated fee and balance for the stored userId, which is sent both inside the
     * signed map and as its own argument.
     */
    private void getOrderInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", SPStaticUtils.getInt("userId"));

        final Call<ResponseDTO<OrderInfoDTO>> call = request.getOrderInfo(
                ApiUtils.buildSignedParams(params, SPStaticUtils.getInt("userId")),
                SPStaticUtils.getInt("userId")
        );

        call.enqueue(new Callback<ResponseDTO<OrderInfoDTO>>() {
            @Override
            public void onResponse(@NonNull Call<ResponseDTO<OrderInfoDTO>> call, @NonNull Response<ResponseDTO<OrderInfoDTO>> response) {
                // Only status 200 with response code 2000 and non-null data updates the two
                // amounts. Every other status, code or empty body falls through and leaves the
                // text unchanged.
                switch (response.code()) {
                    case HttpURLConnection.HTTP_OK:
                        ResponseDTO<OrderInfoDTO> responseDTO = response.body();
                        if (responseDTO == null || responseDTO.getCode() != 2000 || responseDTO.getData() == null) {
                            break;
                        }
                        estimateFee.setText(responseDTO.getData().getEstimateFee());
                        totalFee.setText(responseDTO.getData().getBalance());
                        break;
                }
            }

            // A network failure is ignored, so the previous amounts stay on screen.
            @Override
            public void onFailure(@NonNull Call<ResponseDTO<OrderInfoDTO>> call, @NonNull Throwable t) {
            }
        });

    }

    /**
     * Static entry point so code holding a MyFragment reference, such as the cash-out callback,
     * can refetch the amounts.
     */
    public static void refreshOrderInfo(MyFragment myFragment) {
        myFragment.getOrderInfo();
    }

    /**
     * Requests the banners for one position, sending the position in the signed map and as the
     * call argument. A new list is built on each call and handed to useBanner once the whole
     * response has been copied.
     */
    public void getBanner(int relativeId) {
        final List<DataBean> dataList = new ArrayList<>();

        Map<String, Object> params = new HashMap<>();
        params.put("position", relativeId);

        final Call<ResponseDTO<List<BannerDTO>>> call = request.getBannerList(
                ApiUtils.buildSignedParams(params, SPStaticUtils.getInt("userId")),
                relativeId
        );

        call.enqueue(new Callback<ResponseDTO<List<BannerDTO>>>() {
            @Override
            public void onResponse(@NonNull Call<ResponseDTO<List<BannerDTO>>> call, @NonNull Response<ResponseDTO<List<BannerDTO>>> response) {
                // A screen closed before the answer has no activity left to build the banner in.
                if (!isAdded()) {
                    return;
                }
                // The banner is shown only when the status is 200 and the body holds at least one
                // item. An empty list, missing data or any other status hides it, and so does a
                // network failure below.
                if (response.code() == HttpURLConnection.HTTP_OK && response.body() != null && response.body().getData() != null && response.body().getData().size() > 0) {
                    for (BannerDTO bannerDTO : response.body().getData()) {
                        DataBean dataBean = new DataBean();
                        dataBean.setImageUrl(bannerDTO.getImageUrl());
                        // The DataBean title field carries the redirect URL, not a display title.
                        dataBean.setTitle(bannerDTO.getRedirectUrl());
                        dataList.add(dataBean);
                    }
                    useBanner(dataList);
                    banner.setVisibility(View.VISIBLE);
                } else {
                    banner.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseDTO<List<BannerDTO>>> call, @NonNull Throwable t) {
                banner.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container, because the fragment manager adds the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_my, container, false);

        profile = view.findViewById(R.id.cl_profile);
        profile.setOnClickListener((l) -> {
            Intent intent = new Intent(getActivity(), ProfileActivity.class);
            startActivity(intent);
        });

        nickname = view.findViewById(R.id.nickname);

        profileInviteValue = view.findViewById(R.id.profile_invite_value);
        // The invite code is shown from storage here and set again by getUserInfo at the end of
        // this method.
        profileInviteValue.setText(SPStaticUtils.getString("inviteCode", ""));

        profileInviteCopy = view.findViewById(R.id.profile_invite_copy);
        profileInviteCopy.setOnClickListener((l) -> {
            // Copies the stored invite code rather than the TextView's text, and both read the
            // inviteCode key.
            ClipboardUtils.copyText(SPStaticUtils.getString("inviteCode", ""));
            ApiUtils.showToastAlt("已复制");
        });

        banner = view.findViewById(R.id.banner);

        // 横幅高度按屏幕宽度减去边距后的 10:32 比例计算
        ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
        // Integer division truncates. With a screen width of 1080 and 32dp of 96 pixels, the height
        // is (1080 - 96) * 10 / 32 = 307.
        layoutParams.height = ((ScreenUtils.getScreenWidth() - SizeUtils.dp2px(32)) * 10) / 32;
        banner.setLayoutParams(layoutParams);

        // Position 1 is requested once the banner's height is fixed, and the callback decides
        // whether the banner is visible.
        getBanner(1);

        helpCashout = view.findViewById(R.id.help_cashout);
        helpCashout.setOnClickListener((l) -> {
            Intent intent = new Intent(getActivity(), OutActivity.class);
            intent.putExtra("url", "https://www.app-host.example/cashout.html");
            startActivity(intent);
        });

        cashout = view.findViewById(R.id.cash_out);
        cashout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty androidOpenId, including a missing one read with the empty default,
                // means no payout account is bound. In that case the dialog offers WeChat
                // authorization and no cash-out request is sent.
                if (SPStaticUtils.getString("androidOpenId", "").equals("")) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.QuanAlertDialog)
                            .setTitle("")
                            .setMessage("您尚未绑定收款账号，请先授权使用微信收款")
                            .setPositiveButton("授权", (dialog, which) -> {
                                // Passes null to startWechatAuth, and nothing here resubmits the
                                // cash-out after authorization.
                                AppApplication.getInstance().startWechatAuth(null);
                            })
                            .setNegativeButton("取消", (dialog, which) -> {
                                dialog.dismiss();
                            })
                            .create();
                    alertDialog.show();
                    // The button colors are set after show() because AlertDialog creates its
                    // buttons only when shown, and before that getButton returns null.
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.primaryColor));
                    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));
                } else {
                    Map<String, Object> cashOutParams = new HashMap<>();
                    cashOutParams.put("userId", SPStaticUtils.getInt("userId"));
                    // The source value "a" is sent in the signed map and again as its own
                    // argument.
                    cashOutParams.put("source", "a");
                    final Call<ResponseDTO<Integer>> cashOutCall = request.cashOut(
                            ApiUtils.buildSignedParams(cashOutParams, SPStaticUtils.getInt("userId")),
                            SPStaticUtils.getInt("userId"),
                            "a"
                    );
                    cashOutCall.enqueue(new Callback<ResponseDTO<Integer>>() {
                        @Override
                        public void onResponse(@NonNull Call<ResponseDTO<Integer>> call, @NonNull Response<ResponseDTO<Integer>> response) {
                            switch (response.code()) {
                                case HttpURLConnection.HTTP_OK:
                                    ResponseDTO<Integer> responseDTO = response.body();
                                    if (responseDTO == null || responseDTO.getCode() != 2000 || responseDTO.getData() == null) {
                                        break;
                                    }
                                    // Data 1 or 2 counts as success: the server message is shown,
                                    // the day is recorded, the button is marked done and the
                                    // amounts are refetched. Any other positive value only shows
                                    // the server message, and zero or a negative value shows a
                                    // generic failure toast.
                                    if (responseDTO.getData() == 1 || responseDTO.getData() == 2) {
                                        ApiUtils.showToast(responseDTO.getMessage());
                                        // Stores the userId, an underscore and today's date in
                                        // yyyy-MM-dd form. onHiddenChanged builds the same string,
                                        // so a record from another user or another day does not
                                        // match.
                                        SPStaticUtils.put("cashOutDate", SPStaticUtils.getInt("userId") + "_" + LocalDateTimeUtil.format(LocalDate.now(), "yyyy-MM-dd"));
                                        cashout.setText("今日已提现");
                                        cashout.setTextColor(getResources().getColor(R.color.black_262626));
                                        refreshOrderInfo(MyFragment.this);
                                    } else if (responseDTO.getData() > 0) {
                                        ApiUtils.showToast(responseDTO.getMessage());
                                    } else {
                                        ApiUtils.showToast("申请提现失败，请您稍后重试");
                                    }
                                    break;
                            }
                        }

                        // A network failure shows nothing and leaves the button as it was.
                        @Override
                        public void onFailure(@NonNull Call<ResponseDTO<Integer>> call, @NonNull Throwable t) {
                        }
                    });
                }
            }
        });

        // These views are found before getOrderInfo runs at the end of this method and writes to
        // them.
        estimateFee = view.findViewById(R.id.estimate_fee);
        totalFee = view.findViewById(R.id.total_fee);

        estimateArea = view.findViewById(R.id.estimate_area);
        // The estimate area and the order row share orderListener, while the total area opens the
        // balance screen.
        estimateArea.setOnClickListener(orderListener());

        totalArea = view.findViewById(R.id.total_area);
        totalArea.setOnClickListener(balanceListener());

        order = view.findViewById(R.id.order);
        order.setOnClickListener(orderListener());

        helpInvite = view.findViewById(R.id.help_invite);
        helpInvite.setOnClickListener((l) -> {
            Intent intent = new Intent(getActivity(), OutActivity.class);
            intent.putExtra("url", "https://www.app-host.example/invite.html");
            startActivity(intent);
        });

        invite = view.findViewById(R.id.invite_area);
        invite.setOnClickListener((l) -> {
            Intent intent = new Intent(getActivity(), InviteActivity.class);
            startActivity(intent);
        });

        auth = view.findViewById(R.id.auth);
        auth.setOnClickListener((l) -> {
            Intent intent = new Intent(getActivity(), AuthActivity.class);
            startActivity(intent);
        });

        contact = view.findViewById(R.id.contact);
        contact.setOnClickListener((l) -> {
            Intent intent = new Intent(getActivity(), OutActivity.class);
            intent.putExtra("url", "https://www.app-host.example/contact.html");
            startActivity(intent);
        });

        systemSetting = view.findViewById(R.id.system_setting);
        systemSetting.setOnClickListener((l) -> {
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            startActivity(intent);
        });

        // These calls come last because they write to nickname, profileInviteValue, estimateFee
        // and totalFee, which must already be looked up.
        getUserInfo();
        getOrderInfo();
        return view;
    }

    /**
     * Runs when the fragment is shown or hidden inside its activity. On each show it recomputes
     * the cash-out label and refetches user and order data.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Matches only a record written today for the current userId. With a user id of 42,
            // the stored value must be 42, an underscore and today's formatted date, and anything
            // else shows the tap-to-cash-out label.
            if (SPStaticUtils.getString("cashOutDate").equals(SPStaticUtils.getInt("userId") + "_" + LocalDateTimeUtil.format(LocalDate.now(), "yyyy-MM-dd"))) {
                cashout.setText("今日已提现");
                cashout.setTextColor(getResources().getColor(R.color.black_262626));
            } else {
                cashout.setText("点击提现");
                cashout.setTextColor(getResources().getColor(R.color.primaryColor));
            }
            // This call has no default, and getUserInfo on the next line sets the text again with
            // the "用户" fallback.
            nickname.setText(SPStaticUtils.getString("nickname"));
            getUserInfo();
            getOrderInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the stored nickname without a fallback each time the fragment resumes, which picks
        // up a name saved by NicknameCallback.
        nickname.setText(SPStaticUtils.getString("nickname"));
    }

    /**
     * Creates a new adapter on each call, ties the banner to this fragment's lifecycle and adds a
     * circle indicator. getBanner calls it with the list it has just built.
     */
    public void useBanner(List<DataBean> dataList) {
        banner
                .setAdapter(new MyBannerAdapter(getActivity(), dataList))
                .addBannerLifecycleObserver(this)
                .setIndicator(new CircleIndicator(getActivity()));
    }

}
