/*
 * Tests the goods detail screen and its purchase sheets on items that the server's search returns
 * for user 1. Each test fetches a GoodsDTO through the app's Retrofit service and starts
 * GoodsActivity with it as the "dto" extra. It then checks the shown fields, the clipboard, the
 * started intents and the sheets. Sheets are shown on the activity's fragment manager and awaited
 * with waitFor, because their transactions run on the main looper.
 */
package cn.rentero.quan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import cn.rentero.quan.AppApplication;
import cn.rentero.quan.AppTest;
import cn.rentero.quan.R;
import cn.rentero.quan.dto.GoodsDTO;
import cn.rentero.quan.dto.SearchDTO;
import cn.rentero.quan.util.ApiUtils;

import com.blankj.utilcode.util.ClipboardUtils;

import java.io.IOException;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The goods detail and the JD and PDD bottom sheets, on items the server finds. */
public class GoodsTest extends AppTest {

    /** The item the server's search finds for user 1 (Taobao authorized first). */
    private GoodsDTO goods(String text) throws IOException {
        // Only opening and closing the stream matters: the request itself authorizes user 1 on the
        // server.
        new URL(server.url("/quan/tb/auth?userId=1")).openStream().close();
        SearchDTO s = new SearchDTO();
        s.setKeyword(text);
        s.setUserId(1);
        // execute runs the search on the test thread, so no looper is needed; the fields of s are
        // signed as user 1.
        return AppApplication.getInstance().request()
                .searchGoods(ApiUtils.buildSignedParams(ApiUtils.toFieldMap(s), 1), s).execute().body().getData();
    }

    private static ActivityController<GoodsActivity> detail(GoodsDTO dto) {
        return Robolectric.buildActivity(GoodsActivity.class, new Intent().putExtra("dto", dto)).setup();
    }

    private static Intent next(GoodsActivity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Shows the sheet the way the detail screen does and returns its view. */
    private static View show(GoodsActivity a, DialogFragment sheet) {
        sheet.show(a.getSupportFragmentManager(), "sheet");
        // show only commits a transaction; the view exists once the looper has run it.
        waitFor(() -> sheet.getView() != null);
        return sheet.getView();
    }

    /** Taps the view and checks that the sheet closed. */
    private static void tapCloses(GoodsActivity a, View button) {
        button.performClick();
        // The sheet counts as closed once no fragment carries its tag.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("sheet") == null);
    }

    /** Re-creates the screen as on rotation: the shown sheet, made again without its goods, closes. */
    private static void rotateClosesSheet(ActivityController<GoodsActivity> c, String tag) {
        c.recreate();
        // The lookup goes to the new activity's fragment manager, because c.get() returns the
        // rebuilt one.
        waitFor(() -> c.get().getSupportFragmentManager().findFragmentByTag(tag) == null);
    }

    @Test
    public void detailShowsJdItemCopiesAndBuysThroughKepler() throws IOException {
        GoodsDTO dto = goods("https://item.jd.com/100012043978.html");
        try (ActivityController<GoodsActivity> c = detail(dto)) {
            GoodsActivity a = c.get();
            // This item has two pictures, so the pager has two pages and the counter starts at 1 /
            // 2.
            assertEquals(2, a.vp.getAdapter().getItemCount());
            assertEquals("1 / 2", a.pageNo.getText().toString());
            // The price is split at the decimal point, so 89.00 shows as 89 and .00.
            assertEquals("89", a.price.getText().toString());
            assertEquals(".00", a.priceDot.getText().toString());
            assertEquals("无线静音鼠标 M330", a.name.getText().toString());
            assertEquals("数码优选自营店", a.shopName.getText().toString());
            assertEquals("商品评论 20万+", a.comment.getText().toString());
            assertEquals("满 99 减 10", a.coupon.getText().toString());
            assertTrue(a.coupon.isShown());
            a.copyBtn.performClick();
            // The copy button puts the DTO's commission text on the clipboard and shows a toast.
            assertEquals(dto.getCommisionText(), ClipboardUtils.getText().toString());
            assertEquals("已复制", ShadowToast.getTextOfLatestToast());
            a.copyLinkBtn.performClick();
            // The link button copies the item's short link instead.
            assertEquals("https://u.jd.com/abc123", ClipboardUtils.getText().toString());
            a.buyButton.performClick();
            Intent next = next(a);
            // Buying opens the item address as a plain VIEW intent rather than a screen of the
            // app.
            assertEquals(Intent.ACTION_VIEW, next.getAction());
            assertEquals("https://item.jd.com/100012043978.html", next.getDataString());
        }
    }

    @Test
    public void labelsAndCouponFollowSource() throws IOException {
        // The label before the count and the coupon wording change with the item's source; this
        // item has three pictures.
        try (ActivityController<GoodsActivity> c = detail(goods("https://m.tb.cn/h.Ux3kQ2"))) {
            assertEquals("30天销量 1.5万", c.get().comment.getText().toString());
            assertEquals("满139元减10元", c.get().coupon.getText().toString());
            assertEquals("1 / 3", c.get().pageNo.getText().toString());
        }
        try (ActivityController<GoodsActivity> c = detail(goods("https://p.pinduoduo.com/pdd222"))) {
            assertEquals("已售件数 5000+", c.get().comment.getText().toString());
            assertEquals("3元券", c.get().coupon.getText().toString());
        }
    }

    @Test
    public void taobaoBuyShowsOneSheetWhoseButtonsOpenBaichuan() throws IOException {
        GoodsDTO dto = goods("https://m.tb.cn/h.Ux3kQ2");
        try (ActivityController<GoodsActivity> c = detail(dto)) {
            GoodsActivity a = c.get();
            for (int button : new int[]{R.id.tb, R.id.tmall}) {
                a.buyButton.performClick();
                waitFor(() -> a.tbSheet.getView() != null);
                // A second tap while the sheet is up must not add another sheet; the count below
                // checks that there is only one.
                a.buyButton.performClick();
                waitFor(() -> true);
                assertEquals(1, a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BottomSheetTbFragment).count());
                // Each button of the sheet opens the Android buy link as a VIEW intent.
                a.tbSheet.getView().findViewById(button).performClick();
                Intent next = next(a);
                assertEquals(Intent.ACTION_VIEW, next.getAction());
                assertEquals(dto.getBuyLinkAndroid(), next.getDataString());
                // The sheet, tagged Dialog, must be gone before the loop taps buy again.
                waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("Dialog") == null);
            }
            a.buyButton.performClick();
            // The loop ends with the sheet up, so recreation is checked while it shows.
            rotateClosesSheet(c, "Dialog");
        }
    }

    @Test
    public void pddBuyOpensShortLink() throws IOException {
        try (ActivityController<GoodsActivity> c = detail(goods("https://p.pinduoduo.com/pdd222"))) {
            c.get().buyButton.performClick();
            Intent next = next(c.get());
            // This source opens the short link in OutActivity instead of a VIEW intent.
            assertEquals(OutActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("https://p.pinduoduo.com/pdd222", next.getStringExtra("url"));
        }
    }

    @Test
    public void missingItemToastsAndCloses() {
        // Without a dto extra the screen shows a toast and finishes during setup.
        try (ActivityController<GoodsActivity> c = Robolectric.buildActivity(GoodsActivity.class).setup()) {
            assertEquals("商品信息错误，请重新搜索", ShadowToast.getTextOfLatestToast());
            assertTrue(c.get().isFinishing());
        }
    }

    @Test
    public void jdSheetOpensWebOrTellsAppIsMissing() throws IOException {
        GoodsDTO dto = goods("https://item.jd.com/100012043978.html");
        try (ActivityController<GoodsActivity> c = detail(dto)) {
            GoodsActivity a = c.get();
            // The web button closes the sheet and opens the buy link in OutActivity.
            tapCloses(a, show(a, new BottomSheetJdFragment(a, dto)).findViewById(R.id.web));
            Intent next = next(a);
            assertEquals(OutActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(dto.getBuyLink(), next.getStringExtra("url"));
            View sheet = show(a, new BottomSheetJdFragment(a, dto));
            // The app is not installed in the test environment, so the app button only shows a
            // toast and starts nothing.
            sheet.findViewById(R.id.app).performClick();
            assertEquals("您没有安装京东App", ShadowToast.getTextOfLatestToast());
            assertNull(next(a));
            // Cancel closes the sheet without starting anything.
            tapCloses(a, sheet.findViewById(R.id.cancel));
            show(a, new BottomSheetJdFragment(a, dto));
            rotateClosesSheet(c, "sheet");
        }
    }

    @Test
    public void pddSheetButtonsOpenShortLink() throws IOException {
        GoodsDTO dto = goods("https://p.pinduoduo.com/pdd222");
        try (ActivityController<GoodsActivity> c = detail(dto)) {
            GoodsActivity a = c.get();
            for (int button : new int[]{R.id.app, R.id.web}) {
                tapCloses(a, show(a, new BottomSheetPddFragment(a, dto)).findViewById(button));
                // Both the app and the web button pass the same short link as the url extra.
                assertEquals("https://p.pinduoduo.com/pdd222", next(a).getStringExtra("url"));
            }
            tapCloses(a, show(a, new BottomSheetPddFragment(a, dto)).findViewById(R.id.cancel));
            // Cancel starts nothing.
            assertNull(next(a));
            show(a, new BottomSheetPddFragment(a, dto));
            rotateClosesSheet(c, "sheet");
        }
    }
}
