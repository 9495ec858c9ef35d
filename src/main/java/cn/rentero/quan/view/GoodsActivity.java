/*
 * Shows one product's detail page from a GoodsDTO passed as the serializable "dto" extra: an image
 * pager with a page counter, price and name labels, coupon and stats text, and buy and copy
 * buttons. onCreate reads the DTO and finishes the activity at once if it is absent; otherwise it
 * builds the source "2" bottom sheet, fills the views and attaches the click handlers. The source
 * code ("1", "2" or "3") picks the labels and coupon text here, and later picks how openBuyLink
 * opens the purchase. The fields keep the DTO, views and sheet so that handlers running after
 * onCreate can reach them.
 */
package cn.rentero.quan.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import cn.rentero.quan.BaseActivity;
import cn.rentero.quan.R;
import cn.rentero.quan.dto.GoodsDTO;
import cn.rentero.quan.util.ApiUtils;

import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.BarUtils;
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class GoodsActivity extends BaseActivity {

    /**
     * Assigned once in onCreate and read by every click handler; when it is null the activity
     * finishes before any handler is attached.
     */
    public GoodsDTO goods;
    /**
     * Passed as is to the web view service when a source "1" product is bought.
     */
    public KeplerAttachParameter keplerAttachParam = new KeplerAttachParameter();
    public BottomSheetJdFragment jdSheet;
    /**
     * Built in onCreate and shown from openBuyLink for source "2" products.
     */
    public BottomSheetTbFragment tbSheet;
    public BottomSheetPddFragment pddSheet;
    public ExecutorService executorService;

    public ViewPager2 vp;
    public TextView pageNo;
    public ImageButton back;
    public TextView price, priceDot, name, shopName, coupon, comment, goodCommentShare, orderCount, fanli, copyLinkText;
    public TextView copyBtn, copyLinkBtn;
    public TextView buyButton, wu, commissionText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods);
        // Light status bar mode, plus top padding equal to the status bar height, keeps the
        // content from being drawn under the status bar.
        BarUtils.setStatusBarLightMode(this, true);
        ConstraintLayout cl = findViewById(R.id.container);
        cl.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0);
        goods = (GoodsDTO) getIntent().getSerializableExtra("dto");
        // The return matters because finish() does not stop this method, and every later line
        // reads goods.
        if (goods == null) {
            ApiUtils.showToast("商品信息错误，请重新搜索");
            finish();
            return;
        }
        this.tbSheet = new BottomSheetTbFragment(this, goods);

        // The adapter gets a copy of the image list; a null or empty list leaves it empty, so the
        // pager has no pages and the counter reads "1 / 0".
        final ArrayList<String> imgs = new ArrayList<>();
        if (goods.getImageList() != null && goods.getImageList().size() > 0) {
            imgs.addAll(goods.getImageList());
        }

        vp = findViewById(R.id.view_pager);
        PicAdapter picAdapter = new PicAdapter(this, imgs);
        vp.setAdapter(picAdapter);
        // The callback reads pageNo, which is assigned a few lines below; scroll events come from
        // layout and touches after onCreate returns. position is the page whose left edge is
        // showing, so dragging from page 3 toward page 4 of 5 still shows "3 / 5".
        vp.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                pageNo.setText((position + 1) + " / " + imgs.size());
            }
        });
        pageNo = findViewById(R.id.page_no);
        pageNo.setText("1 / " + imgs.size());
        back = findViewById(R.id.back);
        back.setOnClickListener(this::onBackClick);
        price = findViewById(R.id.price_main);
        priceDot = findViewById(R.id.price_dot);
        name = findViewById(R.id.name);
        shopName = findViewById(R.id.shop_name);
        coupon = findViewById(R.id.coupon);
        wu = findViewById(R.id.wu);
        commissionText = findViewById(R.id.commission_text);
        comment = findViewById(R.id.comments);
        goodCommentShare = findViewById(R.id.comment_share);
        orderCount = findViewById(R.id.order_count);
        fanli = findViewById(R.id.fanli);
        copyLinkText = findViewById(R.id.copy_link_value);

        buyButton = findViewById(R.id.buy);
        buyButton.setOnClickListener(this::onBuyClick);

        // The price comes split into two parts: a main part of "19" and a dot part of "90" display
        // as 19 and .90.
        price.setText(goods.getPriceMain());
        priceDot.setText("." + goods.getPriceDot());
        name.setText(goods.getSkuName());
        shopName.setText(goods.getShopName());

        commissionText.setText(goods.getCommisionText());
        // Both a null value and the literal text "null" show as "-".
        String comments = goods.getComments() == null || goods.getComments().equals("null") ? "-" : goods.getComments();
        // 来源：1 京东，2 淘宝，3 拼多多
        switch (goods.getSource()) {
            // For each source the coupon view is shown, and "wu" hidden, only when coupon text
            // exists; otherwise both keep their layout state, and an unknown source leaves the
            // label unset.
            case "2":
                comment.setText("30天销量 " + comments);
                if (goods.getCouponInfo() != null && goods.getCouponInfo().length() > 0) {
                    coupon.setText(goods.getCouponInfo());
                    coupon.setVisibility(View.VISIBLE);
                    wu.setVisibility(View.INVISIBLE);
                }
                break;
            case "1":
                comment.setText("商品评论 " + comments);
                // Source "1" builds its coupon from quota and discount, and both must be
                // non-empty: quota 99 and discount 10 give "满 99 减 10".
                if (goods.getQuota() != null && goods.getQuota().length() > 0 &&
                        goods.getDiscount() != null && goods.getDiscount().length() > 0) {
                    coupon.setText("满 " + goods.getQuota() + " 减 " + goods.getDiscount());
                    coupon.setVisibility(View.VISIBLE);
                    wu.setVisibility(View.INVISIBLE);
                }
                break;
            case "3":
                comment.setText("已售件数 " + comments);
                if (goods.getCouponInfo() != null && goods.getCouponInfo().length() > 0) {
                    coupon.setText(goods.getCouponInfo());
                    coupon.setVisibility(View.VISIBLE);
                    wu.setVisibility(View.INVISIBLE);
                }
                break;
        }

        goodCommentShare.setText("好评率 " + (goods.getGoodCommentsShare() == null ? "-" : goods.getGoodCommentsShare()));
        orderCount.setText("30天引单量 " + (goods.getInOrderCount30Days() == null ? "-" : goods.getInOrderCount30Days()));
        fanli.setText("返利 ￥" + goods.getCouponCommision());
        copyLinkText.setText(goods.getShortLink());
        copyBtn = findViewById(R.id.copy);
        copyLinkBtn = findViewById(R.id.copy_link);
        copyBtn.setOnClickListener(this::copyCommissionText);
        copyLinkBtn.setOnClickListener(this::copyLink);
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * The view is unclickable only while openBuyLink runs; it becomes clickable again as soon as
     * that call returns.
     */
    private void onBuyClick(View v) {
        v.setClickable(false);
        openBuyLink(goods.getSource());
        v.setClickable(true);
    }

    /**
     * "1" opens the buy link in the Kepler web view with keplerAttachParam; "2" shows tbSheet; "3"
     * starts OutActivity with the short link, not the buy link, as "url". The intent is used only
     * by the "3" branch, and any other source does nothing.
     */
    public final void openBuyLink(String source) {
        Intent intent = new Intent(this, OutActivity.class);
        switch (source) {
            case "1":
                KeplerApiManager.getWebViewService().openAppWebViewPage(this, goods.getBuyLink(), keplerAttachParam,
                        new OpenAppAction() {
                            @Override
                            public void onStatus(int status, String url) {
                            }
                        });
                break;
            case "2":
                // The "Dialog" tag check keeps repeated taps from adding a second sheet while one
                // is still attached.
                if (getSupportFragmentManager().findFragmentByTag("Dialog") == null) {
                    tbSheet.show(getSupportFragmentManager(), "Dialog");
                }
                break;
            case "3":
                intent.putExtra("url", goods.getShortLink());
                startActivity(intent);
        }
    }

    /**
     * Copies the text currently displayed, which onCreate set from getCommisionText, rather than
     * reading the DTO again.
     */
    public final void copyCommissionText(View v) {
        v.setClickable(false);
        ClipboardUtils.copyText(commissionText.getText());
        ApiUtils.showToastAlt("已复制");
        v.setClickable(true);
    }

    /**
     * Copies the short link as displayed in copyLinkText.
     */
    public final void copyLink(View v) {
        v.setClickable(false);
        ClipboardUtils.copyText(copyLinkText.getText());
        ApiUtils.showToastAlt("已复制");
        v.setClickable(true);
    }
}
