/*
 * Drives the order, balance and fan list screens in Robolectric against the server from AppTest.
 * The tests check the first page, the next page asked for when a scroll comes to rest at the end,
 * refresh by pull, and the empty views. The shared gestures are layout, scrollToEnd and pull:
 * layout gives a list a fixed size so that its rows exist, scrollToEnd ends on an idle scroll, and
 * pull starts a refresh and then scrolls while it runs. Each test puts a userId in the store
 * before building the screen, and the expected counts depend on it: user 1 fills pages, user 6 has
 * nothing.
 */
package cn.rentero.quan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.rentero.quan.AppApplication;
import cn.rentero.quan.AppTest;
import cn.rentero.quan.R;
import cn.rentero.quan.dropdownmenu.DropDownListAdapter;
import cn.rentero.quan.retrofit.Request;
import cn.rentero.quan.util.ApiUtils;

import com.blankj.utilcode.util.SPStaticUtils;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The paged lists: orders, balance records, fans. */
public class ListsTest extends AppTest {

    /** Lays the list out small, scrolls to its end and lets it come to rest, as a finger would. */
    static void scrollToEnd(RecyclerView list) {
        // Jumping to the last row alone does not report a stop; smoothScrollBy moves the scroll
        // state to settling and stopScroll sets it back to idle, so a scroll listener sees the
        // list come to rest at the end.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layout(list);
        list.smoothScrollBy(0, 1);
        list.stopScroll();
    }

    /**
     * Exact specs of 320 by 300 pixels make measure and layout independent of any parent, so the
     * rows in view get holders without a window pass.
     */
    static void layout(View v) {
        int w = View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY);
        v.measure(w, View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 320, 300);
    }

    /**
     * Drags down over the layout past the refresh distance; Robolectric ends no view animation, so
     * the listener that the spinner's animation end would call is then called. The finger then
     * scrolls the list before the answer comes.
     */
    static void pull(SwipeRefreshLayout s, RecyclerView list) throws ReflectiveOperationException {
        // SwipeRefreshLayout ignores a downward drag while its child can still scroll up, so the
        // list is brought back to its top first.
        list.scrollToPosition(0);
        layout(list);
        long t = SystemClock.uptimeMillis();
        // The first MOVE lets the layout take the gesture from the list, the second moves the
        // spinner, and UP releases it; from y 10 to y 600 the drag is 590 pixels, well past the
        // refresh distance.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // All four events share the DOWN time t and come 10 ms apart, so the layout reads them
            // as one gesture at x 100.
            s.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, i == 0 ? 10 : 600, 0));
        }
        assertTrue(s.isRefreshing());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(s)).onRefresh();
        // Scrolling by 500 while the refresh is still waiting checks that a scroll during a
        // refresh does not start a page load that mixes with the new first page.
        list.scrollBy(0, 500);
    }

    @Test
    public void ordersFilterPageAndRefresh() throws ReflectiveOperationException {
        SPStaticUtils.put("userId", 1);
        try (ActivityController<OrderActivity> c = Robolectric.buildActivity(OrderActivity.class).setup()) {
            OrderActivity a = c.get();
            // User 1's first page holds 10 orders.
            waitFor(() -> a.orders.size() == 10);
            server.failNext(500); // page 2 refused: the next stop asks for it again
            scrollToEnd(a.recyclerView);
            // After the refused request the page counter is still 1, so the failed page is not
            // counted as loaded.
            waitFor(() -> a.page == 1);
            scrollToEnd(a.recyclerView);
            scrollToEnd(a.recyclerView); // a second stop while page 2 is on its way asks for nothing
            // 12 orders are the 10 of page 1 plus 2 from page 2, loaded once.
            waitFor(() -> a.orders.size() == 12);
            assertEquals(2, a.page);
            pull(a.swipeRefresh, a.recyclerView);
            waitFor(() -> !a.swipeRefresh.isRefreshing());
            // The refresh replaces the list with page 1 alone, so the 2 rows of page 2 are gone.
            assertEquals(10, a.orders.size());

            // Child 0 of the menu is the strip of tabs; tab n sits at child 2n, the same spacing
            // choose uses.
            ViewGroup tabs = (ViewGroup) a.dropDownMenu.getChildAt(0);
            tabs.getChildAt(0).performClick();
            ListView platforms = (ListView) a.menuViews.get(0);
            assertTrue(a.dropDownMenu.isShowing() && platforms.isShown() && !a.menuViews.get(1).isShown());
            // Choosing row 1 closes the menu and writes that row's label onto tab 0.
            platforms.performItemClick(null, 1, 1);
            assertFalse(a.dropDownMenu.isShowing());
            assertEquals("京东", ((TextView) tabs.getChildAt(0)).getText().toString());
            // Only the chosen row gets the check mark, so row 1 has it and row 0, the earlier
            // choice, has none.
            assertNotNull(checkMark(a.platformAdapter, platforms, 1));
            assertNull(checkMark(a.platformAdapter, platforms, 0));
            choose(a, 1, 3); // 已返利 before the answer for all of 京东: that answer is dropped
            waitFor(() -> !a.orders.isEmpty());
            // settle makes sure the dropped answer does not arrive after the check and overwrite
            // the single matching order.
            settle();
            assertEquals(1, a.orders.size());
            assertEquals("已返利", a.orders.get(0).getOrderStatus());
            assertTrue(a.orders.get(0).getOrderId().startsWith("JD"));

            choose(a, 0, 2); // 拼多多, still 已返利
            waitFor(() -> a.orders.size() == 1 && a.orders.get(0).getOrderId().startsWith("PD"));
            choose(a, 1, 5); // 无效订单
            // With no matching order the empty view takes the list's place.
            waitFor(() -> a.emptyView.isShown());
            assertEquals("没有找到对应的订单。", a.emptyView.getText().toString());
            assertFalse(a.recyclerView.isShown());

            // Tab 1 opens and is then closed by tapping the mask, child 1 of the menu's child 2.
            tabs.getChildAt(2).performClick();
            ((ViewGroup) a.dropDownMenu.getChildAt(2)).getChildAt(1).performClick(); // the mask
            assertFalse(a.dropDownMenu.isShowing());
            tabs.getChildAt(2).performClick();
            // With the menu open, the first back press only closes it; the second finishes the
            // activity.
            a.onBackPressed();
            assertFalse(a.dropDownMenu.isShowing() || a.isFinishing());
            a.onBackPressed();
            assertTrue(a.isFinishing());
        }
    }

    /**
     * Opens tab n at child 2n of the strip and picks a row from the list in menuViews at index n.
     */
    private static void choose(OrderActivity a, int tab, int row) {
        ((ViewGroup) a.dropDownMenu.getChildAt(0)).getChildAt(tab * 2).performClick();
        ((ListView) a.menuViews.get(tab)).performItemClick(null, row, row);
    }

    /**
     * Builds a fresh row view and returns its right-hand compound drawable, index 2; it is
     * non-null only on the row marked as chosen.
     */
    private static Object checkMark(DropDownListAdapter adapter, ViewGroup parent, int row) {
        return ((TextView) adapter.getView(row, null, parent)).getCompoundDrawables()[2];
    }

    @Test
    public void balancePagesNewestFirstColouredBySign() throws ReflectiveOperationException {
        SPStaticUtils.put("userId", 1);
        try (ActivityController<BalanceActivity> c = Robolectric.buildActivity(BalanceActivity.class).setup()) {
            BalanceActivity a = c.get();
            // Rows are newest first: row 0 is a cash-out and row 1 a rebate.
            waitFor(() -> a.items.size() == 10);
            // Without this layout findViewHolderForAdapterPosition finds no holders and returns
            // null.
            layout(a.recyclerView);
            BalanceListAdapter.BalanceViewHolder cashOut = (BalanceListAdapter.BalanceViewHolder) a.recyclerView.findViewHolderForAdapterPosition(0);
            BalanceListAdapter.BalanceViewHolder rebate = (BalanceListAdapter.BalanceViewHolder) a.recyclerView.findViewHolderForAdapterPosition(1);
            // A negative amount shows its minus sign and green4 and hides the order label and
            // value; a positive amount gets a plus sign, primaryColor and its order id.
            assertEquals("提现 -2.00", cashOut.typeView.getText() + " " + cashOut.feeView.getText());
            assertEquals(a.getColor(R.color.green4), cashOut.feeView.getCurrentTextColor());
            assertFalse(cashOut.orderLabelView.isShown() || cashOut.orderValueView.isShown());
            assertEquals("+4.20", rebate.feeView.getText().toString());
            assertEquals(a.getColor(R.color.primaryColor), rebate.feeView.getCurrentTextColor());
            assertTrue(rebate.orderValueView.isShown());
            assertEquals("TB240503007", rebate.orderValueView.getText().toString());
            server.failNext(200); // page 2 fails: the rows stay, and the next stop asks for page 2 again
            scrollToEnd(a.recyclerView);
            waitFor(() -> a.page == 1);
            // After the failure the list stays shown and the empty view stays hidden, since the
            // loaded rows are kept.
            assertTrue(a.recyclerView.isShown() && !a.emptyView.isShown());
            scrollToEnd(a.recyclerView);
            pull(a.refreshLayout, a.recyclerView); // page 2's late answer is dropped
            waitFor(() -> !a.refreshLayout.isRefreshing());
            settle();
            // The refresh leaves only the 10 rows of page 1.
            assertEquals(10, a.items.size());
            scrollToEnd(a.recyclerView);
            scrollToEnd(a.recyclerView);
            // 13 rows are the 10 of page 1 plus 3 from page 2; two stops still load page 2 only
            // once, leaving page at 2.
            waitFor(() -> a.items.size() == 13);
            assertEquals(2, a.page);
        }
        SPStaticUtils.put("userId", 6);
        try (ActivityController<BalanceActivity> c = Robolectric.buildActivity(BalanceActivity.class).setup()) {
            // User 6 has no records, so the empty view shows and the list is hidden.
            waitFor(() -> c.get().emptyView.isShown());
            assertFalse(c.get().recyclerView.isShown());
        }
    }

    @Test
    public void fansTwoTabsPaged() throws Exception {
        Request r = AppApplication.getInstance().request();
        for (int i = 0; i < 7; i++) { // seven new users bind user 1's code: 11 fans in all
            // Each login makes a new user whose id comes back in the body; parameters are signed
            // with -1 before login and with the new id after it.
            int id = r.wechatLogin(ApiUtils.buildSignedParams(Map.of("code", "f" + i, "appId", "a"), -1), "f" + i, "a").execute().body().getData();
            r.bindInviteCode(ApiUtils.buildSignedParams(Map.of("userId", id, "inviteCode", "QUAN01"), id), id, "QUAN01").execute();
        }
        SPStaticUtils.put("userId", 1);
        try (ActivityController<FanActivity> c = Robolectric.buildActivity(FanActivity.class).setup()) {
            FanActivity a = c.get();
            assertEquals("全部", a.tabLayout.getTabAt(0).getText());
            assertEquals("重复粉丝", a.tabLayout.getTabAt(1).getText());
            // The first page of the All tab has 10 of the 11 fans.
            waitFor(() -> count(a.allFragment) == 10);
            RecyclerView all = a.allFragment.getView().findViewById(R.id.list);
            SwipeRefreshLayout swipe = a.allFragment.getView().findViewById(R.id.swipe);
            server.failNext(200); // page 2 fails: the rows stay, and the next stop asks for page 2 again
            scrollToEnd(all);
            settle();
            assertTrue(all.isShown());
            scrollToEnd(all);
            pull(swipe, all); // page 2's late answer is dropped
            waitFor(() -> !swipe.isRefreshing());
            settle();
            assertEquals(10, count(a.allFragment));
            scrollToEnd(all);
            // The eleventh fan comes alone on page 2.
            waitFor(() -> count(a.allFragment) == 11);
            a.tabLayout.getTabAt(1).select();
            // Two of the fans are listed under the second tab.
            waitFor(() -> count(a.invalidFragment) == 2);
        }
        SPStaticUtils.put("userId", 6);
        try (ActivityController<FanActivity> c = Robolectric.buildActivity(FanActivity.class).setup()) {
            FanActivity a = c.get();
            waitFor(() -> a.allFragment.getView().findViewById(R.id.no_result).isShown());
            a.tabLayout.getTabAt(1).select();
            // The second fragment has no view until its tab is selected, so the null check keeps
            // the wait from throwing.
            waitFor(() -> a.invalidFragment.getView() != null && a.invalidFragment.getView().findViewById(R.id.no_result).isShown());
        }
    }

    /**
     * Returns -1 while the fragment has no view, so a waitFor on a count keeps waiting instead of
     * throwing on a null view.
     */
    private static int count(Fragment f) {
        if (f.getView() == null) return -1;
        RecyclerView list = f.getView().findViewById(R.id.list);
        return list.getAdapter().getItemCount();
    }
}
