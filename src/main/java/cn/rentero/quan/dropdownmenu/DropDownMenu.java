/*
 * Builds, in code rather than from a layout, a tab bar with a thin underline and a content area
 * below it. The constructor reads the styled attributes and adds tabMenuView, the underline and
 * containerView. setDropDownMenu must then be called once to add the tabs, the content, the mask
 * and the popup holder, which the open and close methods use. switchMenu and closeMenu keep
 * currentTabPosition, the popup visibility and the tab colours in step. Tabs and dividers share
 * tabMenuView, so a tab's child index is twice its popup index.
 */
package cn.rentero.quan.dropdownmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.rentero.quan.R;

import java.util.List;

/**
 * A row of tabs over a content view; tapping a tab drops its popup view down over the content,
 * behind which a mask dims the rest. Only one popup is open at a time.
 */
public class DropDownMenu extends LinearLayout {
    /**
     * Children alternate tab, divider, tab and so on; the last tab has no divider after it.
     */
    private final LinearLayout tabMenuView;
    /**
     * Filled by setDropDownMenu in drawing order, with the content at 0, the mask at 1 and the
     * popup holder at 2, so the popup lies above the mask and the mask above the content.
     */
    private final FrameLayout containerView;
    /**
     * Both are created by setDropDownMenu, the only place tabs are made, so no tab tap or open
     * menu can reach them before they exist.
     */
    private FrameLayout popupMenuViews;
    private View maskView;
    /**
     * Child index of the open tab in tabMenuView, -1 when closed.
     */
    private int currentTabPosition = -1;

    private final int dividerColor;
    private final int textSelectedColor;
    private final int textUnselectedColor;
    private final int maskColor;
    private final int menuTextSize;
    private final int menuSelectedIcon;
    private final int menuUnselectedIcon;
    /**
     * A fraction of the screen height for the popup holder; 0 or less keeps it wrap_content. With
     * 0.5 on a screen 1920 px tall, the holder is 960 px.
     */
    private final float menuHeightPercent;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropDownMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DropDownMenu);
        int underlineColor = a.getColor(R.styleable.DropDownMenu_ddunderlineColor, 0xffcccccc);
        dividerColor = a.getColor(R.styleable.DropDownMenu_dddividerColor, 0xffcccccc);
        textSelectedColor = a.getColor(R.styleable.DropDownMenu_ddtextSelectedColor, ContextCompat.getColor(context, R.color.drop_down_selected));
        textUnselectedColor = a.getColor(R.styleable.DropDownMenu_ddtextUnselectedColor, ContextCompat.getColor(context, R.color.drop_down_unselected));
        int menuBackgroundColor = a.getColor(R.styleable.DropDownMenu_ddmenuBackgroundColor, 0xffffffff);
        maskColor = a.getColor(R.styleable.DropDownMenu_ddmaskColor, ContextCompat.getColor(context, R.color.mask_color));
        // The size is kept in pixels (sp(14) is 42 at a scale of 3), so addTab sets it with
        // COMPLEX_UNIT_PX to avoid scaling it twice.
        menuTextSize = a.getDimensionPixelSize(R.styleable.DropDownMenu_ddmenuTextSize, sp(14));
        menuSelectedIcon = a.getResourceId(R.styleable.DropDownMenu_ddmenuSelectedIcon, R.mipmap.drop_down_selected_icon);
        menuUnselectedIcon = a.getResourceId(R.styleable.DropDownMenu_ddmenuUnselectedIcon, R.mipmap.drop_down_unselected_icon);
        menuHeightPercent = a.getFloat(R.styleable.DropDownMenu_ddmenuMenuHeightPercent, 0f);
        // Every value needed later has been copied into a field before the TypedArray is recycled.
        a.recycle();

        tabMenuView = new LinearLayout(context);
        tabMenuView.setOrientation(HORIZONTAL);
        tabMenuView.setBackgroundColor(menuBackgroundColor);
        addView(tabMenuView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View underLine = new View(context);
        underLine.setBackgroundColor(underlineColor);
        addView(underLine, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1)));

        containerView = new FrameLayout(context);
        addView(containerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds one tab per title; popupViews are paired with tabTexts by index.
     */
    public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView) {
        for (int i = 0; i < tabTexts.size(); i++) {
            // The divider flag is false only for the last title, so 3 titles give tab 0, divider
            // 1, tab 2, divider 3 and tab 4.
            addTab(tabTexts.get(i), i < tabTexts.size() - 1);
        }
        containerView.addView(contentView, 0);

        maskView = new View(getContext());
        maskView.setBackgroundColor(maskColor);
        // A tap on the dimmed area closes the open popup.
        maskView.setOnClickListener(v -> closeMenu());
        maskView.setVisibility(GONE);
        containerView.addView(maskView, 1, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        popupMenuViews = new FrameLayout(getContext());
        // Computed once here, so a later change in screen height does not resize the holder.
        int height = menuHeightPercent > 0
                ? (int) (getResources().getDisplayMetrics().heightPixels * menuHeightPercent)
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        popupMenuViews.setVisibility(GONE);
        containerView.addView(popupMenuViews, 2, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // Popups are matched to tabs by list order, so popup i opens for title i; each starts
        // hidden.
        for (View popupView : popupViews) {
            popupView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            popupView.setVisibility(GONE);
            popupMenuViews.addView(popupView);
        }
    }

    private void addTab(String text, boolean withDivider) {
        final TextView tab = new TextView(getContext());
        tab.setSingleLine();
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, menuTextSize);
        tab.setTextColor(textUnselectedColor);
        tab.setCompoundDrawablesWithIntrinsicBounds(0, 0, menuUnselectedIcon, 0);
        tab.setText(text);
        tab.setPadding(dp(5), dp(12), dp(5), dp(12));
        tab.setOnClickListener(v -> switchMenu(tab));
        // Width 0 with weight 1 shares the row equally among the tabs, while the dividers keep
        // their fixed 1 dp.
        tabMenuView.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        if (withDivider) {
            View divider = new View(getContext());
            divider.setBackgroundColor(dividerColor);
            LayoutParams params = new LayoutParams(dp(1), ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0, dp(8), 0, dp(8));
            tabMenuView.addView(divider, params);
        }
    }

    /**
     * Sets the text of the open tab.
     */
    public void setTabText(String text) {
        // Does nothing while the menu is closed; currentTabPosition comes from indexOfChild of a
        // tapped tab, so it always points at a tab.
        if (currentTabPosition != -1) {
            ((TextView) tabMenuView.getChildAt(currentTabPosition)).setText(text);
        }
    }

    public void closeMenu() {
        // Does nothing when no tab is open, so repeated calls change nothing.
        if (currentTabPosition != -1) {
            setTabState((TextView) tabMenuView.getChildAt(currentTabPosition), false);
            // A view that is animating is still drawn after it is set to GONE.
            popupMenuViews.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_menu_out));
            popupMenuViews.setVisibility(GONE);
            maskView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_mask_out));
            maskView.setVisibility(GONE);
            currentTabPosition = -1;
        }
    }

    public boolean isShowing() {
        return currentTabPosition != -1;
    }

    /**
     * Opens the tapped tab's popup, or closes it when that tab is already open.
     */
    private void switchMenu(View target) {
        int position = tabMenuView.indexOfChild(target);
        // A second tap on the open tab closes it.
        if (position == currentTabPosition) {
            closeMenu();
            return;
        }
        // From the closed state the holder and the mask animate in; moving between tabs only swaps
        // the popup and the tab colours, with no animation.
        if (currentTabPosition == -1) {
            popupMenuViews.setVisibility(VISIBLE);
            popupMenuViews.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_menu_in));
            maskView.setVisibility(VISIBLE);
            maskView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_mask_in));
        } else {
            setTabState((TextView) tabMenuView.getChildAt(currentTabPosition), false);
        }
        // Tabs sit at even child indexes, dividers between them.
        for (int i = 0; i < popupMenuViews.getChildCount(); i++) {
            // For the tab at child index 4, 4 / 2 = 2 shows the third popup and hides the rest.
            popupMenuViews.getChildAt(i).setVisibility(i == position / 2 ? VISIBLE : GONE);
        }
        setTabState((TextView) target, true);
        currentTabPosition = position;
    }

    private void setTabState(TextView tab, boolean selected) {
        tab.setTextColor(selected ? textSelectedColor : textUnselectedColor);
        tab.setCompoundDrawablesWithIntrinsicBounds(0, 0, selected ? menuSelectedIcon : menuUnselectedIcon, 0);
    }

    private int dp(float value) {
        // The cast truncates: dp(1) at density 1.5 gives 1.5, which becomes 1 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private int sp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
