/*
 * Drives the spread tab of MainActivity as user 1: pasting, searching, the result grid, the copy
 * buttons, and how each platform's link is handled. JD items open GoodsActivity. Unknown links and
 * a stopped server show the no-result view. Taobao links first ask for authorization through
 * OutActivity and then search with the stored relationId. Some Pinduoduo items add authorization
 * and compare dialogs. Rows of source zero open their buy link. Every test gets a fresh activity
 * in @Before, closed in @After. The helpers treat the search button taking taps again as the end
 * of a search.
 */
package cn.rentero.quan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.rentero.quan.AppTest;
import cn.rentero.quan.R;
import cn.rentero.quan.dto.GoodsDTO;

import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.SPStaticUtils;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The spread tab's search and its result rows, as user 1. */
public class SearchTest extends AppTest {
    private ActivityController<MainActivity> main;
    /**
     * The spread fragment's root view, which every find call searches.
     */
    private View view;

    @Before
    public void startSignedIn() {
        // Stored before the start so the activity comes up signed in as user 1; the Taobao auth
        // URL later carries userId=1.
        SPStaticUtils.put("userId", 1);
        main = MainTest.startMain();
        view = main.get().spreadFragment.getView();
        // A non-empty tbLabel marks the start's background work as done, so no test begins while
        // it is still running.
        waitFor(() -> !SPStaticUtils.getString("tbLabel", "").isEmpty());
    }

    @After
    public void close() {
        main.close();
    }

    /**
     * The return type follows the caller's variable, so asking for the wrong view type fails with
     * a ClassCastException at the call site.
     */
    private <T extends View> T find(int id) {
        return view.findViewById(id);
    }

    /** Types the text, taps search and waits until the button takes taps again. */
    private void search(String text) {
        ((EditText) find(R.id.content)).setText(text);
        find(R.id.search).performClick();
        // Search disables the button while it runs, as foundItemFillsGrid checks right after the
        // click, so clickable again means the result is in.
        waitFor(() -> find(R.id.search).isClickable());
    }

    /** The first row of the grid, once laid out, after checking its platform icon and coupon line. */
    private View row(int icon, String coupon) {
        RecyclerView list = find(R.id.list);
        waitFor(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        // The shadow reports the resource id the drawable was created from, so the platform icon
        // is compared by resource rather than by pixels.
        assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.source)).getDrawable()).getCreatedFromResId());
        assertEquals(coupon, ((TextView) row.findViewById(R.id.coupon)).getText().toString());
        return row;
    }

    /** Taps the dialog's positive button; the dialog handles the tap on the main looper. */
    private static void accept(Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition is already true; the call is there only for the looper work waitFor does
        // while checking, which lets the dialog's click handler run.
        waitFor(() -> true);
    }

    private Intent next() {
        // Each call removes and returns the oldest recorded start, so repeated calls walk through
        // the starts in order; the Pinduoduo test relies on this.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void foundItemFillsGrid() {
        SPStaticUtils.remove("tbLabel"); // as when the start could not read the Taobao keywords
        ClipboardUtils.copyText("好物 https://item.jd.com/100012043978.html");
        find(R.id.paste).performClick();
        assertEquals("好物 https://item.jd.com/100012043978.html", ((EditText) find(R.id.content)).getText().toString());
        find(R.id.search).performClick();
        // Checked synchronously right after the click, before any waiting, to catch the button
        // while the search is still running.
        assertFalse(find(R.id.search).isClickable());
        waitFor(() -> find(R.id.search).isClickable());
        RecyclerView list = find(R.id.list);
        assertEquals(1, list.getAdapter().getItemCount());
        String text = ((EditText) find(R.id.content)).getText().toString();
        // After a hit, the input box is replaced by a share text that starts with the item name
        // and a line break. The copy button must copy exactly this text and show the "已复制" toast.
        assertTrue(text.startsWith("无线静音鼠标 M330\n"));
        assertEquals("https://u.jd.com/abc123", ((TextView) find(R.id.copy_link_value)).getText().toString());
        assertTrue(list.isShown());
        assertFalse(find(R.id.no_result).isShown());
        find(R.id.copy).performClick();
        assertEquals(text, ClipboardUtils.getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        find(R.id.copy_link).performClick();
        assertEquals("https://u.jd.com/abc123", ClipboardUtils.getText().toString());
        // A JD row shows the JD icon and the coupon text. Tapping it passes the whole GoodsDTO to
        // GoodsActivity as the serializable extra "dto".
        row(R.drawable.icon_jd, "满 99 减 10").performClick();
        Intent next = next();
        assertEquals(GoodsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("无线静音鼠标 M330", ((GoodsDTO) next.getSerializableExtra("dto")).getSkuName());
    }

    @Test
    public void unknownLinkOrStoppedServerShowsNoResult() {
        search("https://shop.example/item/1");
        assertTrue(find(R.id.no_result).isShown());
        assertFalse(find(R.id.list).isShown());
        // The same JD link found an item in foundItemFillsGrid. With the server stopped, the
        // failure must end in the no-result view as well.
        server.stop();
        search("https://item.jd.com/100012043978.html");
        assertTrue(find(R.id.no_result).isShown());
        // The spinner must be hidden again after the failed request rather than left running.
        assertFalse(find(R.id.spin_kit).isShown());
    }

    @Test
    public void taobaoLinkAsksForAuthorizationThenFindsItemForTheUser() throws IOException {
        // Dialogs already shown are counted first, so only the ones this test opens are compared.
        int shown = ShadowDialog.getShownDialogs().size();
        ((EditText) find(R.id.content)).setText("https://m.tb.cn/h.Ux3kQ2");
        find(R.id.search).performClick();
        // Without a relationId, the search stops before any request: the button is clickable at
        // once, no spinner shows, and exactly one authorization dialog appears.
        assertTrue(find(R.id.search).isClickable());
        assertFalse(find(R.id.spin_kit).isShown());
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        accept(ShadowDialog.getLatestDialog());
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(OutActivity.class.getName(), next.getComponent().getClassName());
        // Accepting the dialog opens OutActivity on the server's Taobao auth page for user 1.
        assertEquals(server.url("/quan/tb/auth?userId=1"), next.getStringExtra("url"));
        try (ActivityController<OutActivity> page = Robolectric.buildActivity(OutActivity.class, next).setup()) {
            // Fetching the page stands in for the browser visit. After that the test leaves the
            // page through the home item and waits for a relationId to be stored.
            new URL(next.getStringExtra("url")).openStream().close(); // the browser opens the page
            assertTrue(shadowOf(page.get()).clickMenuItem(android.R.id.home));
        }
        // Only the length of the relationId is checked: at least ten characters.
        waitFor(() -> SPStaticUtils.getString("relationId", "").length() >= 10);
        ClipboardUtils.copyText("https://m.tb.cn/h.Ux3kQ2");
        search("https://m.tb.cn/h.Ux3kQ2");
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        // No new dialog appears once authorized. Searching the link that the clipboard held leaves
        // the clipboard empty.
        assertEquals("", ClipboardUtils.getText().toString());
        row(R.drawable.icon_taobao, "满139元减10元");
    }

    @Test
    public void pddItemShowsAuthorizationAndCompareDialogs() {
        int shown = ShadowDialog.getShownDialogs().size();
        search("https://p.pinduoduo.com/pdd222");
        // The pdd222 item shows no dialogs. The pdd111 item then shows two, and the list keeps
        // them in the order shown.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        row(R.drawable.icon_pdd, "3元券");
        search("https://p.pinduoduo.com/pdd111");
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Index shown is the authorization dialog and shown + 1 the compare dialog. Each accept is
        // followed by reading its own started activity.
        assertEquals(shown + 2, dialogs.size());
        accept(dialogs.get(shown));
        assertEquals("https://www.app-host.example/pdd/auth.html", next().getStringExtra("url"));
        accept(dialogs.get(shown + 1));
        assertEquals("https://www.shop.example/help.html#pddrdwbjsp", next().getStringExtra("url"));
    }

    @Test
    public void sourceZeroRowOpensBuyLink() {
        search("https://app-host.example/promo/1111");
        RecyclerView list = find(R.id.list);
        waitFor(() -> list.getChildCount() > 0);
        // Unlike the JD row, this row opens OutActivity on the item's buy link instead of
        // GoodsActivity.
        list.getChildAt(0).performClick();
        Intent next = next();
        assertEquals(OutActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://www.app-host.example/promo/1111.html", next.getStringExtra("url"));
    }
}
